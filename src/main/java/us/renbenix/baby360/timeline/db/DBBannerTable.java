/*
 * Stores and reads banner records for a baby in the banner table of a sandbox SQLite database,
 * reached through a SandBoxSql helper that supplies writable and readable database handles.
 * Inserts turn a BabyBanner into column values, and queries turn each cursor row back into a
 * BabyBanner through one shared mapper, so the column names in insert and in the mapper must stay
 * in step. Cursors are closed in finally blocks, so a failed read still releases them.
 */
package us.renbenix.baby360.timeline.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renbenix.camera360.save.sandbox.SandBoxConstants;
import com.renbenix.camera360.save.sandbox.SandBoxSql;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.baby360.timeline.model.BabyBanner;

public class DBBannerTable {
    /**
     * Helper that hands out database handles; every method here asks it for a handle on each call.
     */
    private SandBoxSql mSQLOpenHelper;
    private static final String TABLE_NAME = "banner";

    public DBBannerTable(SandBoxSql sqlOpenHelper) {
        mSQLOpenHelper = sqlOpenHelper;
    }

    /**
     * 插入
     *
     * @return -1 失败
     */
    public long insert(BabyBanner item) {
        // A null item raises an unchecked exception instead of returning -1, so -1 only reports a
        // failed database insert.
        if (item == null) {
            throw new RuntimeException("Baby360 SandBox insert database with null project");
        }
        // The id column is not put, so the table supplies it; cursorToBabyBanner later reads it
        // back into id.
        ContentValues values = new ContentValues();
        values.put("bannerId", item.bannerId);
        values.put("onlineTime", item.onlineTime);
        values.put("width", item.width);
        values.put("height", item.height);
        values.put("etag", item.etag);
        values.put("openUrl", item.openUrl);
        values.put("babyId", item.babyId);
        values.put("createTime", item.createTime);
        return mSQLOpenHelper.getWriteSQLDB().insert(TABLE_NAME, null, values);
    }

    public void deleteByBannerId(String photoId) {
        // Looks the row up first and deletes only when one matches, so an unknown bannerId costs
        // one read and no write.
        BabyBanner babyPhoto = queryByBannerId(photoId);
        if (babyPhoto != null) {
            mSQLOpenHelper.getWriteSQLDB().delete(TABLE_NAME, "bannerId=?", new String[]{photoId});
        }
    }

    public void deleteByBabyId(String babyId) {
        // Removes every banner of the baby in one statement; the babyId match here is exact,
        // unlike the case-insensitive match in queryByCreateTime.
        mSQLOpenHelper.getWriteSQLDB().delete(TABLE_NAME, "babyId=?", new String[]{babyId});
    }

    public boolean exists(String bannerId) {
        return queryByBannerId(bannerId) != null;
    }

    public BabyBanner queryByBannerId(String bannerId) {
        BabyBanner babyPhoto = null;
        Cursor c = null;
        try {
            SQLiteDatabase sqLiteDatabase = mSQLOpenHelper.getReadSQLDB();
            c = sqLiteDatabase.rawQuery("select * from " + TABLE_NAME + " where bannerId=?", new String[]{bannerId});
            // Only the first matching row is used; any further rows with the same bannerId are
            // ignored.
            if (c.moveToFirst()) {
                babyPhoto = cursorToBabyBanner(c);
            }
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return babyPhoto;
    }

    public List<BabyBanner> queryByCreateTime(String babyId, long start, long end) {
        List<BabyBanner> list = new ArrayList<BabyBanner>();
        Cursor c = null;
        try {
            SQLiteDatabase sqLiteDatabase = mSQLOpenHelper.getReadSQLDB();
            if (sqLiteDatabase == null) {
                throw new IllegalStateException("Couldn't open database of " + SandBoxConstants.SAND_B0X_DB_PATH);
            }
            // Both time bounds are inclusive and results come newest first: with start 100 and end
            // 200, rows with onlineTime 100, 150 and 200 come back in the order 200, 150, 100.
            c = sqLiteDatabase.rawQuery("select * from " + TABLE_NAME + " WHERE LOWER(babyId)=LOWER(?) and (onlineTime>=? and onlineTime<=?) order by onlineTime desc",
                    new String[]{babyId, String.valueOf(start), String.valueOf(end)});
            while (c.moveToNext()) {
                BabyBanner project = cursorToBabyBanner(c);
                list.add(project);
            }
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return list;
    }

    /**
     * Reads each column by name from the current row, so the cursor must already be positioned on
     * a row of this table.
     */
    private BabyBanner cursorToBabyBanner(Cursor c) {
        BabyBanner babyPhoto = new BabyBanner();
        babyPhoto.id = c.getInt(c.getColumnIndex("id"));
        babyPhoto.bannerId = c.getString(c.getColumnIndex("bannerId"));
        babyPhoto.onlineTime = c.getLong(c.getColumnIndex("onlineTime"));
        babyPhoto.width = c.getInt(c.getColumnIndex("width"));
        babyPhoto.height = c.getInt(c.getColumnIndex("height"));
        babyPhoto.etag = c.getString(c.getColumnIndex("etag"));
        babyPhoto.babyId = c.getString(c.getColumnIndex("babyId"));
        babyPhoto.createTime = c.getLong(c.getColumnIndex("createTime"));
        babyPhoto.openUrl = c.getString(c.getColumnIndex("openUrl"));
        return babyPhoto;
    }
}
