/*
 * Wraps one media store picture row as a LocalMediaItem, built either from a cursor already on a
 * PROJECTION row or by querying the row by its id. loadFromCursor fills the id, file, date taken,
 * MIME type, orientation and size by fixed column positions, so the index constants must stay in
 * step with PROJECTION's order. Thumbnails and region decoding come from LocalMediaItem and work
 * on the filePath read here.
 */
package com.renbenix.camera360.gallery.data;

import android.database.Cursor;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;

import us.renbenix.baby360.Baby360Application;

/**
 * A picture of the device's media store (MediaStore.Images), read from a row of PROJECTION.
 */
public class Image extends LocalMediaItem {

    /**
     * Callers read columns 0 (_id), 5 (datetaken) and 8 (_data) by position.
     */
    public static final String[] PROJECTION = {
            ImageColumns._ID,           // 0
            ImageColumns.TITLE,         // 1
            ImageColumns.MIME_TYPE,     // 2
            ImageColumns.LATITUDE,      // 3
            ImageColumns.LONGITUDE,     // 4
            ImageColumns.DATE_TAKEN,    // 5
            ImageColumns.DATE_ADDED,    // 6
            ImageColumns.DATE_MODIFIED, // 7
            ImageColumns.DATA,          // 8
            ImageColumns.ORIENTATION,   // 9
            ImageColumns.BUCKET_ID,     // 10
            ImageColumns.SIZE,          // 11
            ImageColumns.WIDTH,         // 12
            ImageColumns.HEIGHT         // 13
    };

    /**
     * Each index is the column's position in PROJECTION; reordering PROJECTION means changing
     * these to match.
     */
    private static final int INDEX_ID = 0;
    private static final int INDEX_MIME_TYPE = 2;
    private static final int INDEX_DATE_TAKEN = 5;
    private static final int INDEX_DATA = 8;
    private static final int INDEX_ORIENTATION = 9;
    private static final int INDEX_WIDTH = 12;
    private static final int INDEX_HEIGHT = 13;

    /**
     * JPEG stays the type when the row's mime_type is null.
     */
    private String mMimeType = MIME_TYPE_JPEG;
    /**
     * The store's orientation in degrees, given out through getRotation().
     */
    private int mRotation;
    private int mWidth;
    private int mHeight;

    /**
     * The cursor must already sit on the row; it is only read, never moved or closed.
     */
    public Image(Baby360Application application, Path path, Cursor cursor) {
        super(path, nextVersionNumber());
        loadFromCursor(cursor);
    }

    /**
     * Reads the media store row whose _id is the path's image id; without one, the item has only
     * the path's file and time.
     */
    public Image(Baby360Application application, Path path) {
        super(path, nextVersionNumber());
        // These are set before the query, so they stand when there is no id, the query fails or no
        // row matches; a found row overwrites them.
        filePath = path.getPathId();
        dateTakenInMs = path.getTokenMills();
        if (path.getImageId() == null) {
            return;
        }
        loadRow(application, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                ImageColumns._ID + " = ?", path.getImageId());
    }

    @Override
    protected void loadFromCursor(Cursor cursor) {
        id = cursor.getInt(INDEX_ID);
        dateTakenInMs = cursor.getLong(INDEX_DATE_TAKEN);
        filePath = cursor.getString(INDEX_DATA);
        String mimeType = cursor.getString(INDEX_MIME_TYPE);
        if (mimeType != null) {
            mMimeType = mimeType;
        }
        mRotation = cursor.getInt(INDEX_ORIENTATION);
        mWidth = cursor.getInt(INDEX_WIDTH);
        mHeight = cursor.getInt(INDEX_HEIGHT);
    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    @Override
    public int getRotation() {
        return mRotation;
    }

    @Override
    public String getMimeType() {
        return mMimeType;
    }

    @Override
    public boolean isVideo() {
        return false;
    }

    @Override
    public boolean IsPhotoWitchSound() {
        // A store picture never reports a recording, unlike C360Image, which checks its sandbox
        // folder.
        return false;
    }
}
