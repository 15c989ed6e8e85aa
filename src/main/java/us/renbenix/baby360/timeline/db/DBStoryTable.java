/*
 * Reads and writes story rows in the sandbox SQLite database for the signed-in user, and keeps the
 * timeline, time-change and comment tables in step with them. The user id is captured once in the
 * constructor. While it is empty, most methods return early with -1, null, an empty record or no
 * change. Inserts, time changes and hard deletes write the story row and its linked rows inside
 * one write transaction, and they tag story rows with data type 3 in the other tables.
 * cursorToRecord turns rows into BabyStory objects and getContentValues turns them back into
 * columns.
 */
package us.renbenix.baby360.timeline.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.renbenix.album.common.PGLog;
import com.renbenix.camera360.save.sandbox.SandBoxConstants;
import com.renbenix.camera360.save.sandbox.SandBoxSql;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.login.model.User;
import us.renbenix.baby360.timeline.model.BabyStory;
import us.renbenix.baby360.utils.Statistics;

public class DBStoryTable {
    private static final String TABLE_NAME = "story";
    private SandBoxSql mSqlOpenHelper;
    /**
     * Set only in the constructor. If the app user does not validate it stays null, and later
     * calls treat the table as unavailable.
     */
    private String mUserId;

    /**
     * Captures the current app user's id once, so a sign-in after construction is not picked up by
     * this instance.
     */
    public DBStoryTable(SandBoxSql openHelper) {
        mSqlOpenHelper = openHelper;
        User u = Baby360.getAppUser();
        if (u.isValidate()) {
            mUserId = u.getInfo().userId;
        }
    }

