package com.renbenix.camera360.gallery.data.model;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.renbenix.camera360.save.sandbox.SandBoxSql;

/**
 * The provider of C360Photo: the rows of the sandbox database's table "photoproject". A query
 * takes the parameter "limit" ("offset,count"); changes are notified on the content URI.
 */
public class C360PhotoProvider extends ContentProvider {

    private static final String TABLE = "photoproject";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        Cursor cursor = db().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder,
                uri.getQueryParameter("limit"));
        cursor.setNotificationUri(getContext().getContentResolver(), C360Photo.CONTENT_URI);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return changed(db().update(TABLE, values, selection, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return changed(db().delete(TABLE, selection, selectionArgs));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("photos are added to the sandbox database");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private int changed(int rows) {
        if (rows > 0) {
            getContext().getContentResolver().notifyChange(C360Photo.CONTENT_URI, null);
        }
        return rows;
    }

    /**
     * The sandbox database, opened on first use (SandBoxSql may be reset, as after a reinstall).
     */
    private static SQLiteDatabase db() {
        try {
            return SandBoxSql.getInstance().getWriteSQLDB();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
