package com.renbenix.album.data;

/**
 * Makes the media objects of one prefix ("local", "cloud"): AlbumDataManager picks the source by
 * the second segment of a path's prefix.
 */
public abstract class MediaSource {

    private final String mPrefix;

    protected MediaSource(String prefix) {
        mPrefix = prefix;
    }

    public String getPrefix() {
        return mPrefix;
    }

    public abstract MediaObject createMediaObject(MediaPath path);

    public void resume() {
    }

    public void pause() {
    }
}
