/*
 * Stores queued createTime changes in the time_change table. The story table's updateCreateTime
 * inserts one row for each marked change, queryByRange reads rows back one slice at a time, and
 * deleteById removes a row by its id. Write errors are reported to Statistics and swallowed, while
 * queryByRange lets exceptions propagate after closing its cursor.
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

public class DBTimeChangeTable {
    private static final String TABLE_NAME = "time_change";
    private SandBoxSql mSQLOpenHelper;
    public DBTimeChangeTable(SandBoxSql openHelper) {
        mSQLOpenHelper = openHelper;
    }

    /**
     * The id is not part of the values, so the insert does not set it. Failures are reported and
     * swallowed, and the caller gets no result either way.
     */
    public void insert(DBTimeChangeRecord timeLineRecord) {
        try {
            SQLiteDatabase db = mSQLOpenHelper.getWriteSQLDB();
            if (db == null) {
                throw new IllegalStateException("Couldn't open database of "
                        + SandBoxConstants.SAND_B0X_DB_PATH);
            }
            ContentValues values = recordToValues(timeLineRecord);
            db.insert(TABLE_NAME, null, values);
        } catch (Exception e) {
            Statistics.onThrowable(e);
        }
    }

    public void deleteById(int id) {
        try {
            SQLiteDatabase db = mSQLOpenHelper.getWriteSQLDB();
            if (db == null) {
                throw new IllegalStateException("Couldn't open database of "
                        + SandBoxConstants.SAND_B0X_DB_PATH);
            }
            db.delete(TABLE_NAME,"id=?",new String[]{String.valueOf(id)});
        } catch (Exception e) {
            Statistics.onThrowable(e);
        }
    }


    /**
     * page is bound as the LIMIT offset counted in rows, not a page number, so page 20 with
     * pageSize 10 returns rows 21 to 30. With no ORDER BY, the row order is whatever SQLite
     * returns.
     */
    public List<DBTimeChangeRecord> queryByRange(long page, long pageSize) {
        List<DBTimeChangeRecord> timeChangetList = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mSQLOpenHelper.getReadSQLDB();
            if (db == null) {
                throw new IllegalStateException("Couldn't open database of "
                        + SandBoxConstants.SAND_B0X_DB_PATH);
            }
            cursor = db.rawQuery("select * from time_change limit ?, ?", new String[]{String.valueOf(page),String.valueOf(pageSize)});
            while(cursor.moveToNext()) {
                DBTimeChangeRecord item = cursorToRecord(cursor);
                timeChangetList.add(item);
            }
            return timeChangetList;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Reads all four fields by column name from the current row.
     */
    private DBTimeChangeRecord cursorToRecord(Cursor cursor) {
        DBTimeChangeRecord item = new DBTimeChangeRecord();
        item.id = cursor.getInt(cursor.getColumnIndex("id"));
        item.dataId = cursor.getInt(cursor.getColumnIndex("dataId"));
        item.dataType = cursor.getInt(cursor.getColumnIndex("dataType"));
        item.newTime = cursor.getLong(cursor.getColumnIndex("newTime"));
        return item;
    }

    /**
     * The id is left out because it is never written by this table.
     */
    private ContentValues recordToValues(DBTimeChangeRecord record) {
        ContentValues values = new ContentValues();
        values.put("dataType", record.dataType);
        values.put("dataId", record.dataId);
        values.put("newTime", record.newTime);
        return values;
    }

}
