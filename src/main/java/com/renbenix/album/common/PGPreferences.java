/*
 * Stores and reads a few app settings in one private SharedPreferences file named by PREF_FILE.
 * The class holds no state: each call opens the file through the given Context and reads or writes
 * a single key. Getters supply fixed defaults: false for the more-metadata flag, an empty string
 * for the linker, the caller's value for the download time, null for the increment time, and true
 * for the first-entry flag. Setters build an editor with one put and pass it to
 * SharedPrefCompat.apply.
 */
package com.renbenix.album.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 该类用来保存APP相关参数
 */
public class PGPreferences {
    /**
     * Public so that other code opening this same file by name sees the values written here.
     */
    public static final String PREF_FILE = "pg_preference";

    /** 是否含有更多数据 */
    private static final String HAS_MORE_METADATA = "has_more_metadata";

    /** 是否第一次进入云相册*/
    private static final String IS_FIRST_TIME_ENTER_CLOUD = "first_enter_cloud";

    /** 获取metadata时候的linker信息 */
    private static final String META_DATA_LINKER = "metadata_linker";

    /** 获取metadata的时间信息 */
    private static final String METADATA_LAST_DOWNLOAD_TIME = "metadata_last_download_time";

    /** 更新数据的last time值 */
    private static final String INCREMENT_DATA_LAST_TIME = "increment_last_time";

    /**
     * Reads false until sethasMoreMetadata has stored a value.
     */
    public static boolean hasMoreMetadata(Context cxt) {
        SharedPreferences prefs = cxt.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return prefs.getBoolean(HAS_MORE_METADATA, false);
    }

    public static void sethasMoreMetadata(Context cxt, boolean value) {
        SharedPreferences prefs = cxt.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPrefCompat.apply(prefs.edit().putBoolean(HAS_MORE_METADATA, value));
    }

    public static String getDataLinkerSp(Context cxt) {
        SharedPreferences prefs = cxt.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        // Unlike getIncrementDataUpdateTime, a missing value comes back as an empty string rather
        // than null, so callers test for emptiness instead of null.
        return prefs.getString(META_DATA_LINKER, "");
    }

    /** 保存上次获取meta data给的update linker id */
    public static void setDataLinkerSp(Context cxt, String value) {
        SharedPreferences prefs = cxt.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPrefCompat.apply(prefs.edit().putString(META_DATA_LINKER, value));
    }

    public static void setMetaDataUpdateTime(Context cxt, long time) {
        SharedPreferences prefs = cxt.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPrefCompat.apply(prefs.edit().putLong(METADATA_LAST_DOWNLOAD_TIME, time));
    }

    /**
     * The caller picks the fallback; for example, passing 0 returns 0 until setMetaDataUpdateTime
     * has run once.
     */
    public static long getMetadataUpdateTime(Context cxt, long defValue) {
        SharedPreferences prefs = cxt.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return prefs.getLong(METADATA_LAST_DOWNLOAD_TIME, defValue);
    }

    /**
     * 设置更新数据的时间点信息
     */
    public static void setIncrementDataUpdateTime(Context cxt, String lastTime) {
        // Kept as a string, not a long, so it cannot be read with getMetadataUpdateTime even
        // though both hold times.
        SharedPreferences prefs = cxt.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPrefCompat.apply(prefs.edit().putString(INCREMENT_DATA_LAST_TIME, lastTime));
    }

    public static String getIncrementDataUpdateTime(Context cxt) {
        SharedPreferences prefs = cxt.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        // Returns null when never set, so callers must check for null before using the value.
        return prefs.getString(INCREMENT_DATA_LAST_TIME, null);
    }

    public static void setIsFirstTimeEnterCloud(Context cxt,boolean isFirstTIme) {
        SharedPreferences prefs = cxt.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPrefCompat.apply(prefs.edit().putBoolean(IS_FIRST_TIME_ENTER_CLOUD, isFirstTIme));
    }

    public static boolean isFirstTimeEnterCloud(Context cxt){
        SharedPreferences prefs = cxt.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        // Defaults to true, so a fresh install reads true until setIsFirstTimeEnterCloud(cxt,
        // false) is stored.
        return prefs.getBoolean(IS_FIRST_TIME_ENTER_CLOUD, true);
    }



}
