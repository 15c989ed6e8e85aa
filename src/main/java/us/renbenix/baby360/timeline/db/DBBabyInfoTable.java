/*
 * Keeps the current user's babies in the baby_info table, one row per babyId and user id, with the
 * user id captured when the object is built. Every read and write filters on that user id. If the
 * app user was not valid at construction, methods return -1, false, null or an empty list, or do
 * nothing. getContentValues and cursorToBabyInfo map a BabyInfo to columns and back, storing
 * birthday and expected date as the millisecond values BabyInfo provides and reading them back
 * through its setters. The read methods let database exceptions reach the caller, while the write
 * methods catch and print or report them.
 */
package us.renbenix.baby360.timeline.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.renbenix.camera360.save.sandbox.SandBoxConstants;
import com.renbenix.camera360.save.sandbox.SandBoxSql;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.album.model.BabyInfo;
import us.renbenix.baby360.login.model.User;
import us.renbenix.baby360.utils.Statistics;

public class DBBabyInfoTable {


    private SandBoxSql mSqlOpenHelper;
    /**
     * Fixed when the object is constructed, so a later login or user switch is not seen by an
     * existing instance.
     */
    private String mUserId;
    private Context mContext;
    private static final String TABLE_NAME = "baby_info";

    public DBBabyInfoTable(SandBoxSql openHelper) {
        this.mSqlOpenHelper = openHelper;
        User user = Baby360.getAppUser();
        if(user.isValidate())
            mUserId = user.getInfo().userId;
    }

