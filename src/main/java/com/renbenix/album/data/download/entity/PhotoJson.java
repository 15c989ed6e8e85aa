package com.renbenix.album.data.download.entity;

/**
 * One cloud photo as the server lists it: key (its file name on the CDN), id, size, audio flag,
 * average colour (the placeholder while the thumbnail loads), crc32 and sp, its time in seconds
 * (a decimal string), which also serves as the paging cursor.
 */
public class PhotoJson {
    public String key;
    public String id;
    public int w;
    public int h;
    public int hasAudio;
    public int avgColor;
    public String crc32;
    public String sp;
}
