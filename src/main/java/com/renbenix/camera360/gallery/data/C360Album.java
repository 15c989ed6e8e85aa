/*
 * Serves the photos taken in the app as one leaf album, reading C360Photo rows through the content
 * resolver, newest first by tokenMillis, and turning each row into a C360Image. Every read passes
 * the same where clause, so paging, counting, slot selection and the missing-file scan all see the
 * same rows in the same order. The count is cached until the clause changes or reload() finds the
 * ChangeNotifier dirty, and both also give the set a new data version. Deletes go photo by photo
 * through C360Image.delete, report progress to the sync listener and stop on MediaObject's cancel
 * flag.
 */
package com.renbenix.camera360.gallery.data;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.renbenix.album.common.PGLog;
import com.renbenix.album.utils.PGAlbumUtils;
import com.renbenix.camera360.gallery.data.model.C360Photo;
import com.renbenix.camera360.gallery.ui.layout.BaseSlotLayout;

import java.io.File;
import java.util.ArrayList;

import us.renbenix.baby360.Baby360Application;

/**
 * The photos taken in the app (C360Photo rows), newest first. A where clause set with
 * setC360PicWhereClause narrows it, e.g. to "id in(3,7)".
 */
public class C360Album extends MediaSet {

    private static final String TAG = "C360Album";
    /**
     * Marks the cached count as unknown; a count(*) result is never negative, so it cannot clash
     * with a real count.
     */
    private static final int INVALID_COUNT = -1;
    private static final String[] COUNT_PROJECTION = { "count(*)" };
    /**
     * Paging and slot selection both use this order, which is what lets slot i match row i.
     */
    private static final String ORDER_CLAUSE = "tokenMillis DESC";

    private final Baby360Application mApplication;
    private final ContentResolver mResolver;
    private final ChangeNotifier mNotifier;
    private String mWhereClause;
    private int mCachedCount = INVALID_COUNT;

    public C360Album(Baby360Application application, Path path) {
        super(path, nextVersionNumber());
        mApplication = application;
        mResolver = application.getContentResolver();
        // The notifier starts dirty, so the first reload() gives the set a new version and clears
        // the cached count.
        mNotifier = new ChangeNotifier(this, C360Photo.CONTENT_URI, application);
    }

    /**
     * The items shown change with the clause, so the set gets a new version.
     */
    public synchronized void setC360PicWhereClause(String where) {
        mWhereClause = where;
        // Clearing the cache makes the next getMediaItemCount() query again with the new clause.
        mCachedCount = INVALID_COUNT;
        mDataVersion = nextVersionNumber();
    }

    @Override
    public Uri getContentUri() {
        return C360Photo.CONTENT_URI;
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        PGAlbumUtils.assertNotInRenderThread();
        // The page goes to the provider as a limit parameter "start,count"; for example, start 40
        // and count 20 give "40,20".
        Uri uri = C360Photo.CONTENT_URI.buildUpon()
                .appendQueryParameter("limit", start + "," + count).build();
        ArrayList<MediaItem> items = new ArrayList<MediaItem>();
        Cursor cursor = mResolver.query(uri, C360Image.PROJECTION, mWhereClause, null, ORDER_CLAUSE);
        // A failed query gives an empty page rather than null.
        if (cursor == null) {
            PGLog.w(TAG, "query fail: " + uri);
            return items;
        }
        try {
            while (cursor.moveToNext()) {
                items.add(new C360Image(mApplication, newItemPath(cursor), cursor));
            }
        } finally {
            cursor.close();
        }
        return items;
    }

    private static Path newItemPath(Cursor cursor) {
        // Columns 2, 1 and 0 are effectPhotoSavePath, tokenMillis and id in C360Image.PROJECTION,
        // the projection every query here uses.
        return new Path(DataManager.MEDIA_TYPE_C360_IMAGE, cursor.getString(2), cursor.getLong(1),
                String.valueOf(cursor.getInt(0)));
    }

