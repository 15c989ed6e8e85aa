package com.renbenix.album.data.download.entity;

import java.util.List;

/**
 * Reply of the group request (group/getData). all is 1 when list holds every group (the local
 * ones are replaced); del names removed group ids.
 */
public class GroupDataJson {
    public int status;
    public String message;
    public ResultJson data;

    public static class ResultJson {
        public int all;
        public List<String> del;
        public String lastTime;
        public List<GroupJson> list;
    }

    /**
     * A named group of photos: id, name, start and end times in seconds (st, et, decimal
     * strings), start and end dates (sd, ed, yyyyMMdd) and the comma-joined crc32s of its photos.
     */
    public static class GroupJson {
        public String gid;
        public String name;
        public String st;
        public String et;
        public String sd;
        public String ed;
        public String crc32s;
    }
}
