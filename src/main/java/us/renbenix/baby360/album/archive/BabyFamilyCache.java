/*
 * Stores a baby's family, meaning its member relations, in the sandbox database table, and holds
 * one family in a static field shared by all instances. Lookups by baby id check that static
 * family first, fall back to the database and cache what they find. getBabyFamily returns a copy
 * reduced to members whose binding flag is 1, while getUnFilterBabyFamily returns the stored
 * member list. The current baby id comes from the preference key that BabyInfoCache writes. The
 * per-user file names are set only when the logged-in user is valid.
 */
package us.renbenix.baby360.album.archive;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renbenix.album.common.PGLog;
import com.renbenix.camera360.save.sandbox.SandBoxSql;
import com.renbenix.lib.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.album.model.BabyFamily;
import us.renbenix.baby360.album.model.BabyMember;
import us.renbenix.baby360.login.model.User;
import us.renbenix.baby360.timeline.db.DBBabyFamilyTable;

public class BabyFamilyCache {
    public static final String TAG = BabyFamilyCache.class.getName();
    public static final String BABY_FIMILY_TAIL = "_baby_family.json";
    public static final String UN_FILTER_BABY_FIMILY_TAIL = "_un_filter_baby_family.json";
    public static final String ALL_BABY_FAMILY_TAILL = "_all_baby_family_tail.json";
    private Context mContext;
    private SharedPreferences mSharedPreferences;

    /**
     * Per-user names, such as 123_baby_family.json for user id 123. They stay null when the user
     * is not valid, and the file helpers then do nothing.
     */
    private String BABY_FIMILY;
    private String UN_FILTER_BABY_FIMILY;
    private String ALL_BABY_FAMILY;
   
    /**
     * Holds at most one family; getBabyFamilyById uses it only when its babyId equals the
     * requested id.
     */
    private static volatile BabyFamily babyFamilyCache;

    public BabyFamilyCache(Context context) {
        mContext = context;
        mSharedPreferences = Baby360.getPreferences();
        User user = User.create(context);
        if (user.isValidate()) {
            BABY_FIMILY = user.getInfo().userId + BABY_FIMILY_TAIL;
            UN_FILTER_BABY_FIMILY = user.getInfo().userId + UN_FILTER_BABY_FIMILY_TAIL;
            ALL_BABY_FAMILY = user.getInfo().userId + ALL_BABY_FAMILY_TAILL;
            PGLog.i("devtrace", "baby family cache route :" + BABY_FIMILY);
        }
    }

    /**
     * The static family is set before the database write, so it is served from memory even if that
     * write fails, since the failure is only printed.
     */
    public void saveBabyFimily(BabyFamily babyFamily) {
        setBabyFamilyCache(babyFamily);
        saveBabyFamilyToDB(babyFamily);
    }

    /**
     * Writes only to the database and leaves the static family as it was, so a later lookup for an
     * id already held in memory still returns the held object.
     */
    public void saveUnFilterBabyFamily(BabyFamily babyFamily) {
        saveBabyFamilyToDB(babyFamily);
    }
    /**
     * Each family goes through saveBabyFimily, so when this returns the static family is the last
     * one in the list. An empty or null list does nothing.
     */
    public void saveAllBabyFamily(List<BabyFamily> babyFamilies) throws Exception {
        saveAllBabyFamilyToDB(babyFamilies);
    }
    public BabyFamily getBabyFamilyById(String babyId) {
      
        BabyFamily babyFamily;
        // A hit returns the shared object itself, so changes a caller makes to it are seen by
        // every later lookup for that id.
        if(babyFamilyCache != null && babyFamilyCache.babyId.equals(babyId)) {
            babyFamily = babyFamilyCache;
        }else{
            babyFamily = getBabyFamilyFromDB(babyId);
            // A family that is not found, or a failed query, gives a new empty BabyFamily, which
            // is not cached. A found family is cached only if it carries a baby id.
            if(babyFamily == null) {
                babyFamily = new BabyFamily();
            }else {
                if(!TextUtils.isEmpty(babyFamily.babyId)) {
                    setBabyFamilyCache(babyFamily);
                }
            }
        }
        return babyFamily;
    }

    /**
     * Reads the per-user all-families file, not the database. No valid user, or an empty or unread
     * file, gives an empty list.
     */
    public List<BabyFamily> getBabyFamilyList() {
        List<BabyFamily> babyFamilies;
        String json = getBabyFamilyListFromFile(mContext);
        if(json == null || TextUtils.isEmpty(json)) {
            babyFamilies = new ArrayList<BabyFamily>();
        }else{
            Gson gson = new Gson();
            Type resultType = new TypeToken<List<BabyFamily>>() {
            }.getType();
            babyFamilies = gson.fromJson(json, resultType);
        }
        return babyFamilies;
    }
    public BabyFamily getUnFilterBabyFamily() {
        // An empty current baby id gives an empty family; otherwise the family comes back with
        // every member, binding or not.
        String Id = mSharedPreferences.getString(BabyInfoCache.CURRENT_BABY_ID, "");
        if (TextUtils.isEmpty(Id)) {
            return new BabyFamily();
        } else {
            return getBabyFamilyById(Id);
        }
    }

