/*
 * Creates the SQLite schema for camera plugin records. When the framework opens a database file
 * that does not exist yet, onCreate runs the single CREATE TABLE for camera_mode. onUpgrade only
 * logs the version change and alters nothing.
 */
package com.renbenix.camera360.camera.model.plugin;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renbenix.lib.log.GLogger;

public class CameraPluginDatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = CameraPluginDatabaseHelper.class.getSimpleName();
    public static final String DB_NAME = "camera.db";
    public static final int VERSION = 1;
    /**
     * id is assigned by SQLite through AUTOINCREMENT; the flag-like columns idx, installation and
     * isNew are plain INTEGER, so values are stored as numbers.
     */
    private static final String CREATE_CAMERA_MODE_TABLE_SQL =
            "CREATE TABLE camera_mode(\n" +
                    "    id INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                    "    key TEXT,\n" +
                    "    name TEXT,\n" +
                    "    description TEXT,\n" +
                    "    version INTEGER,\n" +
                    "    requirementStr TEXT,\n" +
                    "    icon TEXT,\n" +
                    "    idx INTEGER,\n" +
                    "    installation INTEGER,\n" +
                    "    installTime Text,\n" +
                    "    isNew INTEGER,\n" +
                    "    resInt1 INTEGER,\n" +
                    "    resInt2 INTEGER,\n" +
                    "    resText1 TEXT,\n" +
                    "    resText2 TEXT\n" +
                    ")";

    /**
     * The file name and version come from the caller rather than DB_NAME and VERSION, and the
     * version passed decides whether onCreate or onUpgrade runs.
     */
    public CameraPluginDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        GLogger.i(TAG, "Create database camera with tables: camera_mode");
        db.execSQL(CREATE_CAMERA_MODE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Existing databases keep whatever schema they were created with, because no statement is
        // executed here when the version rises.
        GLogger.i(TAG, "Upgrade database from " + oldVersion + " to " + newVersion);
    }
}
