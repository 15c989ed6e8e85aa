/*
 * Keeps height and weight records per baby in the body table of the sandbox database, with an
 * upload flag that marks which records still need sending. Writes build column values through
 * babyBodyToValues, and reads map rows back through cursorToBabyBody, where the createTime column
 * is written from and read into the day field. Write methods catch every exception and only log or
 * report it, so callers get no sign of failure; read methods let exceptions propagate but close
 * their cursors in finally blocks. Records are matched per baby case-insensitively and by
 * createTime, either as one exact time or as an inclusive range.
 */
package us.renbenix.baby360.timeline.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renbenix.camera360.save.sandbox.SandBoxConstants;
import com.renbenix.camera360.save.sandbox.SandBoxSql;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.baby360.timeline.model.BabyBody;
import us.renbenix.baby360.utils.Statistics;

public class DBBodyTable {
    private SandBoxSql mSQLOpenHelper;

    private static final String TABLE_NAME = "body";

    public DBBodyTable(SandBoxSql sqlOpenHelper) {
        mSQLOpenHelper = sqlOpenHelper;
    }

    public void insert(BabyBody babyBody) {
        try {
            SQLiteDatabase sqLiteDatabase = mSQLOpenHelper.getWriteSQLDB();
            // A missing handle becomes an exception that the catch below swallows, so the insert
            // is skipped without telling the caller.
            if (sqLiteDatabase == null) {
                throw new IllegalStateException("Couldn't open database of " + SandBoxConstants.SAND_B0X_DB_PATH);
            }
            // The id field is not among the values, so the new row's id comes from the table.
            ContentValues values = babyBodyToValues(babyBody);
            sqLiteDatabase.insert(TABLE_NAME, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void update(BabyBody babyBody) {
        try {
            SQLiteDatabase sqLiteDatabase = mSQLOpenHelper.getWriteSQLDB();
            if (sqLiteDatabase == null) {
                throw new IllegalStateException("Couldn't open database of " + SandBoxConstants.SAND_B0X_DB_PATH);
            }
            ContentValues values = babyBodyToValues(babyBody);
            // Overwrites every mapped column of the row whose id equals babyBody.id, including
            // isUploaded, so updating with isUploaded 0 marks the record for upload again; nothing
            // changes if no row has that id.
            sqLiteDatabase.update(TABLE_NAME, values, "id=?", new String[]{String.valueOf(babyBody.id)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateUploaded(int id) {
        try {
            SQLiteDatabase sqLiteDatabase = mSQLOpenHelper.getWriteSQLDB();
            if (sqLiteDatabase == null) {
                throw new IllegalStateException("Couldn't open database of " + SandBoxConstants.SAND_B0X_DB_PATH);
            }
            ContentValues values = new ContentValues();
            // Sets only the flag and leaves the measurements as they are; after this the row no
            // longer appears in queryToUpload.
            values.put("isUploaded", 1);
            sqLiteDatabase.update(TABLE_NAME, values, "id=?", new String[]{String.valueOf(id)});
        } catch (Exception e) {
            // Failures here go to Statistics.onThrowable, while the other writers only print the
            // stack trace.
            Statistics.onThrowable(e);
        }
    }

    public void deleteByCreateTime(String babyId, long start, long end) {
        try {
            SQLiteDatabase sqLiteDatabase = mSQLOpenHelper.getWriteSQLDB();
            if (sqLiteDatabase == null) {
                throw new IllegalStateException("Couldn't open database of " + SandBoxConstants.SAND_B0X_DB_PATH);
            }
            // Deletes the baby's rows with createTime from start to end inclusive, matching babyId
            // regardless of case: babyId "Ab" also deletes rows stored as "aB".
            sqLiteDatabase.delete(TABLE_NAME, "LOWER(babyId)=LOWER(?) and (createTime>=? and createTime<=?)",
                    new String[]{babyId, String.valueOf(start), String.valueOf(end)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public BabyBody queryByCreateTime(String babyId, long createTime) {
        BabyBody babyBody = null;
        Cursor c = null;
        try {
            SQLiteDatabase sqLiteDatabase = mSQLOpenHelper.getReadSQLDB();
            if (sqLiteDatabase == null) {
                throw new IllegalStateException("Couldn't open database of " + SandBoxConstants.SAND_B0X_DB_PATH);
            }
            // Matches one exact createTime; the first row found is returned, or null when none
            // matches.
            c = sqLiteDatabase.rawQuery("select * from " + TABLE_NAME + " WHERE LOWER(babyId)=LOWER(?) AND createTime=?",
                    new String[]{babyId, String.valueOf(createTime)});
            if (c.moveToFirst()) {
                babyBody = cursorToBabyBody(c);
            }
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return babyBody;
    }

    public List<BabyBody> queryByCreateTime(String babyId, long start, long end) {
        List<BabyBody> babyBodyList = new ArrayList<BabyBody>();
        Cursor c = null;
        try {
            SQLiteDatabase sqLiteDatabase = mSQLOpenHelper.getReadSQLDB();
            if (sqLiteDatabase == null) {
                throw new IllegalStateException("Couldn't open database of " + SandBoxConstants.SAND_B0X_DB_PATH);
            }
            // Same inclusive range and case-insensitive babyId match as deleteByCreateTime, with
            // the newest createTime first.
            c = sqLiteDatabase.rawQuery("select * from " + TABLE_NAME + " WHERE LOWER(babyId)=LOWER(?) and (createTime>=? and createTime<=?) order by createTime desc",
                    new String[]{babyId, String.valueOf(start), String.valueOf(end)});
            while (c.moveToNext()) {
                BabyBody babyBody = cursorToBabyBody(c);
                babyBodyList.add(babyBody);
            }
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return babyBodyList;
    }

    /**
     * Returns every record still flagged 0 across all babies, newest first; being synchronized on
     * this instance only keeps two calls of this method from running at once, not calls of the
     * writers.
     */
    public synchronized List<BabyBody> queryToUpload() {
        List<BabyBody> babyBodyList = new ArrayList<BabyBody>();
        Cursor c = null;
        try {
            SQLiteDatabase sqLiteDatabase = mSQLOpenHelper.getReadSQLDB();
            if (sqLiteDatabase == null) {
                throw new IllegalStateException("Couldn't open database of " + SandBoxConstants.SAND_B0X_DB_PATH);
            }
            c = sqLiteDatabase.rawQuery("select * from " + TABLE_NAME + " WHERE isUploaded=0 order by createTime desc",
                    null);
            while (c.moveToNext()) {
                BabyBody babyBody = cursorToBabyBody(c);
                babyBodyList.add(babyBody);
            }
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return babyBodyList;
    }

    /**
     * The cursor must be on a row holding all the columns named here; the createTime column is
     * read into day.
     */
    public BabyBody cursorToBabyBody(Cursor cursor) {
        BabyBody babyBody = new BabyBody();
        babyBody.id = cursor.getInt(cursor.getColumnIndex("id"));
        babyBody.babyId = cursor.getString(cursor.getColumnIndex("babyId"));
        babyBody.height = cursor.getFloat(cursor.getColumnIndex("height"));
        babyBody.weight = cursor.getFloat(cursor.getColumnIndex("weight"));
        babyBody.day = cursor.getLong(cursor.getColumnIndex("createTime"));
        babyBody.isUploaded = cursor.getInt(cursor.getColumnIndex("isUploaded"));
        return babyBody;
    }

    /**
     * Shared by insert and update, so a new column must be added here before either one writes it.
     */
    private ContentValues babyBodyToValues(BabyBody babyBody) {
        ContentValues values = new ContentValues();
        values.put("babyId", babyBody.babyId);
        values.put("height", babyBody.height);
        values.put("weight", babyBody.weight);
        values.put("createTime", babyBody.day);
        values.put("isUploaded", babyBody.isUploaded);
        return values;
    }
}
