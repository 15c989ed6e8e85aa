/*
 * Stores baby videos in the video table and keeps the timeline table, and on some paths the
 * time-change and photo_imported tables, in step with it. Inserts, hard deletes and exifTime
 * changes run in a transaction on the write database. They call DBTimeLineTable with data type 2,
 * using the video's row id as the timeline dataId and exifTime as its createTime. The row itself
 * carries the sync flags: queryCountToUpload counts rows whose vId is null, setUploaded fills vId
 * in, updateDescription sets isDirty, and softDeleteById sets deleted. The query methods select on
 * these columns and map rows back to BabyVideo objects, with the description kept as JSON.
 */
package us.renbenix.baby360.timeline.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.renbenix.camera360.save.sandbox.SandBoxConstants;
import com.renbenix.camera360.save.sandbox.SandBoxSql;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.baby360.timeline.model.BabyDescription;
import us.renbenix.baby360.timeline.model.BabyVideo;
import us.renbenix.baby360.utils.Statistics;

public class DBVideoTable {

    public static final String TABLE_NAME = "video";

    /**
     * Column names are public so callers can build the ContentValues passed to update; some
     * columns, such as vId, etag, cover, savePath and deleted, are named only inline below.
     */
    public static final String FIELD_OPEN_URL = "openUrl";
    public static final String FIELD_URL = "url";

    public static final String FIELD_BABY_ID = "babyId";
    public static final String FIELD_USER_ID = "userId";

    public static final String FIELD_DESCRIPTION = "description";
    public static final String FIELD_IS_DIRTY = "isDirty";

    public static final String FIELD_WIDTH = "width";
    public static final String FIELD_HEIGHT = "height";

    public static final String FIELD_DURATION = "duration";

    public static final String FIELD_EXIF_TIME = "exifTime";
    public static final String FIELD_ROLE_NAME = "roleName";

    private SandBoxSql mSQLOpenHelper;

    public DBVideoTable(SandBoxSql SQLOpenHelper) {
        this.mSQLOpenHelper = SQLOpenHelper;
    }

    /**
     * Writes the video and, when the insert gives a row id above zero, a timeline row pointing at
     * it, both in one transaction. Returns that row id, which SQLiteDatabase.insert sets to -1
     * when the row is rejected; a null item throws before any work.
     */
    public long insert(BabyVideo item) {
        if (item == null) {
            throw new RuntimeException("Baby360 SandBox insert database with null project");
        }
        mSQLOpenHelper.getWriteSQLDB().beginTransaction();
        try {
            ContentValues values = babyVideoToValues(item);
            long rowId = mSQLOpenHelper.getWriteSQLDB().insert(TABLE_NAME, null, values);
            if (rowId > 0) {
                DBTimeLineRecord dbTimeLineRecord = new DBTimeLineRecord();
                // The row id is cast to int because the timeline record holds dataId as an int.
                dbTimeLineRecord.dataId = (int) rowId;
                // 2 is the timeline data type of videos
                dbTimeLineRecord.dataType = 2;
                dbTimeLineRecord.babyId = item.babyId;
                // The timeline is ordered by capture time, so its createTime takes the video's
                // exifTime, not the video's createTime.
                dbTimeLineRecord.createTime = item.exifTime;
                DBTimeLineTable dbTimeLineTable = new DBTimeLineTable(mSQLOpenHelper);
                // DBTimeLineTable.insert catches its own failures, so a failed timeline write is
                // only reported through Statistics and the video row still commits.
                dbTimeLineTable.insert(dbTimeLineRecord);
            }
            mSQLOpenHelper.getWriteSQLDB().setTransactionSuccessful();
            return rowId;
        } finally {
            // endTransaction commits only when setTransactionSuccessful was reached; an exception
            // thrown before that point rolls the insert back.
            mSQLOpenHelper.getWriteSQLDB().endTransaction();
        }
    }

    /**
     * Applies any column changes to one video. Only when the changes include exifTime is the
     * timeline createTime for id with type 2 moved as well, so the feed order follows the new
     * time.
     */
    public void update(int id, ContentValues contentValues) {
        mSQLOpenHelper.getWriteSQLDB().beginTransaction();
        try {
            mSQLOpenHelper.getWriteSQLDB().update(TABLE_NAME, contentValues, "id = ?",
                    new String[] {String.valueOf(id)});
            if (contentValues.containsKey(FIELD_EXIF_TIME)) {
                DBTimeLineTable dbTimeLineTable = new DBTimeLineTable(mSQLOpenHelper);
                dbTimeLineTable.updateCreateTime(id, 2, contentValues.getAsLong(FIELD_EXIF_TIME));
            }
            mSQLOpenHelper.getWriteSQLDB().setTransactionSuccessful();
        } finally {
            mSQLOpenHelper.getWriteSQLDB().endTransaction();
        }
    }

