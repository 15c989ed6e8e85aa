/*
 * Writes a cover BabyInfo as text to a file under the app files directory and serves it back from
 * a static copy. saveCoverInfo and getCoverInfo record which file the static copy came from.
 * getCoverInfo re-reads the file and parses it with Gson whenever no copy is held or the record
 * names another baby's file.
 */
package us.renbenix.baby360.album.archive;

import android.content.Context;

import com.google.gson.Gson;
import com.renbenix.lib.util.FileUtils;

import java.io.File;
import java.io.IOException;

import us.renbenix.baby360.album.model.BabyInfo;

/**
 * Caches one cover BabyInfo in a file named after the baby that is current when the instance is
 * built. The in-memory copy is static and is shared by every instance built for the same baby.
 */
public class BabyCoverCache {
    private Context mContext;

    private static final String BABY_COVER_CACHE_NAME_HEADER = "/cover/";
    
    private static volatile BabyInfo mBabyInfo;

    /**
     * Name of the file the static copy came from; getCoverInfo compares it with this instance's
     * name to tell whose cover is held.
     */
    private static volatile String mBabyInfoName;

    private String BABY_COVER_CACHE_NAME;

    public BabyCoverCache(Context context) {
        mContext = context;
        BabyInfo babyInfo = new BabyInfoCache(context).getBabyInfo();
        // For baby id 42 this gives /cover/42_baby_info.json, and a null id gives
        // /cover/null_baby_info.json.
        BABY_COVER_CACHE_NAME = BABY_COVER_CACHE_NAME_HEADER + (babyInfo.babyId == null
                ? "null" : babyInfo.babyId) + "_baby_info.json";
    }

    public void saveCoverInfo(BabyInfo babyInfo) {
        mBabyInfo = babyInfo;
        mBabyInfoName = BABY_COVER_CACHE_NAME;
        saveToFile(babyInfo.toString());
    }

    public BabyInfo getCoverInfo() {
        // Reloads when nothing is held, which is also the case after clear, or when the held copy
        // belongs to another baby's file. A missing or unreadable file gives an empty string,
        // which Gson parses to null.
        if (mBabyInfo == null || !BABY_COVER_CACHE_NAME.equals(mBabyInfoName)) {
            String infoStr = getFromFile();
            mBabyInfo = new Gson().fromJson(infoStr, BabyInfo.class);
            mBabyInfoName = BABY_COVER_CACHE_NAME;
        }
        return mBabyInfo;
    }

    public boolean exists() {
        return new File(getCachePath()).exists();
    }

    public void clear() {
        mBabyInfo = null;
        new File(getCachePath()).delete();
    }

    private void saveToFile(String babyInfo) {
        try {
            FileUtils.saveFile(babyInfo.getBytes(), getCachePath());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private String getFromFile() {
        File file = new File(getCachePath());

        String s = "";
        try {
            s = FileUtils.getFileContent(file);
        } catch (IOException e) {
        }
        return s;
    }

    private String getCachePath() {
        return mContext.getFilesDir().getAbsolutePath() + BABY_COVER_CACHE_NAME;
    }
}
