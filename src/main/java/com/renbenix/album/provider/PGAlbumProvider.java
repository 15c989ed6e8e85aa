/*
 * Exposes the album database through a ContentProvider with two URIs, routed by a static
 * UriMatcher to the photo_det or photo_group table. Each operation gets the shared helper's
 * writable database, runs one SQLite call, and notifies the table URI so cursors registered in
 * query can refresh. Errors are caught and printed rather than thrown, so callers see null or 0
 * instead of an exception. bulkInsert wraps all rows in one transaction and treats duplicates
 * differently per table: photos keep the stored row, groups replace it.
 */
package com.renbenix.album.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.renbenix.album.common.PGLog;

public class PGAlbumProvider extends ContentProvider
{
    /**
     * Holds the singleton helper, so every call on this provider works on the same database file.
     */
    private SQLiteOpenHelper mOpenHelper;

    private static final String TAG = PGAlbumProvider.class.getSimpleName();

    private static final int URI_PHOTO_INFO = 0;
    private static final int URI_PHOTO_GROUP = 1;
    protected static final String TABLE_PHOTO_INFO = "photo_det";
    protected static final String TABLE_PHOTO_GROUP = "photo_group";
    /**
     * No URI is registered for these two names; the helper drops both objects on upgrade and never
     * recreates them.
     */
    @Deprecated
    static final String TABLE_PHOTO_TAG = "photo_tag";
    @Deprecated
    static final String VIEW_PHOTO_DATA = "photo_data";
    /**
     * Anything not registered below matches NO_MATCH (-1). That includes a URI with an extra
     * segment, such as the .../photo_det/12 that insert returns.
     */
    private static final UriMatcher sURLMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);
    private static final String NO_DELETES_INSERTS_OR_UPDATES =
            "PGAlbumProvider does not support deletes, inserts, or updates for this URI.";

    /**
     * Only the bare table paths are registered, with no wildcard segment for single rows.
     */
    static
    {
        sURLMatcher.addURI(PGAlbum.AUTHORITY, TABLE_PHOTO_INFO, URI_PHOTO_INFO);
        sURLMatcher.addURI(PGAlbum.AUTHORITY, TABLE_PHOTO_GROUP, URI_PHOTO_GROUP);
    }

    @Override
    public boolean onCreate()
    {
        mOpenHelper = PGAlbumDBHelper.getInstance(getContext());
        // Returning true only reports that the provider loaded; the database file is opened later,
        // on the first getWritableDatabase call.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder)
    {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        Cursor ret = null;
        SQLiteDatabase db = null;
        int match = sURLMatcher.match(uri);
        PGLog.i(TAG, "Query uri=" + uri + ", match=" + String.valueOf(match));

        // Unlike the write methods there is no default case, so an unmatched URI still reaches the
        // query with no table set on the builder.
        switch (match)
        {
            case URI_PHOTO_INFO:
                qb.setTables(TABLE_PHOTO_INFO);
                break;
            case URI_PHOTO_GROUP:
                qb.setTables(TABLE_PHOTO_GROUP);
                break;
        }

        try
        {
            // A writable database is requested even for reads; its first use creates or upgrades
            // the file.
            db = mOpenHelper.getWritableDatabase();
            ret = qb.query(db, projection, selection,
                    selectionArgs, null, null, sortOrder);
            // The cursor watches the query URI. Writes notify the table's CONTENT_URI, so a query
            // made on that URI is refreshed by writes to that table.
            ret.setNotificationUri(getContext().getContentResolver(), uri);
        }
        catch (Exception e)
        {
            // Any error, including an external database that cannot be opened, is reported to the
            // caller as a null cursor.
            e.printStackTrace();
            ret = null;
        }

        return ret;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs)
    {
        SQLiteDatabase db = null;

        int count = 0;

        try
        {
            db = mOpenHelper.getWritableDatabase();

            // Any exception from here on, including the unsupported-URI case, is caught below and
            // the method returns 0.
            if (db == null)
            {
                throw new IllegalStateException("Couldn't open database for "
                        + uri);
            }

            final int match = sURLMatcher.match(uri);
            switch (match)
            {
                case URI_PHOTO_INFO:
                    count = db.update(TABLE_PHOTO_INFO, values, selection, selectionArgs);
                    break;
                case URI_PHOTO_GROUP:
                    count = db.update(TABLE_PHOTO_GROUP, values, selection, selectionArgs);
                    break;
                default:
                    throw new UnsupportedOperationException(
                            NO_DELETES_INSERTS_OR_UPDATES + uri);
            }

            // Observers hear nothing when the selection matched no rows.
            if (count > 0)
            {
                getContext().getContentResolver().notifyChange(uri, null);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return count;
    }

    @Override
    public String getType(Uri uri)
    {
        // No MIME type is reported for either URI.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        int count = 0;
        // notifyChange is never changed, so each matched delete notifies observers even when count
        // is 0.
        boolean notifyChange = true;
        SQLiteDatabase db = null;

        try
        {
            final int match = sURLMatcher.match(uri);
            PGLog.i(TAG, "insert uri=" + uri + ", match=" + String.valueOf(match));
            db = mOpenHelper.getWritableDatabase();

            if (db == null)
            {
                throw new IllegalStateException("Couldn't open database for "
                        + uri);
            }

            if (match == URI_PHOTO_INFO)
            {
                count = db.delete(TABLE_PHOTO_INFO, selection, selectionArgs);
                if (notifyChange)
                {
                    // For a matched URI this is the same table URI the client passed in.
                    getContext().getContentResolver().notifyChange(PGAlbum.PGPhotoInfo.CONTENT_URI, null);
                }
            }
            else if (match == URI_PHOTO_GROUP)
            {
                count = db.delete(TABLE_PHOTO_GROUP, selection, selectionArgs);
                if (notifyChange)
                {
                    getContext().getContentResolver().notifyChange(PGAlbum.PGPhotoGroup.CONTENT_URI, null);
                }
            }
            else
            {
                throw new UnsupportedOperationException(
                        NO_DELETES_INSERTS_OR_UPDATES + uri);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return count;
    }

    @Override
    public Uri insert(Uri uri, ContentValues value)
    {
        SQLiteDatabase db = null;
        long row = -1;
        Uri ret = null;
        boolean notifyChange = true;

        try
        {
            final int match = sURLMatcher.match(uri);
            PGLog.i(TAG, "insert uri=" + uri + ", match=" + String.valueOf(match));
            db = mOpenHelper.getWritableDatabase();

            if (db == null)
            {
                throw new IllegalStateException("Couldn't open database for "
                        + uri);
            }

            if (match == URI_PHOTO_INFO)
            {
                row = db.insert(TABLE_PHOTO_INFO, null, value);
                if (row == -1)
                {
                    // Returning here skips the notification, so observers do not refresh after a
                    // rejected insert.
                    return null;
                }
                if (notifyChange)
                {
                    getContext().getContentResolver().notifyChange(PGAlbum.PGPhotoInfo.CONTENT_URI, null);
                }

                ret = Uri.parse(uri + "/" + row);
            }
            else if (match == URI_PHOTO_GROUP)
            {
                row = db.insert(TABLE_PHOTO_GROUP, null, value);
                if (row == -1)
                {
                    return null;
                }
                if (notifyChange)
                {
                    getContext().getContentResolver().notifyChange(PGAlbum.PGPhotoGroup.CONTENT_URI, null);
                }

                ret = Uri.parse(uri + "/" + row);
            }
            else
            {
                throw new UnsupportedOperationException(
                        NO_DELETES_INSERTS_OR_UPDATES + uri);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return ret;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values)
    {
        int numInserted = 0;
        SQLiteDatabase db = null;

        try
        {
            db = mOpenHelper.getWritableDatabase();
            if (db == null)
            {
                throw new IllegalStateException("Couldn't open database for "
                        + uri);
            }

            boolean notifyChange = true;
            int match = sURLMatcher.match(uri);
            // One transaction means one commit for the whole batch. Each row's own exception is
            // caught inside the loop, so a bad row cannot abort the others.
            db.beginTransaction();

            try
            {
                for (int i = 0, len = values.length; i < len; ++i)
                {
                    ContentValues value = values[i];

                    try
                    {
                        // A null entry is skipped and not counted.
                        if (value != null)
                        {
                            if (match == URI_PHOTO_INFO)
                            {
                                // CONFLICT_IGNORE leaves a stored photo with the same photo_key
                                // untouched and yields -1, so only new photos are counted. For
                                // example, 5 values whose keys include 2 already stored give 3.
                                if (db.insertWithOnConflict(TABLE_PHOTO_INFO, null,
                                        values[i], SQLiteDatabase.CONFLICT_IGNORE) != -1)
                                {
                                    numInserted++;
                                }
                                // Each photo row's ContentValues is emptied after the attempt, so
                                // the caller's array no longer holds the batch once this returns.
                                values[i].clear();
                            }
                            else if (match == URI_PHOTO_GROUP)
                            {
                                // replace deletes any row with the same group_id and inserts the
                                // new one, so every successful row counts, whether it is new or
                                // not.
                                if (db.replace(TABLE_PHOTO_GROUP, null, values[i]) != -1)
                                {
                                    numInserted++;
                                }
                            }
                            else
                            {
                                // Thrown per row and swallowed by the inner catch. An unmatched
                                // URI therefore inserts nothing and returns 0, yet still commits
                                // an empty transaction and sends a notification.
                                throw new UnsupportedOperationException(
                                        NO_DELETES_INSERTS_OR_UPDATES + uri);
                            }
                        }
                    }
                    catch (Exception ignored)
                    {
                    }
                }

                db.setTransactionSuccessful();
            }
            finally
            {
                // The batch is committed only if setTransactionSuccessful ran. An exception
                // escaping the loop, such as a null array, rolls the whole batch back.
                db.endTransaction();
            }

            // Logs how many values were passed in, not numInserted.
            PGLog.i(TAG, "bulkInsert count:" + values.length + " uri:" + uri.toString());

            if (notifyChange)
            {
                getContext().getContentResolver().notifyChange(uri, null);
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }

        // Counts only rows actually written, which can be fewer than values.length.
        return numInserted;
    }
}