    /**
     * Stores vId, etag and url on one row and returns the number of rows changed, which is 0 when
     * no row has that id.
     */
    public int setUploaded(int id, String vId, String etag, String url) {
        // A null vId is stored as an empty string, so the row stops matching the "vId is null"
        // tests in queryByEmptyVid and queryCountToUpload.
        if (vId == null) {
            vId = "";
        }
        ContentValues values = new ContentValues();
        values.put("vId", vId);
        values.put("etag", etag);
        values.put(FIELD_URL, url);
        return mSQLOpenHelper.getWriteSQLDB().update(TABLE_NAME, values, "id = ?", new String[] {String.valueOf(id)});
    }

    /**
     * Always moves both the video's exifTime and its timeline createTime. When isDirty is true it
     * also adds a DBTimeChangeRecord for the video in the same transaction. Despite the parameter
     * name, the isDirty column itself is left unchanged.
     */
    public void updateExifTime(int id, long newTime, boolean isDirty) {
        ContentValues values = new ContentValues();
        values.put(FIELD_EXIF_TIME, newTime);
        mSQLOpenHelper.getWriteSQLDB().beginTransaction();
        try {
            mSQLOpenHelper.getWriteSQLDB().update(TABLE_NAME, values, "id = ?",
                    new String[] {String.valueOf(id)});
            DBTimeLineTable dbTimeLineTable = new DBTimeLineTable(mSQLOpenHelper);
            dbTimeLineTable.updateCreateTime(id, 2, newTime);
            if (isDirty) {
                DBTimeChangeRecord dbTimeChangeRecord = new DBTimeChangeRecord();
                dbTimeChangeRecord.dataId = id;
                dbTimeChangeRecord.dataType = 2;
                dbTimeChangeRecord.newTime = newTime;
                DBTimeChangeTable dbTimeChangeTable = new DBTimeChangeTable(mSQLOpenHelper);
                dbTimeChangeTable.insert(dbTimeChangeRecord);
            }
            mSQLOpenHelper.getWriteSQLDB().setTransactionSuccessful();
        } finally {
            mSQLOpenHelper.getWriteSQLDB().endTransaction();
        }
    }

    /**
     * Saves the description as Gson JSON and sets isDirty to 1, which makes the row show up in
     * queryByIsDirty.
     */
    public void updateDescription(int id, BabyDescription description) {
        ContentValues values = new ContentValues();
        values.put(FIELD_DESCRIPTION, new Gson().toJson(description));
        values.put(FIELD_IS_DIRTY, 1);
        mSQLOpenHelper.getWriteSQLDB().update(TABLE_NAME, values, "id = ?",
                new String[]{String.valueOf(id)});
    }

    /**
     * queryByIsDirty selects only rows where this value is exactly 1.
     */
    public void updateIsDirty(int id, int isDirty) {
        ContentValues values = new ContentValues();
        values.put(FIELD_IS_DIRTY, isDirty);
        mSQLOpenHelper.getWriteSQLDB().update(TABLE_NAME, values, "id = ?",
                new String[]{String.valueOf(id)});
    }

    /**
     * Reads the row first because its babyId and savePath pick out the photo_imported row to
     * remove; if the id matches nothing, nothing is deleted. The video row, the photo_imported row
     * and the timeline row are then removed in one transaction.
     */
    public void deleteById(int id) {
        BabyVideo item = queryById(id);
        if (item != null) {
            mSQLOpenHelper.getWriteSQLDB().beginTransaction();
            try {
                mSQLOpenHelper.getWriteSQLDB().delete(TABLE_NAME, "id=?", new String[] {String.valueOf(id)});
                mSQLOpenHelper.getWriteSQLDB().delete("photo_imported", "babyId=? AND " +
                        "picPath=?", new String[] {item.babyId, item.savePath});
                DBTimeLineTable dbTimeLineTable = new DBTimeLineTable(mSQLOpenHelper);
                dbTimeLineTable.deleteByObjectId(id, 2);
                mSQLOpenHelper.getWriteSQLDB().setTransactionSuccessful();
            } finally {
                mSQLOpenHelper.getWriteSQLDB().endTransaction();
            }
        }
    }

    /**
     * Works like deleteById but is keyed by vId. The delete removes every row with that vId, while
     * the timeline delete uses the id of the row that queryByVideoId returned.
     */
    public void deleteByVideoId(String vId) {
        BabyVideo item = queryByVideoId(vId);
        if (item != null) {
            mSQLOpenHelper.getWriteSQLDB().beginTransaction();
            try {
                mSQLOpenHelper.getWriteSQLDB().delete(TABLE_NAME, "vId=?", new String[] {vId});
                mSQLOpenHelper.getWriteSQLDB().delete("photo_imported", "babyId=? AND " +
                        "picPath=?", new String[] {item.babyId, item.savePath});
                DBTimeLineTable dbTimeLineTable = new DBTimeLineTable(mSQLOpenHelper);
                dbTimeLineTable.deleteByObjectId(item.id, 2);
                mSQLOpenHelper.getWriteSQLDB().setTransactionSuccessful();
            } finally {
                mSQLOpenHelper.getWriteSQLDB().endTransaction();
            }
        }
    }

