package com.renbenix.album.data.download.entity;

import java.util.List;

/**
 * The photos of one day: date (yyyyMMdd), week (day of the week, "0" Sunday to "6") and the
 * pictures.
 */
public class TagJson {
    public String date;
    public String week;
    public List<PhotoJson> pictures;
}