    public BabyFamily getBabyFamily(String babyId) {
        BabyFamily babyFamily;
        if (TextUtils.isEmpty(babyId)) {
            babyFamily = new BabyFamily();
        } else {
            babyFamily = getBabyFamilyById(babyId);
            if (babyFamily == null) {
                babyFamily = new BabyFamily();
            } else {
                List<BabyMember> babyMembers;
                // The filtered list is set on a copy of the object from getBabyFamilyById, so the
                // static cached instance keeps all members.
                if ((babyMembers = babyFamily.getBabyRelation()) != null && babyMembers.size() > 0) {
                    Gson gson = new Gson();
                    babyFamily = gson.fromJson(gson.toJson(babyFamily), BabyFamily.class);
                    babyMembers = babyFamily.getBabyRelation();
                    List<BabyMember> filterBabyMembers = new ArrayList<BabyMember>();
                    for (BabyMember babyMember : babyMembers) {
                        // Only members whose isBinding() is 1 are kept: members flagged 1, 0 and 1
                        // leave two in the copy.
                        if (babyMember.isBinding() == 1) {
                            filterBabyMembers.add(babyMember);
                        }
                    }
                    babyFamily.setBabyRelation(filterBabyMembers);
                }
            }
        }
        return babyFamily;
    }

    public void clearBabyFamily() {
        // Empties only the per-user family file; the database rows and the static family stay as
        // they were.
        saveBabyFamilyToFile(mContext, "");
    }
    public BabyFamily getBabyFamily() {
        String Id = mSharedPreferences.getString(BabyInfoCache.CURRENT_BABY_ID, "");
        if(TextUtils.isEmpty(Id)) {
            return new BabyFamily();
        }else {
            return getBabyFamily(Id);
        }

    }
    private void saveBabyFamilyToFile(Context context,String babyFamily) {
        if(!TextUtils.isEmpty(BABY_FIMILY)) {
            File file = new File(context.getFilesDir(), BABY_FIMILY);
            try {
                FileUtils.writeFileContent(file, babyFamily);
            } catch (Exception e) {
                e.printStackTrace();
                PGLog.e(TAG, "save baby family info filed");
            }
        }
    }

    private String getBabyFamilyFromFile(Context context) {
        String result = null;
        if(!TextUtils.isEmpty(BABY_FIMILY)) {
            File file = new File(context.getFilesDir(), BABY_FIMILY);
            try {
                result = FileUtils.getFileContent(file);
            } catch (IOException e) {
                e.printStackTrace();
                PGLog.e(TAG, "get baby family info failed");
            }
        }
        return result;
    }

    private String getBabyFamilyListFromFile(Context context) {
        String result = null;
        if(!TextUtils.isEmpty(ALL_BABY_FAMILY)) {
            File file = new File(context.getFilesDir(), ALL_BABY_FAMILY);
            try {
                result = FileUtils.getFileContent(file);
            } catch (IOException e) {
                e.printStackTrace();
                PGLog.e(TAG, "get baby family info failed");
            }
        }
        return result;
    }

    private void saveUnFilterBabyFamilyToFile(Context context,String babyFamily) {
        if(!TextUtils.isEmpty(UN_FILTER_BABY_FIMILY)) {
            File file = new File(context.getFilesDir(), UN_FILTER_BABY_FIMILY);
            try {
                FileUtils.writeFileContent(file, babyFamily);
            } catch (Exception e) {
                e.printStackTrace();
                PGLog.e(TAG, "save unFilter baby family info filed");
            }
        }
    }

    private String getUnFilterBabyFamilyFromFile(Context context) {
        String result = null;
        if(!TextUtils.isEmpty(UN_FILTER_BABY_FIMILY)) {
            File file = new File(context.getFilesDir(), UN_FILTER_BABY_FIMILY);
            try {
                result = FileUtils.getFileContent(file);
            } catch (IOException e) {
                e.printStackTrace();
                PGLog.e(TAG, "get baby family info failed");
            }
        }
        return result;
    }
    /**
     * deleteByBabyId runs before insert for the same baby id. Any exception is printed and not
     * rethrown.
     */
    private void saveBabyFamilyToDB(BabyFamily babyFamily) {
        try {
            DBBabyFamilyTable dbBabyFamilyTable = new DBBabyFamilyTable(SandBoxSql.getInstance());
            dbBabyFamilyTable.deleteByBabyId(babyFamily.babyId);
            dbBabyFamilyTable.insert(babyFamily);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void saveAllBabyFamilyToDB(List<BabyFamily> babyFamilies) throws Exception {
        if (babyFamilies == null || babyFamilies.size() == 0) {
            return;
        }
        // A transaction is opened on the write database around the loop and marked successful
        // before it ends.
        SandBoxSql.getInstance().getWriteSQLDB().beginTransaction();
        for (BabyFamily babyFamily : babyFamilies) {
            saveBabyFimily(babyFamily);
        }
        SandBoxSql.getInstance().getWriteSQLDB().setTransactionSuccessful();
        SandBoxSql.getInstance().getWriteSQLDB().endTransaction();
    }
    /**
     * Returns null when the query throws, which getBabyFamilyById turns into an empty family.
     */
    private BabyFamily getBabyFamilyFromDB(String babyId) {
        BabyFamily babyFamily = null;
        try {
            DBBabyFamilyTable dbBabyFamilyTable = new DBBabyFamilyTable(SandBoxSql.getInstance());
            babyFamily = dbBabyFamilyTable.queryBabyFamilyById(babyId);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return babyFamily;
    }
    /**
     * Static, so any caller can replace the family that every instance serves from memory.
     */
    public static void setBabyFamilyCache(BabyFamily babyFamilyCache) {
        BabyFamilyCache.babyFamilyCache = babyFamilyCache;
    }
    public static BabyFamily getBabyFamilyCache() {
        return babyFamilyCache;
    }
    
}
