package com.renbenix.album.data.download.entity;

import java.util.List;

/**
 * Reply of the increment request (v2/page/getNew): crc32s of deleted photos, the new photos by
 * day, and the time to ask from next.
 */
public class IncrementDataJson {
    public int status;
    public String message;
    public ResultJson data;

    public static class ResultJson {
        public List<String> del;
        public List<TagJson> latest;
        public String lastTime;
    }
}