    /**
     * Sets deleted to 1 instead of removing the row, so its timeline and photo_imported rows stay
     * in place. queryByDeleted lists such rows and queryCountToUpload skips them; errors are
     * reported, not thrown.
     */
    public void softDeleteById(int id) {
        try {
            SQLiteDatabase db = mSQLOpenHelper.getWriteSQLDB();
            if (db == null) {
                throw new IllegalStateException("Couldn't open database of " + SandBoxConstants.SAND_B0X_DB_PATH);
            }
            ContentValues values = new ContentValues();
            values.put("deleted", 1);
            db.update(TABLE_NAME, values, "id=?", new String[]{String.valueOf(id)});
        } catch (Exception e) {
            Statistics.onThrowable(e);
        }
    }

    public boolean exists(String vId) {
        return queryByVideoId(vId) != null;
    }

    /**
     * Returns the row with this id, or null when there is none.
     */
    public BabyVideo queryById(long id) {
        BabyVideo item = null;
        Cursor cursor = null;
        try {
            cursor = mSQLOpenHelper.getReadSQLDB().rawQuery("select * from " + TABLE_NAME + " where id=?", new String[]{String.valueOf(id)});
            if (cursor.moveToFirst()) {
                item = cursorToBabyVideo(cursor);
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return item;
    }

    public BabyVideo queryByVideoId(String vId) {
        BabyVideo item = null;
        Cursor cursor = null;
        try {
            cursor = mSQLOpenHelper.getReadSQLDB().rawQuery("select * from " + TABLE_NAME + " where vId=?", new String[]{vId});
            if (cursor.moveToFirst()) {
                item = cursorToBabyVideo(cursor);
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return item;
    }

    /**
     * Lists a baby's videos whose exifTime lies between start and end, newest first. Both ends are
     * inclusive, so for start 100 and end 200, rows timed exactly 100 or 200 both match.
     */
    public List<BabyVideo> queryByCreateTime(String babyId, long start, long end) {
        List<BabyVideo> items = new ArrayList<BabyVideo>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mSQLOpenHelper.getReadSQLDB();
            if(db == null) {
                throw new IllegalStateException("Couldn't open database of " + SandBoxConstants.SAND_B0X_DB_PATH);
            }
            cursor = db.rawQuery("select * from " + TABLE_NAME + " WHERE LOWER(" + FIELD_BABY_ID + ")=LOWER(?)"
                            + " and (" + FIELD_EXIF_TIME + ">=? and " + FIELD_EXIF_TIME + "<=?)" +
                            " order by " + FIELD_EXIF_TIME + " desc",
                    new String[] {
                            babyId, String.valueOf(start), String.valueOf(end)});
            while (cursor.moveToNext()) {
                BabyVideo item = cursorToBabyVideo(cursor);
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
     * Lists the baby's videos whose vId is still null, newest exifTime first; soft-deleted rows
     * are not filtered out here.
     */
    public List<BabyVideo> queryByEmptyVid(String babyId) {
        List<BabyVideo> items = new ArrayList<BabyVideo>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mSQLOpenHelper.getReadSQLDB();
            if(db == null) {
                throw new IllegalStateException("Couldn't open database of " + SandBoxConstants.SAND_B0X_DB_PATH);
            }
            cursor = db.rawQuery("select * from " + TABLE_NAME + " WHERE LOWER(" + FIELD_BABY_ID + ")=LOWER(?)" +
                            " and vId is null order by " + FIELD_EXIF_TIME + " desc",
                    new String[] {babyId});
            while (cursor.moveToNext()) {
                BabyVideo item = cursorToBabyVideo(cursor);
                items.add(item);
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return items;
    }

    public List<BabyVideo> queryByIdList(List<Integer> idList) {
        List<BabyVideo> items = new ArrayList<BabyVideo>();
        Cursor cursor = null;
        try {
            // The ids are joined into the SQL text, so [3, 7] becomes "id in (3,7)". Rows come
            // back in database order, not list order, and a null list throws before any query
            // runs.
            String ids = TextUtils.join(",", idList.toArray());
            cursor = mSQLOpenHelper.getReadSQLDB().rawQuery("select * from " + TABLE_NAME + " WHERE id in (" + ids + ")", null);
            while (cursor.moveToNext()) {
                BabyVideo item = cursorToBabyVideo(cursor);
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
     * Lists rows marked by softDeleteById, across all babies.
     */
    public List<BabyVideo> queryByDeleted() {
        List<BabyVideo> items = new ArrayList<BabyVideo>();
        Cursor cursor = null;
        try {
            cursor = mSQLOpenHelper.getReadSQLDB().rawQuery("select * from " + TABLE_NAME + " WHERE deleted=1", null);
            while (cursor.moveToNext()) {
                BabyVideo item = cursorToBabyVideo(cursor);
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
     * Lists rows for all babies whose isDirty is 1, as set by updateDescription or updateIsDirty.
     */
    public List<BabyVideo> queryByIsDirty() {
        List<BabyVideo> items = new ArrayList<BabyVideo>();
        Cursor cursor = null;
        try {
            cursor = mSQLOpenHelper.getReadSQLDB().rawQuery("select * from " + TABLE_NAME + " WHERE " + FIELD_IS_DIRTY + "=1", null);
            while (cursor.moveToNext()) {
                BabyVideo item = cursorToBabyVideo(cursor);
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
     * Counts the baby's rows that have no vId and are not soft-deleted. count(*) always yields one
     * row, so the 0 default holds only if the cursor cannot move to it.
     */
    public int queryCountToUpload(String babyId) {
        int count = 0;
        Cursor cursor = null;
        try {
            cursor = mSQLOpenHelper.getReadSQLDB().rawQuery("select count(*) from " + TABLE_NAME + " WHERE LOWER(" + FIELD_BABY_ID + ")=LOWER(?)"
                            + " AND vId is null AND deleted=0", new String[] {
                            babyId});
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return count;
    }


    /**
     * Leaves out id, isDirty, description and deleted, so an insert does not set those columns.
     */
    private ContentValues babyVideoToValues(BabyVideo item) {
        ContentValues values = new ContentValues();
        values.put("vId", item.vId);
        values.put(FIELD_EXIF_TIME, item.exifTime);
        values.put(FIELD_WIDTH, item.getWidth());
        values.put(FIELD_HEIGHT, item.getHeight());
        values.put(FIELD_DURATION, item.duration);
        values.put("etag", item.etag);
        values.put(FIELD_OPEN_URL, item.openUrl);
        values.put(FIELD_URL, item.url);
        values.put(FIELD_BABY_ID, item.babyId);
        values.put(FIELD_USER_ID, item.userId);
        values.put("createTime", item.createTime);
        values.put("cover", item.cover);
        values.put("savePath", item.savePath);
        values.put(FIELD_ROLE_NAME, item.roleName);
        return values;
    }

    /**
     * Maps a row by column name. It also reads isDirty and the description, which
     * babyVideoToValues never writes.
     */
    private BabyVideo cursorToBabyVideo(Cursor cursor) {
        BabyVideo item = new BabyVideo();
        item.id = cursor.getInt(cursor.getColumnIndex("id"));
        item.vId = cursor.getString(cursor.getColumnIndex("vId"));
        item.exifTime = cursor.getLong(cursor.getColumnIndex(FIELD_EXIF_TIME));
        item.setWidth(cursor.getInt(cursor.getColumnIndex(FIELD_WIDTH)));
        item.setHeight(cursor.getInt(cursor.getColumnIndex(FIELD_HEIGHT)));
        item.duration = cursor.getInt(cursor.getColumnIndex(FIELD_DURATION));
        item.etag = cursor.getString(cursor.getColumnIndex("etag"));
        item.babyId = cursor.getString(cursor.getColumnIndex(FIELD_BABY_ID));
        item.userId = cursor.getString(cursor.getColumnIndex(FIELD_USER_ID));
        item.createTime = cursor.getLong(cursor.getColumnIndex("createTime"));
        item.openUrl = cursor.getString(cursor.getColumnIndex(FIELD_OPEN_URL));
        item.url = cursor.getString(cursor.getColumnIndex(FIELD_URL));
        item.cover = cursor.getString(cursor.getColumnIndex("cover"));
        item.savePath = cursor.getString(cursor.getColumnIndex("savePath"));
        item.roleName = cursor.getString(cursor.getColumnIndex(FIELD_ROLE_NAME));
        item.isDirty = cursor.getInt(cursor.getColumnIndex(FIELD_IS_DIRTY));
        try {
            // The description column holds the Gson JSON written by updateDescription. A null
            // column gives a null desc, and malformed JSON is reported through Statistics while
            // desc stays unset.
            item.desc = new Gson().fromJson(cursor.getString(cursor.getColumnIndex(FIELD_DESCRIPTION)), BabyDescription.class);
        } catch (JsonSyntaxException e) {
            Statistics.onThrowable(e);
        }
        return item;
    }
}
