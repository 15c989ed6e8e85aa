/*
 * Reads and writes rows of the favorite table, where each row ties one user to one object (dataId
 * and dataType) and stores a baby id, a create time, an upload flag and a deleted flag. Records go
 * in through recordToValues and come back through cursorToRecord. Every method gets a database
 * from the shared SandBoxSql helper for that call alone and never holds one. Write methods swallow
 * every failure and report it to Statistics, while query methods let failures reach the caller. A
 * favorite can be removed by flag (softDeleteByObjectId, which also clears the upload flag) or
 * outright (deleteByObjectId, deleteById).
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

public class DBFavoriteTable {
    /**
     * The query methods spell the table name "favorite" literally in their SQL instead of using
     * this constant, so renaming the table means changing both places.
     */
    private static final String TABLE_NAME = "favorite";
    /**
     * Public so that callers of update can key their ContentValues by the same column names that
     * cursorToRecord reads.
     */
    public static final String FIELD_IS_UPLOADED = "isUploaded";
    public static final String FIELD_DELETED = "deleted";
    /**
     * Hands out a writable or readable database on each call; this class never caches the
     * SQLiteDatabase it gets back.
     */
    private SandBoxSql mSQLOpenHelper;

	public DBFavoriteTable(SandBoxSql sandBoxSql) {
        mSQLOpenHelper = sandBoxSql;
	}
    
    public void insert(DBFavoriteRecord favoriteRecord) {
    	try {
    	    SQLiteDatabase db = mSQLOpenHelper.getWriteSQLDB();
    	    if (db == null) {
    		    // Thrown only to land in the catch below, so a missing database is reported like
    		    // any other write failure and insert returns quietly with nothing stored.
    		    throw new IllegalStateException("Couldn't open database of " + SandBoxConstants.SAND_B0X_DB_PATH);
    	    } else {
    		    ContentValues values = recordToValues(favoriteRecord);
    		    // The row id that db.insert produces is not returned; the id is left to the
    		    // database and only shows up when the row is read back through cursorToRecord.
    		    db.insert(TABLE_NAME, null, values);
    	    }
    	} catch (Exception e) {
    		// Every exception ends here, including the IllegalStateException above, and the caller
    		// gets no signal that the write failed.
    		Statistics.onThrowable(e);
    	}
    }

    /**
     * Applies caller-built values to the row whose primary id matches; keys must be column names
     * such as FIELD_IS_UPLOADED or FIELD_DELETED. An id with no row changes nothing.
     */
    public void update(int id, ContentValues values) {
        try {
            SQLiteDatabase db = mSQLOpenHelper.getWriteSQLDB();
            if (db == null) {
                throw new IllegalStateException("Couldn't open database of " + SandBoxConstants.SAND_B0X_DB_PATH);
            } else {
                db.update(TABLE_NAME, values,
                        "id=?",
                        new String[]{String.valueOf(id)});
            }
        } catch (Exception e) {
            Statistics.onThrowable(e);
        }
    }

    /**
     * Matches on dataId, dataType and userId, so only that user's favorite of the object changes.
     */
    public void updateUploaded(int dataId, int dataType, String userId, int uploaded) {
        try {
            SQLiteDatabase db = mSQLOpenHelper.getWriteSQLDB();
            if (db == null) {
                throw new IllegalStateException("Couldn't open database of " + SandBoxConstants.SAND_B0X_DB_PATH);
            } else {
                ContentValues values = new ContentValues();
                // Only the upload flag is written; the deleted flag and every other column keep
                // their values.
                values.put(FIELD_IS_UPLOADED, uploaded);
                // userId is bound as given, while dataId and dataType are turned into decimal
                // text; a null userId is not a valid bind argument for Android, and the resulting
                // exception is caught and reported below.
                db.update(TABLE_NAME, values,
                        "dataId=? AND dataType=? AND userId=?",
                        new String[]{String.valueOf(dataId), String.valueOf(dataType), userId});
            }
        } catch (Exception e) {
            Statistics.onThrowable(e);
        }
    }

    /**
     * Marks the user's favorite of an object as deleted without removing the row, so
     * queryByDeleted(userId, 1) still finds it. objectId is a long here and is matched as its
     * decimal text against dataId.
     */
    public void softDeleteByObjectId(long objectId, int objectType, String userId) {
        try {
            SQLiteDatabase db = mSQLOpenHelper.getWriteSQLDB();
            if (db == null) {
                throw new IllegalStateException("Couldn't open database of " + SandBoxConstants.SAND_B0X_DB_PATH);
            } else {
                ContentValues values = new ContentValues();
                // Both flags change in one update, so a soft-deleted row is never left marked as
                // uploaded; it then also appears in queryByUploaded(userId, 0).
                values.put(FIELD_DELETED, 1);//标志为删除
                values.put(FIELD_IS_UPLOADED, 0);//把上传标志设为未上传
                db.update(TABLE_NAME, values,
                        "dataId=? AND dataType=? AND userId=?",
                        new String[]{String.valueOf(objectId), String.valueOf(objectType), userId});
            }
        } catch (Exception e) {
            Statistics.onThrowable(e);
        }
    }

    /**
     * Removes rows outright, unlike softDeleteByObjectId; every row matching all three keys is
     * dropped.
     */
    public void deleteByObjectId(long objectId, int objectType, String userId) {
        try {
            SQLiteDatabase db = mSQLOpenHelper.getWriteSQLDB();
            if (db == null) {
                throw new IllegalStateException("Couldn't open database of " + SandBoxConstants.SAND_B0X_DB_PATH);
            } else {
                db.delete(TABLE_NAME,
                        "dataId=? AND dataType=? AND userId=?",
                        new String[]{String.valueOf(objectId), String.valueOf(objectType), userId});
            }
        } catch (Exception e) {
            Statistics.onThrowable(e);
        }
    }

    /**
     * Removes the row with this primary id; an unknown id deletes nothing and raises nothing.
     */
    public void deleteById(int id) {
        try {
            SQLiteDatabase db = mSQLOpenHelper.getWriteSQLDB();
            if (db == null) {
                throw new IllegalStateException("Couldn't open database of " + SandBoxConstants.SAND_B0X_DB_PATH);
            } else {
                db.delete(TABLE_NAME,
                        "id=?",
                        new String[]{String.valueOf(id)});
            }
        } catch (Exception e) {
            Statistics.onThrowable(e);
        }
    }

    /**
     * Returns the first row for this user and object, or null when none matches. There is no
     * catch, so the IllegalStateException for a missing database and any SQL error reach the
     * caller, while finally still closes the cursor. The deleted flag is not tested, so a
     * soft-deleted favorite is returned too.
     */
    public DBFavoriteRecord queryByObjectId(long objectId, int objectType, String userId) {
        DBFavoriteRecord items = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mSQLOpenHelper.getReadSQLDB();
            if (db == null) {
                throw new IllegalStateException("Couldn't open database of " + SandBoxConstants.SAND_B0X_DB_PATH);
            } else {
                cursor = db.rawQuery("select * from favorite WHERE dataId=? AND dataType=? AND userId=?",
                        new String[]{String.valueOf(objectId), String.valueOf(objectType), userId});
                if (cursor.moveToFirst()) {
                    items = cursorToRecord(cursor);
                }
            }
        }finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return items;
    }

    /**
     * Pages through one user's favorites for a baby, newest createTime first. LOWER on both sides
     * makes the babyId match ignore case. start is the number of rows skipped and count the page
     * size: start 20 and count 10 gives the 21st to 30th newest rows.
     */
    public List<DBFavoriteRecord> queryByRange(String babyId, long start, long count, String userId) {
        List<DBFavoriteRecord> items = new ArrayList<DBFavoriteRecord>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mSQLOpenHelper.getReadSQLDB();
            if (db == null) {
                throw new IllegalStateException("Couldn't open database of " + SandBoxConstants.SAND_B0X_DB_PATH);
            } else {
                cursor = db.rawQuery("select * from favorite WHERE LOWER(babyId)=LOWER(?) AND userId=? order by createTime desc limit ?, ?",
                        new String[]{babyId, userId, String.valueOf(start), String.valueOf(count)});
                while (cursor.moveToNext()) {
                    DBFavoriteRecord item = cursorToRecord(cursor);
                    items.add(item);
                }
            }
        }finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return items;
    }

    /**
     * Lists a user's favorites whose upload flag equals isUploaded, newest first, with no paging.
     * Passing 0 includes soft-deleted rows, since softDeleteByObjectId resets their flag to 0.
     */
    public List<DBFavoriteRecord> queryByUploaded(String userId, int isUploaded) {
        List<DBFavoriteRecord> items = new ArrayList<DBFavoriteRecord>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mSQLOpenHelper.getReadSQLDB();
            if (db == null) {
                throw new IllegalStateException("Couldn't open database of " + SandBoxConstants.SAND_B0X_DB_PATH);
            } else {
                cursor = db.rawQuery("select * from favorite WHERE userId=? AND isUploaded=? order by createTime desc",
                        new String[]{userId, String.valueOf(isUploaded)});
                while (cursor.moveToNext()) {
                    DBFavoriteRecord item = cursorToRecord(cursor);
                    items.add(item);
                }
            }
        }finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return items;
    }

    /**
     * Same as the two-argument queryByUploaded, but narrowed further to one dataType.
     */
    public List<DBFavoriteRecord> queryByUploaded(int dataType, String userId, int isUploaded) {
        List<DBFavoriteRecord> items = new ArrayList<DBFavoriteRecord>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mSQLOpenHelper.getReadSQLDB();
            if (db == null) {
                throw new IllegalStateException("Couldn't open database of " + SandBoxConstants.SAND_B0X_DB_PATH);
            } else {
                cursor = db.rawQuery("select * from favorite WHERE dataType=? AND userId=? AND isUploaded=? order by createTime desc",
                        new String[]{String.valueOf(dataType), userId, String.valueOf(isUploaded)});
                while (cursor.moveToNext()) {
                    DBFavoriteRecord item = cursorToRecord(cursor);
                    items.add(item);
                }
            }
        }finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return items;
    }

    /**
     * 按删除标志查询指定用户的收藏记录
     */
    public List<DBFavoriteRecord> queryByDeleted(String userId, int deleted) {
        // Rows come newest createTime first; deleted = 1 selects the rows flagged by
        // softDeleteByObjectId.
        List<DBFavoriteRecord> items = new ArrayList<DBFavoriteRecord>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mSQLOpenHelper.getReadSQLDB();
            if (db == null) {
                throw new IllegalStateException("Couldn't open database of " + SandBoxConstants.SAND_B0X_DB_PATH);
            } else {
                cursor = db.rawQuery("select * from favorite WHERE userId=? AND deleted=? order by createTime desc",
                        new String[]{userId, String.valueOf(deleted)});
                while (cursor.moveToNext()) {
                    DBFavoriteRecord item = cursorToRecord(cursor);
                    items.add(item);
                }
            }
        }finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return items;
    }

    /**
     * Builds a record from the cursor's current row by column name, so it works with select *
     * whatever the column order. A column missing from the result gives index -1, and the read
     * then throws.
     */
    private DBFavoriteRecord cursorToRecord(Cursor cursor) {
        DBFavoriteRecord item = new DBFavoriteRecord();
        item.id = cursor.getInt(cursor.getColumnIndex("id"));
        item.userId = cursor.getString(cursor.getColumnIndex("userId"));
        item.babyId = cursor.getString(cursor.getColumnIndex("babyId"));
        item.dataId = cursor.getInt(cursor.getColumnIndex("dataId"));
        item.dataType = cursor.getInt(cursor.getColumnIndex("dataType"));
        item.createTime = cursor.getLong(cursor.getColumnIndex("createTime"));
        item.isUploaded = cursor.getInt(cursor.getColumnIndex(FIELD_IS_UPLOADED));
        item.deleted = cursor.getInt(cursor.getColumnIndex(FIELD_DELETED));
        return item;
    }

   /**
    * Maps a record to insert values. id and deleted are left out, so insert never sets them.
    */
   private ContentValues recordToValues(DBFavoriteRecord timeLineRecord) {
        ContentValues values = new ContentValues();
        values.put("dataType", timeLineRecord.dataType);
        values.put("dataId", timeLineRecord.dataId);
        values.put("userId", timeLineRecord.userId);
        values.put("babyId", timeLineRecord.babyId);
        values.put("createTime", timeLineRecord.createTime);
        values.put(FIELD_IS_UPLOADED, timeLineRecord.isUploaded);
        return values;
    }
}