    /**
     * A null database throws IllegalStateException to the caller, because there is no catch here.
     * A null babyId becomes the text "null" through String.valueOf.
     */
    public boolean hasInTable(String babyId) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mSqlOpenHelper.getReadSQLDB();
            if (db == null) {
                throw new IllegalStateException("Couldn't open database of "
                        + SandBoxConstants.SAND_B0X_DB_PATH);
            }
            if(TextUtils.isEmpty(mUserId))
                return false;
            cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE babyId=? AND userId=?", new String[] {
                    String.valueOf(babyId),mUserId
            });
            if(cursor.moveToFirst())
                return true;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, which is -1 when the insert fails. It
     * also returns -1 when there is no user id. It does not check hasInTable, so the caller
     * chooses between insert and updateBabyInfo.
     */
    public synchronized long insert(BabyInfo babyInfo) {
        long mId = -1;
        try {
            SQLiteDatabase db = mSqlOpenHelper.getWriteSQLDB();
            if (db == null) {
                throw new IllegalStateException("Couldn't open database of "
                        + SandBoxConstants.SAND_B0X_DB_PATH);
            }
            if(TextUtils.isEmpty(mUserId))
                return -1;

            ContentValues values = getContentValues(mUserId,babyInfo);
            mId = db.insert(TABLE_NAME, null, values);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mId;
    }

    /**
     * A null or empty list does nothing. Each item is inserted on its own, and the row ids are
     * discarded.
     */
    public void insert(List<BabyInfo> infos){
        if(infos == null || infos.size() == 0)
            return;
        Iterator<BabyInfo> iterator = infos.iterator();
        while(iterator.hasNext()){
            BabyInfo info = iterator.next();
            insert(info);
        }
    }

    /**
     * Rewrites every mapped column of the matching row. If no row matches, nothing is written and
     * no row is inserted.
     */
    public void updateBabyInfo(BabyInfo babyInfo) {
        if (babyInfo != null) {
            if(TextUtils.isEmpty(mUserId))
                return ;
            try {
                SQLiteDatabase db = mSqlOpenHelper.getWriteSQLDB();
                if (db == null) {
                    throw new IllegalStateException("Couldn't open database of "
                            + SandBoxConstants.SAND_B0X_DB_PATH);
                }

                ContentValues values = getContentValues(mUserId,babyInfo);
                db.update(TABLE_NAME, values, "babyId=? AND userId=?", new String[] {
                        String.valueOf(babyInfo.babyId), mUserId
                });
            } catch (Exception e) {
               e.printStackTrace();
            }
        }
    }

    /**
     * Same as the single-item form, applied to each element; a null or empty list does nothing.
     */
    public void updateBabyInfo(List<BabyInfo> infos){
        if(infos == null || infos.size() == 0)
            return;
        Iterator<BabyInfo> iterator = infos.iterator();
        while(iterator.hasNext()){
            BabyInfo info = iterator.next();
            updateBabyInfo(info);
        }
    }

    /**
     * There is no null check on the database, so a null database causes a NullPointerException,
     * which is caught and reported. Member rows in baby_member are not touched and need
     * DBBabyFamilyTable.deleteByBabyId.
     */
    public synchronized void deleteBabyInfo(String babyId) {
        if(TextUtils.isEmpty(mUserId))
            return ;
        try {
            SQLiteDatabase db = mSqlOpenHelper.getWriteSQLDB();
            db.delete(TABLE_NAME,"babyId=? AND userId=?",new String[]{babyId,mUserId});
        } catch (Exception e) {
            Statistics.onThrowable(e);
        }
    }

    /**
     * Returns only the first matching row, or null when there is none or no user id.
     */
    public synchronized BabyInfo queryBabyInfoById(String babyId) {
        BabyInfo babyInfo = null;
        Cursor c = null;
        try {
            SQLiteDatabase db = mSqlOpenHelper.getReadSQLDB();
            if (db == null) {
                throw new IllegalStateException("Couldn't open database of "
                        + SandBoxConstants.SAND_B0X_DB_PATH);
            }
            if(TextUtils.isEmpty(mUserId))
                return null;
            c = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE babyId=? AND userId=?",
                    new String[] {
                             String.valueOf(babyId), mUserId
                    });

            if (c.moveToNext()) {
                babyInfo = cursorToBabyInfo(c);
            }

        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return babyInfo;
    }

    /**
     * Returns an empty list, never null, when there is no user id or no rows.
     */
    public synchronized List<BabyInfo> queryAllBabyInfo(){
        List<BabyInfo> infos = new ArrayList<BabyInfo>();
        Cursor c = null;
        try {
            SQLiteDatabase db = mSqlOpenHelper.getReadSQLDB();
            if (db == null) {
                throw new IllegalStateException("Couldn't open database of "
                        + SandBoxConstants.SAND_B0X_DB_PATH);
            }
            if(TextUtils.isEmpty(mUserId))
                return infos;
            c = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE userId=?",
                     new String[] {
                             mUserId
                     });

            while (c.moveToNext()) {
                BabyInfo babyInfo = cursorToBabyInfo(c);
                infos.add(babyInfo);
            }
            return infos;

        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
    }

    /**
     * Columns are found by name, which matches the SELECT * queries in this class. isBinding is
     * read as an int here, unlike the string read in the family table.
     */
    private BabyInfo cursorToBabyInfo(Cursor cursor) {
        BabyInfo info = new BabyInfo();
        info.babyId = cursor.getString(cursor.getColumnIndex("babyId"));
        info.babyName = cursor.getString(cursor.getColumnIndex("babyName"));
        info.gender = cursor.getInt(cursor.getColumnIndex("gender"));
        info.avatar = cursor.getString(cursor.getColumnIndex("avatar"));
        info.authCode = cursor.getString(cursor.getColumnIndex("authCode"));
        info.roleName = cursor.getString(cursor.getColumnIndex("roleName"));
        info.isBinding = cursor.getInt(cursor.getColumnIndex("isBinding"));
        info.authority = cursor.getInt(cursor.getColumnIndex("authority"));
        info.picCount = cursor.getInt(cursor.getColumnIndex("picCount"));
        info.sendRoleName = cursor.getString(cursor.getColumnIndex("sendRoleName"));
        info.sendTime = cursor.getLong(cursor.getColumnIndex("sendTime"));
        info.cover = cursor.getString(cursor.getColumnIndex("cover"));
        info.setBirthDay(cursor.getString(cursor.getColumnIndex("birthDay")));
        info.setExpecteDate(cursor.getString(cursor.getColumnIndex("expecteDate")));
        info.createTime = cursor.getLong(cursor.getColumnIndex("createTime"));
        return info;
    }

    /**
     * Every column is always put, so an update overwrites all of them with whatever the BabyInfo
     * holds. For example, a BabyInfo with a null cover sets the stored cover to NULL.
     */
    private ContentValues getContentValues(String userId,BabyInfo babyInfo) {
        ContentValues values = new ContentValues();
        values.put("babyId", babyInfo.babyId);
        values.put("userId", userId);
        values.put("babyName", babyInfo.babyName);
        values.put("birthDay", babyInfo.getBirthdayForMills());
        values.put("gender", babyInfo.gender);
        values.put("avatar", babyInfo.avatar);
        values.put("authCode", babyInfo.authCode);
        values.put("expecteDate", babyInfo.getExpecteForMills());
        values.put("roleName", babyInfo.roleName);
        values.put("isBinding", babyInfo.isBinding);
        values.put("authority", babyInfo.authority);
        values.put("picCount", babyInfo.picCount);
        values.put("sendRoleName", babyInfo.sendRoleName);
        values.put("sendTime", babyInfo.sendTime);
        values.put("cover", babyInfo.cover);
        values.put("createTime",babyInfo.createTime);
        return values;
    }
}
