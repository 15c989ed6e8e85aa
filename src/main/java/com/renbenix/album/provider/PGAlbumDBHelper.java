/*
 * Opens one process-wide SQLite database for the album at a fixed path on external storage and
 * defines its two tables. The provider gets the instance through getInstance. SQLiteOpenHelper
 * calls onCreate on first open and onUpgrade when the stored version is below DATABASE_VERSION. An
 * upgrade throws away all data: it drops every known table and view, recreates the current schema,
 * and deletes pgalbum.db files at the storage root.
 */
package com.renbenix.album.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.renbenix.album.common.PGLog;

import java.io.File;

public class PGAlbumDBHelper extends SQLiteOpenHelper
{
    private static final String EXTERNAL_SDCARD_DB_DIRECTORY = "/Camera360/TempData/.sandbox/";

    /**
     * Computed once, at class load, from the external storage root. Passing this absolute path as
     * the name makes SQLiteOpenHelper open that file instead of one in the app's database
     * directory.
     */
    public static final String EXTERNAL_SDCARD_DB_PATH = Environment.getExternalStorageDirectory().getPath() +
            EXTERNAL_SDCARD_DB_DIRECTORY + "cloudalbum.db";

    /**
     * The constructor passes EXTERNAL_SDCARD_DB_PATH, not this bare name.
     */
    static final String DATABASE_NAME = "cloudalbum.db";

    /**
     * Raising this runs onUpgrade on existing databases, which wipes both tables.
     */
    static final int DATABASE_VERSION = 2;

    private static PGAlbumDBHelper sInstance = null;

    private static final String TAG = PGAlbumDBHelper.class.getSimpleName();

    private PGAlbumDBHelper(Context context)
    {
        super(context, EXTERNAL_SDCARD_DB_PATH, null, DATABASE_VERSION);
        // SQLite does not make missing directories: the database would never open.
        new File(EXTERNAL_SDCARD_DB_PATH).getParentFile().mkdirs();
    }

    /**
     * Lazy singleton, synchronized so two concurrent first calls cannot build two helpers on the
     * same file. Later calls ignore their context argument and return the first instance.
     */
    protected static synchronized PGAlbumDBHelper getInstance(Context context)
    {
        if (sInstance != null)
            return sInstance;

        sInstance = new PGAlbumDBHelper(context);
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        createAlbumTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int currentVersion)
    {
        PGLog.w(TAG, "Upgrading database from version " +
                oldVersion + " to " +
                currentVersion + ".");

        // Dropping first matters because CREATE TABLE IF NOT EXISTS would otherwise keep an old
        // table with its old columns.
        dropAll(db);
        createAlbumTables(db);

        // Removing the pgalbum.db file and its journal is best effort; any exception is swallowed
        // so the upgrade itself still completes.
        try {
            File file = new File(Environment.getExternalStorageDirectory().getPath() + "/" + "pgalbum.db");
            if (file != null && file.exists()) {
                file.delete();
            }

            file = new File(Environment.getExternalStorageDirectory().getPath() + "/" + "pgalbum.db-journal");
            if (file != null && file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
        }
    }

    private void createAlbumTables(SQLiteDatabase db)
    {
        // Because photo_key is the primary key, a second row with the same key is rejected; the
        // provider's bulk insert relies on that to skip photos already stored.
        String photoDetSql = "CREATE TABLE IF NOT EXISTS photo_det " +
                "(" +
                "photo_key VARCHAR(60) PRIMARY KEY," +
                "photo_id VARCHAR(60)," +
                "width INTEGER DEFAULT 0," +
                "height INTEGER DEFAULT 0," +
                "hasAudio INTEGER," +
                "avgColor INTEGER DEFAULT -1," +
                "timestamp INTEGER DEFAULT 0," +
                "date INTEGER DEFAULT 0," +
                "week VARCHAR(5)," +
                "photo_data_bak TEXT," +
                "photo_crc32 VARCHAR(32)" + ");";
        db.execSQL(photoDetSql);

        // group_id is the primary key; the provider's bulk insert uses replace, so a duplicate
        // group_id overwrites the stored row.
        String photoGroupSql = "CREATE TABLE IF NOT EXISTS photo_group " +
                "(" +
                "group_id VARCHAR(60) PRIMARY KEY," +
                "group_name TEXT," +
                "begin_timestamp INTEGER DEFAULT 0," +
                "end_timestamp INTEGER DEFAULT 0," +
                "begin_date INTEGER DEFAULT 0," +
                "end_date INTEGER DEFAULT 0," +
                "group_photo_crc32s TEXT," +
                "group_data_bak TEXT," +
                "group_data_count INTEGER DEFAULT 0" + ");";

        db.execSQL(photoGroupSql);
    }

    private void dropAll(SQLiteDatabase db)
    {
        db.execSQL("DROP TABLE IF EXISTS photo_det;");
        db.execSQL("DROP TABLE IF EXISTS photo_group;");
        // Also drops photo_tag and the photo_data view, neither of which createAlbumTables
        // recreates.
        db.execSQL("DROP TABLE IF EXISTS photo_tag;");
        db.execSQL("DROP VIEW IF EXISTS photo_data;");
    }
}
