/*
 * Stores a baby's relation list as text in a single file in the app's private files directory and
 * reads it back as JSON. getBabyRelation falls back to a built-in default list when the file is
 * missing, unreadable or empty. clearBabyRelation writes an empty string, so the next read also
 * returns the defaults. Read and write errors are logged and never thrown.
 */
package us.renbenix.baby360.album.archive;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.renbenix.album.common.PGLog;
import com.renbenix.lib.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import us.renbenix.baby360.album.model.BabyRelation;

/**
 * Use this class:
 * 1. get baby relation info file from cache
 * 2. save baby relation info file to cache
 * 3. handle save or get operation
 *
 */
public class BabyRelationCache  {
    public final static String FILE_NAME = "baby_relation.json";
    public final static String TAG = BabyRelationCache.class.getName();

    private Context mContext;
    /**
     * Default relation names returned by getBabyRelation whenever nothing is stored. There are
     * eight of them.
     */
    private final String[] mRelationList = {"爸爸", "妈妈", "爷爷", "奶奶", "外公", "外婆", "姥爷", "姥姥"};

    public BabyRelationCache(Context context){
        this.mContext = context;
    }

    public void saveBabyRelation(BabyRelation babyRelation) {
        // The toString() text is stored as it stands, and getBabyRelation later parses it with
        // Gson, so it must be valid JSON for BabyRelation.
        saveBabyRelationToFile(mContext, babyRelation.toString());
    }

    public void clearBabyRelation(){
        // Writing an empty string rather than deleting the file makes the next getBabyRelation
        // take the default-list branch.
        saveBabyRelationToFile(mContext, "");
    }

    public BabyRelation getBabyRelation() {
        String result = getBabyRelationFromFile(mContext);
        BabyRelation babyRelation;
        // A null here comes from a failed read in getBabyRelationFromFile, so a read error is
        // treated the same as an empty cache.
        if (result == null || TextUtils.isEmpty(result)) {
            babyRelation = new BabyRelation();
            babyRelation.relation = Arrays.asList(mRelationList);

        } else {
            Gson gson = new Gson();
            babyRelation = gson.fromJson(result, BabyRelation.class);
        }
        return babyRelation;
    }

    private void saveBabyRelationToFile(Context context, String babyRelation) {
        File filesDir = context.getFilesDir();
        // Both the save and the load paths build the same path under getFilesDir(), so they always
        // address one shared file.
        File babyRelationFile = new File(filesDir, BabyRelationCache.FILE_NAME);
        try {
            FileUtils.writeFileContent(babyRelationFile, babyRelation);
        } catch (Exception e) {
            e.printStackTrace();
            PGLog.e(TAG, "save baby relation info filed");
        }
    }

    private String getBabyRelationFromFile(Context context) {
        File filesDir = context.getFilesDir();
        File babyRelationFile = new File(filesDir, BabyRelationCache.FILE_NAME);
        // Stays null if getFileContent throws, which the caller treats as "no data".
        String babyRelationBody = null;
        try {
            babyRelationBody = FileUtils.getFileContent(babyRelationFile);
        } catch (IOException e) {
            e.printStackTrace();
            PGLog.e(TAG, "get baby family info failed");
        }
        return babyRelationBody;
    }


}
