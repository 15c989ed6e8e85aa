package com.renbenix.album.data.download.entity;

import java.util.List;

/**
 * Reply of the timeline page request (v2/page/timeline).
 */
public class MetaDataJson {
    public int status;
    public String message;
    public ResultJson data;

    /**
     * hasMore is 1 while later pages remain.
     */
    public static class ResultJson {
        public int hasMore;
        public List<TagJson> albums;
    }
}