    @Override
    public synchronized int getMediaItemCount() {
        // Only the first call after the cache is cleared runs a query; reload() and
        // setC360PicWhereClause lock the same object, so neither can clear the cache while it is
        // being filled.
        if (mCachedCount == INVALID_COUNT) {
            Cursor cursor = mResolver.query(C360Photo.CONTENT_URI, COUNT_PROJECTION, mWhereClause, null, null);
            if (cursor == null) {
                PGLog.w(TAG, "query fail");
                // Nothing is cached on failure, so the next call queries again.
                return 0;
            }
            try {
                // A cursor with no row counts as 0.
                mCachedCount = cursor.moveToNext() ? cursor.getInt(0) : 0;
            } finally {
                cursor.close();
            }
        }
        return mCachedCount;
    }

    @Override
    public String getName() {
        return DataManager.MEDIA_PATH_ID_C360;
    }

    @Override
    public synchronized long reload() {
        // isDirty() clears the flag, so one change moves the version only once; later calls return
        // the same version until the next change.
        if (mNotifier.isDirty()) {
            mDataVersion = nextVersionNumber();
            mCachedCount = INVALID_COUNT;
        }
        return mDataVersion;
    }

    @Override
    public boolean isLeafAlbum() {
        return true;
    }

    @Override
    public ArrayList<Path> getMediaItem(ArrayList<BaseSlotLayout.SlotPos> slotPos, int checkedCount) {
        ArrayList<Path> paths = new ArrayList<Path>();
        PGAlbumUtils.assertNotInRenderThread();
        // All matching rows are read, with no limit, because slot indexes count from the first
        // row.
        Cursor cursor = mResolver.query(C360Photo.CONTENT_URI, C360Image.PROJECTION, mWhereClause, null,
                ORDER_CLAUSE);
        if (cursor == null) {
            return paths;
        }
        try {
            // Slot i is row i; slots past the last row are ignored.
            int index = 0;
            while (index < slotPos.size() && cursor.moveToNext()) {
                if (slotPos.get(index).isChecked) {
                    paths.add(newItemPath(cursor));
                }
                index++;
            }
        } finally {
            cursor.close();
        }
        return paths;
    }

    @Override
    public ArrayList<Path> getMediaItemNeedSync() {
        ArrayList<Path> paths = new ArrayList<Path>();
        PGAlbumUtils.assertNotInRenderThread();
        Cursor cursor = mResolver.query(C360Photo.CONTENT_URI, C360Image.PROJECTION, mWhereClause, null,
                ORDER_CLAUSE);
        if (cursor == null) {
            return paths;
        }
        try {
            while (cursor.moveToNext()) {
                String file = cursor.getString(2);
                // A row with no save path counts as missing too, as does one whose file is gone
                // from storage.
                if (file == null || !new File(file).exists()) {
                    paths.add(newItemPath(cursor));
                }
            }
        } finally {
            cursor.close();
        }
        return paths;
    }

    /**
     * Deletes each photo (files and rows) in turn, telling the listener after each one, and stops
     * after the current photo when the delete was cancelled. The result is always false.
     */
    @Override
    public boolean deleteBatch(Path[] paths, boolean isFromUser) {
        int deleted = 0;
        for (Path path : paths) {
            // The new C360Image rereads its row by the path's image id before deleting.
            new C360Image(mApplication, path).delete(isFromUser);
            deleted++;
            mListener.onDelete(deleted);
            // The check comes after the listener call, so the photo just deleted is always
            // reported; a cancel during the third photo gives onDelete 1, 2 and 3, then stops.
            if (isDeleteCancel()) {
                break;
            }
        }
        // Clearing the flag lets the next batch start uncancelled; a cancel that lands after the
        // last photo still reports onDeleteCancel.
        if (isDeleteCancel()) {
            mListener.onDeleteCancel();
            resetCancelDelete();
        }
        return false;
    }

    /**
     * Drops the rows of a photo file that was deleted outside the app; path is the file's name
     * (or its path below the watched folder).
     */
    @Override
    public boolean deleteByPath(String path) {
        if (path == null) {
            return false;
        }
        // The pattern matches any save path ending in "/" plus path; for example, "a.jpg" matches
        // "dir/a.jpg". A true result means at least one row went.
        int rows = mResolver.delete(C360Photo.CONTENT_URI, "effectPhotoSavePath like ?",
                new String[] { "%/" + path });
        return rows > 0;
    }
}