    /**
     * True when at least one story row exists for this baby under the current user. The database
     * check runs before the user check, so a missing database throws even when no user is set.
     */
    public boolean hasInTable(String babyId) {
        Cursor cursor = null;
        boolean isInTable = false;
        try {
            SQLiteDatabase db = mSqlOpenHelper.getReadSQLDB();
            if (db == null) {
                throw new IllegalStateException("Couldn't open database of "
                        + SandBoxConstants.SAND_B0X_DB_PATH);
            }
            if(TextUtils.isEmpty(mUserId)) return false;
            // String.valueOf turns a null babyId into the text "null" rather than a null bind
            // argument.
            cursor = db.rawQuery("SELECT * FROM story WHERE babyId=? AND userId=?", new String[]{String.valueOf(babyId),mUserId});
            if(cursor.moveToFirst()){
                isInTable = true;
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return isInTable;
    }



    /**
     * Inserts the story and, when the new row id is positive, a matching timeline entry with data
     * type 3 keyed by that id and the story's day, all in one transaction. Returns the row id, or
     * -1 when no user is set or anything throws. On a throw, the transaction ends without success
     * and rolls back both rows.
     */
    public long insert(BabyStory babyStory) {
        PGLog.i("FK"," insert  babyStory:"+babyStory.content);
        // checked before the try so the finally block never ends a transaction that was not begun
        if(TextUtils.isEmpty(mUserId)) return -1;
        long storyId = -1;
        try {
            SQLiteDatabase db = mSqlOpenHelper.getWriteSQLDB();
            if (db == null) {
                throw new IllegalStateException("Couldn't open database of "
                        + SandBoxConstants.SAND_B0X_DB_PATH);
            }
            mSqlOpenHelper.getWriteSQLDB().beginTransaction();
            ContentValues values = getContentValues(babyStory);
            storyId = db.insert("story", null, values);
            // Assigned before the positive check, so a failed insert leaves babyStory.id at -1 and
            // adds no timeline entry.
            babyStory.id = (int)storyId;
            if(storyId > 0){
                DBTimeLineRecord dbTimeLineRecord = new DBTimeLineRecord();
                dbTimeLineRecord.dataId = (int) storyId;
                dbTimeLineRecord.dataType = 3;
                dbTimeLineRecord.babyId = babyStory.babyId;
                dbTimeLineRecord.createTime = babyStory.day;
                DBTimeLineTable dbTimeLineTable = new DBTimeLineTable(mSqlOpenHelper);
                dbTimeLineTable.insert(dbTimeLineRecord);
            }
            mSqlOpenHelper.getWriteSQLDB().setTransactionSuccessful();

        } catch (Exception e) {
            Statistics.onThrowable(e);
            return -1;
        } finally {
            mSqlOpenHelper.getWriteSQLDB().endTransaction();
        }
        return storyId;
    }

    /**
     * Overwrites every mapped column, storyId included, of the row whose local id equals
     * record.id. Errors are reported and swallowed, and the timeline is not touched.
     */
    public void update(BabyStory record) {
        if(record == null || TextUtils.isEmpty(mUserId)) return;
        try {
            SQLiteDatabase db = mSqlOpenHelper.getWriteSQLDB();
            if (db == null) {
                throw new IllegalStateException("Couldn't open database of "
                        + SandBoxConstants.SAND_B0X_DB_PATH);
            }
            ContentValues values = getContentValues(record);
            db.update(TABLE_NAME, values, "id= ? ",
                    new String[]{String.valueOf(record.id)});

        } catch (Exception e) {
            Statistics.onThrowable(new Throwable(e));
        }
    }

    /**
     * Works like update by local id, but leaves storyId out of the values, so the stored storyId
     * is kept whatever record.storyId holds.
     */
    public void localUpdate(BabyStory babyStory){
        if(babyStory == null || TextUtils.isEmpty(mUserId)) return;
        try {
            SQLiteDatabase db = mSqlOpenHelper.getWriteSQLDB();
            if (db == null) {
                throw new IllegalStateException("Couldn't open database of "
                        + SandBoxConstants.SAND_B0X_DB_PATH);
            }
            ContentValues values = new ContentValues();
            values.put("babyId", babyStory.babyId);
            values.put("userId", babyStory.userId);
            values.put("title", babyStory.title);
            values.put("coverUrl", babyStory.coverUrl);
            values.put("content", babyStory.getStringContent());
            values.put("createTime", babyStory.day);
            values.put("roleName", babyStory.roleName);
            values.put("isUploaded", babyStory.isUploaded);
            db.update(TABLE_NAME, values, "id= ? ",new String[]{String.valueOf(babyStory.id)});
        } catch (Exception e) {
            Statistics.onThrowable(new Throwable(e));
        }
    }

    /**
     * Matches on storyId rather than the local id, so every row carrying that storyId is
     * rewritten. The id and deleted columns are not in the values and keep their stored values.
     */
    public void updateByStoryId(BabyStory record) {
        if(record == null || TextUtils.isEmpty(mUserId)) return;
        try {
            SQLiteDatabase db = mSqlOpenHelper.getWriteSQLDB();
            if (db == null) {
                throw new IllegalStateException("Couldn't open database of "
                        + SandBoxConstants.SAND_B0X_DB_PATH);
            }
            ContentValues values = getContentValues(record);
            db.update(TABLE_NAME, values, "storyId= ? ",
                    new String[]{String.valueOf(record.storyId)});

        } catch (Exception e) {
            Statistics.onThrowable(new Throwable(e));
        }
    }

    /**
     * Changes a story's createTime, matched by local id, together with its timeline entry's time.
     * With needMark it also queues a time_change row for the story. It checks no user and catches
     * nothing, so an exception escapes after endTransaction, and without setTransactionSuccessful
     * that rolls the writes back.
     */
    public void updateCreateTime(int storyId, long newTime, boolean needMark) {
        ContentValues values = new ContentValues();
        values.put("createTime", newTime);

        mSqlOpenHelper.getWriteSQLDB().beginTransaction();
        try {
            mSqlOpenHelper.getWriteSQLDB().update(TABLE_NAME, values, "id = ?",
                    new String[]{String.valueOf(storyId)});
            DBTimeLineTable timeLineTable = new DBTimeLineTable(mSqlOpenHelper);
            timeLineTable.updateCreateTime(storyId, 3, newTime);
            if (needMark) {
                DBTimeChangeRecord record = new DBTimeChangeRecord();
                record.dataId = storyId;
                record.dataType = 3;
                record.newTime = newTime;
                DBTimeChangeTable changeTable = new DBTimeChangeTable(mSqlOpenHelper);
                changeTable.insert(record);
            }
            mSqlOpenHelper.getWriteSQLDB().setTransactionSuccessful();
        } finally {
            mSqlOpenHelper.getWriteSQLDB().endTransaction();
        }

    }

    /**
     * Takes a server storyId, not a local id. It is also false when no user is set, since
     * queryByStoryId then returns null.
     */
    public boolean exists(String storyId) {
        return queryByStoryId(storyId) == null ? false : true;
    }

    /**
     * Never returns null. When no user is set or no row has this id, the result is a fresh
     * BabyStory with default fields. The lookup uses the local id alone, with no userId or deleted
     * filter.
     */
    public BabyStory queryById(int id) {
        Cursor cursor = null;
        BabyStory record = new BabyStory();
        try {
            SQLiteDatabase db = mSqlOpenHelper.getReadSQLDB();
            if (db == null) {
                throw new IllegalStateException("Couldn't open database of "
                        + SandBoxConstants.SAND_B0X_DB_PATH);
            }
            if(TextUtils.isEmpty(mUserId)) return record;
            cursor = db.rawQuery("SELECT * FROM story WHERE id=?", new String[]{String.valueOf(id)});
            if(cursor.moveToNext()){
                record = cursorToRecord(cursor);
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return record;
    }

    /**
     * Returns null when no user is set or no row matches; only the first matching row is read.
     */
    public BabyStory queryByStoryId(String storyId) {
        Cursor cursor = null;
        BabyStory record = null;
        try {
            SQLiteDatabase db = mSqlOpenHelper.getReadSQLDB();
            if (db == null) {
                throw new IllegalStateException("Couldn't open database of "
                        + SandBoxConstants.SAND_B0X_DB_PATH);
            }
            if(TextUtils.isEmpty(mUserId)) return record;
            cursor = db.rawQuery("SELECT * FROM story WHERE storyId=?", new String[]{storyId});
            if (cursor.moveToNext()) {
                record = cursorToRecord(cursor);
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return record;
    }

    /**
     * Builds the IN list by joining the ids, so [4, 7, 9] gives "id in (4,7,9)". Soft-deleted rows
     * are left out, no user check is made, and the order of the result is whatever SQLite returns,
     * not the order of idList.
     */
    public List<BabyStory> queryByIdList(List<Integer> idList){
        List<BabyStory> storyList = new ArrayList<BabyStory>();
        Cursor cursor = null;
        try{
            String splitString = TextUtils.join(",", idList.toArray());
            cursor = mSqlOpenHelper.getReadSQLDB().rawQuery("select * from story WHERE id in ("+splitString+") and deleted=0",null);
            while(cursor.moveToNext()) {
                BabyStory item = cursorToRecord(cursor);
                storyList.add(item);
            }
        }finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return storyList;
    }

    /**
     * Lists every non-deleted story whose isUploaded equals type, across all users and babies.
     */
    public List<BabyStory> queryByIsUploaded(int type){
        List<BabyStory> storyList = new ArrayList<BabyStory>();
        Cursor cursor = null;
        try{
            cursor = mSqlOpenHelper.getReadSQLDB().rawQuery("select * from story WHERE isUploaded=?  and deleted=0",
                    new String[]{String.valueOf(type)});
            while(cursor.moveToNext()) {
                BabyStory item = cursorToRecord(cursor);
                storyList.add(item);
            }
        }finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return storyList;
    }

    /**
     * Applies the same filter narrowed to one baby. An empty or null babyId returns an empty list
     * without querying.
     */
    public List<BabyStory> queryByIsUploaded(String babyId , int type){
        if(TextUtils.isEmpty(babyId)) return new ArrayList<BabyStory>();
        List<BabyStory> storyList = new ArrayList<BabyStory>();
        Cursor cursor = null;
        try{
            cursor = mSqlOpenHelper.getReadSQLDB().rawQuery("select * from story WHERE isUploaded=?  and deleted=0 and babyId=?",
                    new String[]{String.valueOf(type),babyId});
            while(cursor.moveToNext()) {
                BabyStory item = cursorToRecord(cursor);
                storyList.add(item);
            }
        }finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return storyList;
    }

    /**
     * Returns only soft-deleted rows, which the other list queries exclude.
     */
    public List<BabyStory> queryByDeleted(){
        List<BabyStory> storyList = new ArrayList<BabyStory>();
        Cursor cursor = null;
        try{
            cursor = mSqlOpenHelper.getReadSQLDB().rawQuery("select * from story WHERE deleted=1",null);
            while(cursor.moveToNext()) {
                BabyStory item = cursorToRecord(cursor);
                storyList.add(item);
            }
        }finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return storyList;
    }

    /**
     * Only sets deleted=1. Unlike deleteById it leaves the timeline and comment rows in place and
     * runs without a user check or a transaction.
     */
    public void softDeleteById(int id) {
        try {
            SQLiteDatabase db = mSqlOpenHelper.getWriteSQLDB();
            if (db == null) {
                throw new IllegalStateException("Couldn't open database of "
                        + SandBoxConstants.SAND_B0X_DB_PATH);
            }
            ContentValues values = new ContentValues();
            values.put("deleted",1);
            db.update(TABLE_NAME, values,"id=?", new String[]{String.valueOf(id)});
        } catch (Exception e) {
            Statistics.onThrowable(e);
        }
    }

    /**
     * Removes the story row, its type-3 timeline entry and its comments in one transaction. If any
     * step throws, the error is reported and endTransaction rolls back all three.
     */
    public void deleteById(int id) {
        if(TextUtils.isEmpty(mUserId))return;
        mSqlOpenHelper.getWriteSQLDB().beginTransaction();
        try {
            SQLiteDatabase db = mSqlOpenHelper.getWriteSQLDB();
            db.delete(TABLE_NAME, "id=?", new String[]{String.valueOf(id)});

            DBTimeLineTable timeLineTable = new DBTimeLineTable(mSqlOpenHelper);
            timeLineTable.deleteByObjectId(id, 3);

            DBCommentTable commentTable = new DBCommentTable(mSqlOpenHelper);
            commentTable.deleteByStoryId(id);
            mSqlOpenHelper.getWriteSQLDB().setTransactionSuccessful();
        } catch (Exception e) {
            Statistics.onThrowable(e);
        } finally {
            mSqlOpenHelper.getWriteSQLDB().endTransaction();
        }
    }


    /**
     * Looks the story up first because the timeline and comment tables are keyed by the local id,
     * not the storyId. A missing row or a non-positive id ends the call before any transaction
     * begins.
     */
    public void deleteByStoryId(String storyId) {
        if(TextUtils.isEmpty(mUserId))return;
        BabyStory babyStory = queryByStoryId(storyId);
        if(babyStory == null || babyStory.id <= 0 ) return;
        mSqlOpenHelper.getWriteSQLDB().beginTransaction();
        try {
            SQLiteDatabase db = mSqlOpenHelper.getWriteSQLDB();
            db.delete(TABLE_NAME, "storyId=?", new String[]{storyId});

            DBTimeLineTable timeLineTable = new DBTimeLineTable(mSqlOpenHelper);
            timeLineTable.deleteByObjectId(babyStory.id, 3);

            DBCommentTable commentTable = new DBCommentTable(mSqlOpenHelper);
            commentTable.deleteByStoryId(babyStory.id);
            mSqlOpenHelper.getWriteSQLDB().setTransactionSuccessful();
        } catch (Exception e) {
            Statistics.onThrowable(e);
        } finally {
            mSqlOpenHelper.getWriteSQLDB().endTransaction();
        }
    }

    /**
     * Reads the current cursor row by column name, so the column order of the query does not
     * matter. Content goes through setContent, createTime lands in day, and the deleted column is
     * not read.
     */
    private BabyStory cursorToRecord(Cursor cursor) {
        BabyStory record = new BabyStory();
        record.babyId = cursor.getString(cursor.getColumnIndex("babyId"));
        record.userId = cursor.getString(cursor.getColumnIndex("userId"));
        record.title = cursor.getString(cursor.getColumnIndex("title"));
        record.coverUrl = cursor.getString(cursor.getColumnIndex("coverUrl"));
        String content = cursor.getString(cursor.getColumnIndex("content"));
        record.setContent(content);
        record.day = cursor.getLong(cursor.getColumnIndex("createTime"));
        record.roleName = cursor.getString(cursor.getColumnIndex("roleName"));
        record.storyId = cursor.getString(cursor.getColumnIndex("storyId"));
        record.id = cursor.getInt(cursor.getColumnIndex("id"));
        record.isUploaded = cursor.getInt(cursor.getColumnIndex("isUploaded"));
        return record;
    }

    /**
     * Maps a story to its columns. The id and deleted columns are left out, so inserts do not set
     * them and updates keep their stored values.
     */
    private ContentValues getContentValues(BabyStory babyStory) {
        ContentValues values = new ContentValues();
        values.put("babyId", babyStory.babyId);
        values.put("userId", babyStory.userId);
        values.put("title", babyStory.title);
        values.put("coverUrl", babyStory.coverUrl);
        values.put("content", babyStory.getStringContent());
        values.put("createTime", babyStory.day);
        values.put("roleName", babyStory.roleName);
        values.put("storyId", babyStory.storyId);
        values.put("isUploaded", babyStory.isUploaded);
        return values;
    }
}
