/*
 * Serves the feedback messages as a content provider over one SQLite table: query, insert, bulk
 * insert, update and delete all use that table whatever the uri's path, and each write then
 * notifies observers of the uri it was given. Cursors from query register on their uri, so a write
 * on the same uri makes them reload.
 */
package us.renbenix.baby360.feedback;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Stores the feedback conversation for authority {@link Camera360FeedbackDatabaseField#AUTHORITY}.
 * Every uri under it maps to the "feedback" table of {@link Camera360FeedbackDataseHelper}.
 */
public class Camera360FeedbackProvider extends ContentProvider {
    private static final String TABLE = "feedback";

    private Camera360FeedbackDataseHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new Camera360FeedbackDataseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = mHelper.getReadableDatabase();
        // The uri does not narrow the rows; only the caller's selection and sort order apply.
        Cursor cursor = db.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
        // Without this registration the notifyChange calls of the write methods would not reach
        // this cursor.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd." + Camera360FeedbackDatabaseField.AUTHORITY + "." + TABLE;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mHelper.getWritableDatabase().insert(TABLE, null, values);
        // SQLiteDatabase.insert returns -1 when the row fails; that case returns null and sends no
        // notification.
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        // A new row id of 7 on uri u gives u/7.
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        int count = 0;
        // The rows go in under one transaction; a row that fails is skipped and not counted, so
        // three values with one failing return 2.
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                if (db.insert(TABLE, null, value) >= 0) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Observers are notified even when no row was inserted.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = mHelper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
        // Notifies even when count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mHelper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
