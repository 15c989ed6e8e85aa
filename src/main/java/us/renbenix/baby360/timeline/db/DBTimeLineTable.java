/*
 * Reads and writes the timeline table, whose rows each point at an item in another table through
 * the pair dataId and dataType and carry a createTime that orders the feed. The video table calls
 * insert, updateCreateTime and deleteByObjectId to keep these rows in step with its own. The feed
 * is read back one page at a time through the two queryByRange methods. Each method asks the
 * shared SandBoxSql helper for a database on every call and keeps no state of its own. The insert
 * and delete methods catch failures and pass them to Statistics, while the queries let an
 * IllegalStateException reach the caller when no database is available.
 */
package us.renbenix.baby360.timeline.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renbenix.camera360.save.sandbox.SandBoxConstants;
import com.renbenix.camera360.save.sandbox.SandBoxSql;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.baby360.utils.Statistics;

public class DBTimeLineTable {

    private static final String TABLE_NAME = "timeline";

    private SandBoxSql mSQLOpenHelper;

    public DBTimeLineTable(SandBoxSql SQLOpenHelper) {
        this.mSQLOpenHelper = SQLOpenHelper;
    }

    /**
     * Any failure, including a missing database, is caught and passed to Statistics, so the caller
     * never sees an exception and gets no sign that the row was not written.
     */
    public void insert(DBTimeLineRecord timeLineRecord) {
        try {
            SQLiteDatabase db = mSQLOpenHelper.getWriteSQLDB();
            if (db == null) {
                throw new IllegalStateException("Couldn't open database of " + SandBoxConstants.SAND_B0X_DB_PATH);
            }
            // The record's id is not put into the values, so the insert does not set it.
            ContentValues values = recordToValues(timeLineRecord);
            db.insert(TABLE_NAME, null, values);
        } catch (Exception e) {
            Statistics.onThrowable(e);
        }
    }

    /**
     * Moves every timeline row for the given item to newTime. A missing database is reported and
     * skipped, but an exception from the update itself reaches the caller.
     */
    public void updateCreateTime(long objectId, int objectType, long newTime) {
        ContentValues values = new ContentValues();
        values.put("createTime", newTime);
        SQLiteDatabase db = mSQLOpenHelper.getWriteSQLDB();
        if (db == null) {
            Statistics.onThrowable(new IllegalStateException("Couldn't open database of " + SandBoxConstants.SAND_B0X_DB_PATH));
            return;
        }
        db.update(TABLE_NAME, values, "dataId=? and dataType=?", new String[] {String.valueOf(objectId), String.valueOf(objectType)});
    }

    public void deleteByObjectId(long objectId, int objectType) {
        try {
            SQLiteDatabase db = mSQLOpenHelper.getWriteSQLDB();
            if (db == null) {
                throw new IllegalStateException("Couldn't open database of " + SandBoxConstants.SAND_B0X_DB_PATH);
            }
            db.delete(TABLE_NAME, "dataId=? and dataType=?", new String[] {String.valueOf(objectId), String.valueOf(objectType)});
        } catch (Exception e) {
            Statistics.onThrowable(e);
        }
    }

    /**
     * Returns the first matching row, or null when none matches; unlike the insert and delete
     * methods, a missing database throws to the caller here.
     */
    public DBTimeLineRecord queryByObjectId(long objectId, int objectType) {
        DBTimeLineRecord item = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mSQLOpenHelper.getReadSQLDB();
            if(db == null) {
                throw new IllegalStateException("Couldn't open database of " + SandBoxConstants.SAND_B0X_DB_PATH);
            }
            cursor = db.rawQuery("select * from " + TABLE_NAME + " WHERE dataId=? and dataType=?",
                    new String[] {String.valueOf(objectId), String.valueOf(objectType)});
            if (cursor.moveToFirst()) {
                item = cursorToRecord(cursor);
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return item;
    }

    /**
     * Pages through a baby's timeline newest first and matches babyId regardless of case. LIMIT
     * takes an offset and then a count, so start 20 and count 10 yield the 21st to 30th newest
     * rows.
     */
    public List<DBTimeLineRecord> queryByRange(String babyId, long start, long count) {
        List<DBTimeLineRecord> items = new ArrayList<DBTimeLineRecord>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mSQLOpenHelper.getReadSQLDB();
            if(db == null) {
                throw new IllegalStateException("Couldn't open database of " + SandBoxConstants.SAND_B0X_DB_PATH);
            }
            cursor = db.rawQuery("select * from " + TABLE_NAME + " WHERE LOWER(babyId)=LOWER(?) order by "
                    + "createTime desc limit ?, ?",
                    new String[] {
                            babyId, String.valueOf(start), String.valueOf(count)
                    });
            while (cursor.moveToNext()) {
                DBTimeLineRecord item = cursorToRecord(cursor);
                items.add(item);
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return items;
    }

    public List<DBTimeLineRecord> queryByRange(String babyId, long start, long count, long beginTime, long endTime) {
        List<DBTimeLineRecord> items = new ArrayList<DBTimeLineRecord>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mSQLOpenHelper.getReadSQLDB();
            if(db == null) {
                throw new IllegalStateException("Couldn't open database of " + SandBoxConstants.SAND_B0X_DB_PATH);
            }
            // a zero bound means that side of the range is open
            String times = "";
            // For beginTime 100 and endTime 200 this builds " and createTime > 100 and createTime
            // <= 200", so the lower bound is exclusive and the upper bound inclusive.
            if (beginTime != 0) {
                times += " and createTime > " + beginTime;
            }
            if (endTime != 0) {
                times += " and createTime <= " + endTime;
            }
            // The time bounds are longs joined straight into the SQL text, while babyId and the
            // paging values stay bound parameters.
            cursor = db.rawQuery("select * from " + TABLE_NAME + " WHERE LOWER(babyId)=LOWER(?) " + times + " order by "
                            + "createTime desc limit ?, ?",
                    new String[] {
                            babyId, String.valueOf(start), String.valueOf(count)});
            while (cursor.moveToNext()) {
                DBTimeLineRecord item = cursorToRecord(cursor);
                items.add(item);
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return items;
    }

    /**
     * Reads each column by name, so the mapping does not depend on the column order that select *
     * returns; dataId is read as an int.
     */
    private DBTimeLineRecord cursorToRecord(Cursor cursor) {
        DBTimeLineRecord item = new DBTimeLineRecord();
        item.id = cursor.getInt(cursor.getColumnIndex("id"));
        item.babyId = cursor.getString(cursor.getColumnIndex("babyId"));
        item.dataId = cursor.getInt(cursor.getColumnIndex("dataId"));
        item.dataType = cursor.getInt(cursor.getColumnIndex("dataType"));
        item.createTime = cursor.getLong(cursor.getColumnIndex("createTime"));
        return item;
    }

    private ContentValues recordToValues(DBTimeLineRecord timeLineRecord) {
        ContentValues values = new ContentValues();
        values.put("dataType", timeLineRecord.dataType);
        values.put("dataId", timeLineRecord.dataId);
        values.put("babyId", timeLineRecord.babyId);
        values.put("createTime", timeLineRecord.createTime);
        return values;
    }

}
