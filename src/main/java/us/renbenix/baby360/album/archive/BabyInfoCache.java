/*
 * Keeps the current baby's info and the list of all babies' info in the sandbox database, with
 * static in-memory copies shared by all instances. Saving a baby also records its id as the
 * current baby in the app preferences. When memory is empty, getBabyInfo uses that id to load the
 * baby from the database. Reads serve the static copies first, and database rows are written by
 * id, updating an existing row or inserting a new one. Both save methods need user info at
 * construction, since the per-user names gate them.
 */
package us.renbenix.baby360.album.archive;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.renbenix.album.common.PGLog;
import com.renbenix.camera360.save.sandbox.SandBoxSql;
import com.renbenix.lib.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.album.model.BabyInfo;
import us.renbenix.baby360.login.model.User;
import us.renbenix.baby360.timeline.db.DBBabyInfoTable;
import us.renbenix.baby360.utils.Statistics;

public class BabyInfoCache {
    public static final String TAG = BabyInfoCache.class.getName();
    public static final String BABY_INFO_CACHE_NAME_TAIL = "_baby_info.json";
    public static final String ALL_BABY_INFO_CACHE_NAME_TAIL = "_all_baby_info.json";
    public static final String CURRENT_BABY_ID = "CURRENT_BABY_ID";

    private Context mContext;
    private SharedPreferences mSharedPreferences;

    /**
     * Per-user names, such as 7_baby_info.json for user id 7. Both stay null without user info,
     * and then saveBabyInfo and saveAllBabyInfo return at once.
     */
    private String BABY_INFO_CACHE_NAME;
    private String ALL_BABY_INFO_CACHE_NAME;
    private static volatile List<BabyInfo> babyInfoListCache;
    private static volatile BabyInfo babyInfoCache;
    
    public BabyInfoCache(Context context) {
        mContext = context;
        User user = User.create(context);
        if (user.getInfo() != null) {
            BABY_INFO_CACHE_NAME = user.getInfo().userId + BABY_INFO_CACHE_NAME_TAIL;
            ALL_BABY_INFO_CACHE_NAME = user.getInfo().userId + ALL_BABY_INFO_CACHE_NAME_TAIL;
        }
        PGLog.i("devtrace", "baby info cache route :" + BABY_INFO_CACHE_NAME);
    }
    /**
     * Per-instance count of saves that passed the equality check, used only in the log line.
     */
    int saveCount = 0;

    /**
     * 保存宝宝信息
     */
    public void saveBabyInfo(BabyInfo babyInfo) {
        if (TextUtils.isEmpty(BABY_INFO_CACHE_NAME)) {
            return;
        }
        // The current id is stored before the equality check, so even an unchanged baby becomes
        // the current one.
        saveCurrentBabyId(babyInfo.babyId);
        // When the static copy compares equal to the incoming info, the memory update and the
        // database write are both skipped.
        boolean isequals = babyInfoCache != null && babyInfoCache.compare(babyInfo);

        if(isequals) {
            PGLog.i("BabyInfoCache","babyInfo equals ---------------------->:");
            return;
        }
        PGLog.i("BabyInfoCache","save count :" + ++saveCount);
        setBabyInfo(babyInfo);
        saveBabyInfoToDB(babyInfo);
    }

    private void saveCurrentBabyId(String babyId) {
        mSharedPreferences = Baby360.getPreferences();
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(CURRENT_BABY_ID, babyId);
        // commit writes the preference synchronously, so the id is persisted before saveBabyInfo
        // continues.
        editor.commit();
    }

    public void saveAllBabyInfo(List<BabyInfo> babyInfoList) {
        if (TextUtils.isEmpty(ALL_BABY_INFO_CACHE_NAME)) {
            return;
        }
        // The list copy is replaced before the database writes. Afterwards, if a current baby is
        // held, it is swapped for its entry in the new list when that entry is valid.
        setBabyInfoList(babyInfoList);
        saveAllInfoToDB(babyInfoList);
        if (babyInfoCache != null) {
            BabyInfo babyInfo = Baby360.getBabyInfo(babyInfoCache.babyId, babyInfoList);
            if (babyInfo.isValid()) {
                setBabyInfo(babyInfo);
            }
        }
    }

    /**
     * 清除该用户的宝宝信息
     */
    public void clearBabyInfo() {
        // Writes an empty string to the per-user file; the database and the static copies keep
        // their data.
        saveBabyInfoToFile("", BABY_INFO_CACHE_NAME);
    }

    public void clearAllBabyInfo() {
        saveBabyInfoToFile("", ALL_BABY_INFO_CACHE_NAME);
    }

