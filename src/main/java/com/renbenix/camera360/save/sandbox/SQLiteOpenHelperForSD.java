package com.renbenix.camera360.save.sandbox;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.File;

/**
 * Like SQLiteOpenHelper, for a database file at a full path (on external storage) instead of the
 * app's database directory: the file and its folders are made on first open, onCreate runs for a
 * new file and onUpgrade when the file's version is older, both in one transaction.
 */
public abstract class SQLiteOpenHelperForSD {

    private final String mPath;
    private final SQLiteDatabase.CursorFactory mFactory;
    private final int mNewVersion;

    private SQLiteDatabase mDatabase;
    private boolean mIsInitializing;

    public SQLiteOpenHelperForSD(String path, SQLiteDatabase.CursorFactory factory, int version) {
        mPath = path;
        mFactory = factory;
        mNewVersion = version;
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /**
     * The database opened for reading and writing; the same instance until it is closed.
     */
    public synchronized SQLiteDatabase getWritableDatabase() {
        if (mDatabase != null && mDatabase.isOpen() && !mDatabase.isReadOnly()) {
            return mDatabase;
        }
        if (mIsInitializing) {
            throw new IllegalStateException("getWritableDatabase called recursively");
        }
        mIsInitializing = true;
        SQLiteDatabase db = null;
        try {
            File parent = new File(mPath).getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            db = SQLiteDatabase.openOrCreateDatabase(mPath, mFactory);
            int version = db.getVersion();
            if (version != mNewVersion) {
                if (version > mNewVersion) {
                    throw new SQLiteException("Can't downgrade database from version " + version
                            + " to " + mNewVersion + ": " + mPath);
                }
                db.beginTransaction();
                try {
                    if (version == 0) {
                        onCreate(db);
                    } else {
                        onUpgrade(db, version, mNewVersion);
                    }
                    db.setVersion(mNewVersion);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
            if (mDatabase != null && mDatabase != db) {
                mDatabase.close();
            }
            mDatabase = db;
            return db;
        } catch (RuntimeException e) {
            if (db != null && db != mDatabase) {
                db.close();
            }
            throw e;
        } finally {
            mIsInitializing = false;
        }
    }

    /**
     * The writable database; when it can't be opened for writing, the file opened read-only.
     */
    public synchronized SQLiteDatabase getReadableDatabase() {
        if (mDatabase != null && mDatabase.isOpen()) {
            return mDatabase;
        }
        try {
            return getWritableDatabase();
        } catch (SQLiteException e) {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(mPath, mFactory, SQLiteDatabase.OPEN_READONLY);
            int version = db.getVersion();
            if (version != mNewVersion) {
                db.close();
                throw new SQLiteException("Can't upgrade read-only database from version "
                        + version + " to " + mNewVersion + ": " + mPath);
            }
            mDatabase = db;
            return db;
        }
    }
}
