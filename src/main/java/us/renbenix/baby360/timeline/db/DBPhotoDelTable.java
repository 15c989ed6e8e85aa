/*
 * Gives access to the photo_del table and reads its rows back as DBPhotoDelRecord with id, picId
 * and babyId. insert adds or replaces a row, deleteById removes one by primary id, and the three
 * queries read rows by id, by picId or by page. Methods call the SandBoxSql helper directly with
 * no catch, so any database error reaches the caller.
 */
package us.renbenix.baby360.timeline.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.renbenix.camera360.save.sandbox.SandBoxSql;

import java.util.ArrayList;
import java.util.List;

public class DBPhotoDelTable {
    public static final String TABLE_NAME = "photo_del";
    private SandBoxSql mSQLOpenHelper;

    public DBPhotoDelTable(SandBoxSql SQLOpenHelper) {
        mSQLOpenHelper = SQLOpenHelper;
    }

    /**
     * record.id goes into the photoId column and picId into picId; the babyId field is not
     * written. replace means a row that clashes with an existing one on a unique constraint takes
     * its place. Returns the row id from replace, or -1 when SQLite reports an error.
     */
    public long insert(DBPhotoDelRecord record) {
        ContentValues values = new ContentValues();
        values.put("photoId", record.id);
        values.put("picId", record.picId);
        long count = mSQLOpenHelper.getWriteSQLDB()
                .replace(DBPhotoDelTable.TABLE_NAME, null, values);
        return count;
    }

    /**
     * Returns how many rows were removed; 0 when no row has this id.
     */
    public int deleteById(int id) {
        return mSQLOpenHelper.getWriteSQLDB().delete(DBPhotoDelTable.TABLE_NAME,
                "id=?", new String[]{String.valueOf(id)});
    }

    /**
     * Returns the row with this id, or null when there is none; finally closes the cursor even if
     * a read throws.
     */
    public DBPhotoDelRecord queryById(int id) {
        DBPhotoDelRecord record = null;
        Cursor cursor = null;
        try {
            cursor = mSQLOpenHelper.getReadSQLDB().rawQuery("select * from " + DBPhotoDelTable.TABLE_NAME + " WHERE " +
                                    "id=?",
                    new String[]{String.valueOf(id)});
            if (cursor.moveToFirst()) {
                record = new DBPhotoDelRecord();
                record.id = cursor.getInt(cursor.getColumnIndex("id"));
                record.picId = cursor.getString(cursor.getColumnIndex("picId"));
                record.babyId = cursor.getString(cursor.getColumnIndex("babyId"));
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return record;
    }

    /**
     * Same as queryById but keyed on picId; only the first matching row is returned.
     */
    public DBPhotoDelRecord queryByPicId(String picId) {
        DBPhotoDelRecord record = null;
        Cursor cursor = null;
        try {
            cursor = mSQLOpenHelper.getReadSQLDB().rawQuery("select * from " + DBPhotoDelTable.TABLE_NAME + " WHERE " +
                                    "picId=?",
                    new String[]{picId});
            if (cursor.moveToFirst()) {
                record = new DBPhotoDelRecord();
                record.id = cursor.getInt(cursor.getColumnIndex("id"));
                record.picId = cursor.getString(cursor.getColumnIndex("picId"));
                record.babyId = cursor.getString(cursor.getColumnIndex("babyId"));
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return record;
    }

    /**
     * Reads one page: start rows are skipped and at most count rows returned, so start 0 and count
     * 50 gives up to the first 50. The SQL has no ORDER BY, so page boundaries follow the order
     * SQLite returns rows in.
     */
    public List<DBPhotoDelRecord> queryByRange(int start, int count) {
        List<DBPhotoDelRecord> list = new ArrayList<DBPhotoDelRecord>();
        Cursor cursor = null;
        try {
            cursor = mSQLOpenHelper.getReadSQLDB().rawQuery("select * from " + DBPhotoDelTable.TABLE_NAME +
                            " limit ?, ?"
                    , new String[]{String.valueOf(start), String.valueOf(count)});
            while (cursor.moveToNext()) {
                DBPhotoDelRecord item = new DBPhotoDelRecord();
                item.id = cursor.getInt(cursor.getColumnIndex("id"));
                item.picId = cursor.getString(cursor.getColumnIndex("picId"));
                item.babyId = cursor.getString(cursor.getColumnIndex("babyId"));
                list.add(item);
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }
}