    public BabyInfo getBabyInfo() {
        BabyInfo babyInfo;
        // The static copy wins; the preferences and the database are consulted only when it is
        // null.
        if (babyInfoCache != null) {
            return babyInfoCache;
        }

        /* 先尝试初始化数据库连接 */
        try {
            SandBoxSql.getInstance();
        } catch (Exception e) {
            Statistics.onThrowable(e);
        }
        mSharedPreferences = Baby360.getPreferences();
        String Id = mSharedPreferences.getString(CURRENT_BABY_ID, "");
        if (TextUtils.isEmpty(Id)) {
            babyInfo = new BabyInfo();
        } else {
            babyInfo = getBabyInfoById(Id);
            // A null from the database is stored too, so the next call queries again. An empty
            // preference id gives a fresh BabyInfo that is not cached.
            if (babyInfoCache == null) {
                setBabyInfo(babyInfo);
            }
            if (babyInfo == null) {
                babyInfo = new BabyInfo();
            }
        }
        return babyInfo;
    }

    public List<BabyInfo> getAllBabyInfo() {
        List<BabyInfo> babyInfoList;
        if (babyInfoListCache != null) {
            babyInfoList = babyInfoListCache;
        } else {
            // As in getBabyInfo, a failed query leaves the list cache null and returns a new empty
            // list to this caller.
            babyInfoList = getAllBabyInfoFromDB();
            if (babyInfoListCache == null) {
                setBabyInfoList(babyInfoList);
            }
            if (babyInfoList == null) {
                babyInfoList = new ArrayList<BabyInfo>();
            }
        }
        return babyInfoList;
    }

    private void saveBabyInfoToFile(String babyInfo, String fileName) {
        File file = new File(mContext.getFilesDir(), fileName);
        try {
            FileUtils.writeFileContent(file, babyInfo);
        } catch (Exception e) {
            e.printStackTrace();
            PGLog.e(TAG, "save baby info filed");
        }
    }

    /**
     * Updates when hasInTable finds the id, otherwise inserts. Exceptions are printed and
     * swallowed, so callers cannot tell that the write failed.
     */
    private void saveBabyInfoToDB(BabyInfo babyInfo) {
        try {
            DBBabyInfoTable dbBabyInfoTable = new DBBabyInfoTable(SandBoxSql.getInstance());
            boolean has = dbBabyInfoTable.hasInTable(babyInfo.babyId);
            if (has) {
                dbBabyInfoTable.updateBabyInfo(babyInfo);
            } else {
                dbBabyInfoTable.insert(babyInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each entry is written on its own, with no surrounding transaction.
     */
    private void saveAllInfoToDB(List<BabyInfo> babyInfoList) {
        if (babyInfoList == null || babyInfoList.size() == 0) {
            return;
        }
        for (BabyInfo babyInfo : babyInfoList) {
            saveBabyInfoToDB(babyInfo);
        }
    }

    private BabyInfo getBabyInfoById(String babyId) {
        BabyInfo babyInfo = null;
        try {
            DBBabyInfoTable dbBabyInfoTable = new DBBabyInfoTable(SandBoxSql.getInstance());
            babyInfo = dbBabyInfoTable.queryBabyInfoById(babyId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return babyInfo;
    }

    private List<BabyInfo> getAllBabyInfoFromDB() {
        List<BabyInfo> babyInfoList = null;
        try {
            DBBabyInfoTable dbBabyInfoTable = new DBBabyInfoTable(SandBoxSql.getInstance());
            babyInfoList = dbBabyInfoTable.queryAllBabyInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return babyInfoList;
    }

    private String getBabyInfoFromFile(String fileFromFile) {
        String result = null;
        if (!TextUtils.isEmpty(fileFromFile)) {
            File file = new File(mContext.getFilesDir(), fileFromFile);
            try {
                result = FileUtils.getFileContent(file);
            } catch (IOException e) {
                e.printStackTrace();
                PGLog.e(TAG, "get baby info failed");
            }
        }
        return result;
    }

    /**
     * These static setters and getters act on the copies shared by every instance.
     */
    public static void setBabyInfoList(List<BabyInfo> babyInfoList) {
        BabyInfoCache.babyInfoListCache = babyInfoList;
    }

    public static void setBabyInfo(BabyInfo babyInfo) {
        BabyInfoCache.babyInfoCache = babyInfo;
    }

    public static List<BabyInfo> getBabyInfoList() {
    	return BabyInfoCache.babyInfoListCache;
    }
    
    public BabyInfo getBabyInfoFromMemeryCache() {
    	return BabyInfoCache.babyInfoCache;
    }
}
