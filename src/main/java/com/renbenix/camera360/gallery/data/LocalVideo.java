/*
 * Wraps one media store video row as a LocalMediaItem, built either from a cursor on a PROJECTION
 * row or by querying MediaStore.Video by id. Fields come from fixed column positions, and the
 * duration is turned from milliseconds into whole seconds. Thumbnails come from a frame the
 * platform extracts from the file. The frame is then cropped or scaled with LocalMediaItem's
 * helpers to the size getTargetSize gives for the type.
 */
package com.renbenix.camera360.gallery.data;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.provider.MediaStore.Video.VideoColumns;

import com.renbenix.album.AlbumThreadPool;

import us.renbenix.baby360.Baby360Application;

/**
 * A video of the device's media store (MediaStore.Video), read from a row of PROJECTION.
 */
public class LocalVideo extends LocalMediaItem {

    /**
     * Callers read columns 0 (_id), 5 (datetaken) and 8 (_data) by position.
     */
    public static final String[] PROJECTION = {
            VideoColumns._ID,           // 0
            VideoColumns.TITLE,         // 1
            VideoColumns.MIME_TYPE,     // 2
            VideoColumns.LATITUDE,      // 3
            VideoColumns.LONGITUDE,     // 4
            VideoColumns.DATE_TAKEN,    // 5
            VideoColumns.DATE_ADDED,    // 6
            VideoColumns.DATE_MODIFIED, // 7
            VideoColumns.DATA,          // 8
            VideoColumns.DURATION,      // 9
            VideoColumns.BUCKET_ID,     // 10
            VideoColumns.SIZE,          // 11
            VideoColumns.WIDTH,         // 12
            VideoColumns.HEIGHT         // 13
    };

    /**
     * These are positions in PROJECTION; column 9 here is the duration, where Image reads
     * orientation.
     */
    private static final int INDEX_ID = 0;
    private static final int INDEX_MIME_TYPE = 2;
    private static final int INDEX_DATE_TAKEN = 5;
    private static final int INDEX_DATA = 8;
    private static final int INDEX_DURATION = 9;
    private static final int INDEX_WIDTH = 12;
    private static final int INDEX_HEIGHT = 13;

    /**
     * Only loadFromCursor sets this, so it stays 0 when the id constructor finds no row.
     */
    public int durationInSec;

    /**
     * Kept when the row's mime_type is null.
     */
    private String mMimeType = "video/mp4";
    private int mWidth;
    private int mHeight;

    /**
     * The cursor must already sit on the row; it is only read.
     */
    public LocalVideo(Path path, Baby360Application application, Cursor cursor) {
        super(path, nextVersionNumber());
        loadFromCursor(cursor);
    }

    /**
     * Reads the media store row whose _id is imageId; without one, the item has only the path's
     * file and time.
     */
    public LocalVideo(Path path, Baby360Application application, String imageId) {
        super(path, nextVersionNumber());
        // These are set first, so they stand when imageId is null or no row comes back; a found
        // row overwrites them.
        filePath = path.getPathId();
        dateTakenInMs = path.getTokenMills();
        if (imageId == null) {
            return;
        }
        loadRow(application, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                VideoColumns._ID + " = ?", imageId);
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
        // The division truncates; for example, 2999 ms gives 2 and 61500 ms gives 61.
        durationInSec = (int) (cursor.getLong(INDEX_DURATION) / 1000);
        mWidth = cursor.getInt(INDEX_WIDTH);
        mHeight = cursor.getInt(INDEX_HEIGHT);
    }

    /**
     * A frame of the video, cut and scaled like a picture's thumbnail. Null when no frame can be
     * read.
     */
    @Override
    public AlbumThreadPool.Job<Bitmap> requestImage(final int type) {
        final String file = filePath;
        return new AlbumThreadPool.Job<Bitmap>() {
            @Override
            public Bitmap run(AlbumThreadPool.JobContext jc) {
                jc.setMode(AlbumThreadPool.MODE_CPU);
                int target = getTargetSize(type);
                // A video cannot go through BitmapFactory like a picture, so the platform extracts
                // a frame at its mini size. The call takes no cancel signal, so cancellation is
                // checked only once it returns.
                Bitmap frame = ThumbnailUtils.createVideoThumbnail(file, MediaStore.Video.Thumbnails.MINI_KIND);
                if (frame == null || jc.isCancelled()) {
                    return null;
                }
                // A micro thumbnail takes the centre square of the frame and scales it to the
                // target side. Any other type keeps the frame's shape and only shrinks it, so a
                // frame already within the target comes back unchanged.
                return type == TYPE_MICROTHUMBNAIL ? cropCenter(frame, target) : scaleDown(frame, target);
            }
        };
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
    public String getMimeType() {
        return mMimeType;
    }

    @Override
    public boolean isVideo() {
        return true;
    }

    @Override
    public boolean IsPhotoWitchSound() {
        // Every video answers true, with no check of its file.
        return true;
    }
}
