package com.renbenix.camera360.gallery.data;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;

import com.renbenix.album.AlbumThreadPool;
import com.renbenix.album.common.PGLog;

import java.io.File;
import java.io.IOException;

/**
 * An item backed by a file on the device: its row id, file path, the time it was taken and
 * whether it was already imported into the baby's album. Thumbnails are decoded from the file.
 */
public abstract class LocalMediaItem extends MediaItem {

    private static final String TAG = "LocalMediaItem";

    public int id;
    public String filePath;
    public long dateTakenInMs;
    public boolean isImport;

    public LocalMediaItem(Path path, long version) {
        super(path, version);
    }

    /** Reads the fields from one row of the item's table. */
    protected abstract void loadFromCursor(Cursor cursor);

    /** Queries the row whose id column (selection "<column> = ?") holds rowId, and loads it. */
    protected void loadRow(Context context, Uri uri, String[] projection, String selection, String rowId) {
        Cursor cursor = context.getContentResolver().query(uri, projection, selection, new String[] { rowId }, null);
        if (cursor == null) {
            return;
        }
        try {
            if (cursor.moveToNext()) {
                loadFromCursor(cursor);
            }
        } finally {
            cursor.close();
        }
    }

    @Override
    public long getDateInMs() {
        return dateTakenInMs;
    }

    @Override
    public boolean existOnStorage() {
        return filePath != null && new File(filePath).exists();
    }

    /**
     * Decodes the file: a micro thumbnail is the centre square scaled to 120 px, a thumbnail is
     * the whole picture scaled so its longer side is at most 640 px. Null if the file can't be
     * decoded or the job was cancelled.
     */
    @Override
    public AlbumThreadPool.Job<Bitmap> requestImage(final int type) {
        final String file = filePath;
        return new AlbumThreadPool.Job<Bitmap>() {
            @Override
            public Bitmap run(AlbumThreadPool.JobContext jc) {
                jc.setMode(AlbumThreadPool.MODE_CPU);
                return decodeThumbnail(file, type, jc);
            }
        };
    }

    @Override
    public AlbumThreadPool.Job<BitmapRegionDecoder> requestLargeImage() {
        final String file = filePath;
        return new AlbumThreadPool.Job<BitmapRegionDecoder>() {
            @Override
            public BitmapRegionDecoder run(AlbumThreadPool.JobContext jc) {
                try {
                    return BitmapRegionDecoder.newInstance(file, false);
                } catch (IOException e) {
                    PGLog.w(TAG, "region decoder failed: " + file, e);
                    return null;
                }
            }
        };
    }

    static Bitmap decodeThumbnail(String file, int type, AlbumThreadPool.JobContext jc) {
        int target = getTargetSize(type);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, options);
        if (jc.isCancelled() || options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int w = options.outWidth;
        int h = options.outHeight;
        // A micro thumbnail fills its square, so the shorter side must stay at least target.
        int side = type == TYPE_MICROTHUMBNAIL ? Math.min(w, h) : Math.max(w, h);
        int sample = 1;
        while (side / (sample * 2) >= target) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(file, options);
        if (bitmap == null || jc.isCancelled()) {
            return null;
        }
        return type == TYPE_MICROTHUMBNAIL ? cropCenter(bitmap, target) : scaleDown(bitmap, target);
    }

    static Bitmap cropCenter(Bitmap bitmap, int size) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int side = Math.min(w, h);
        Bitmap square = Bitmap.createBitmap(bitmap, (w - side) / 2, (h - side) / 2, side, side);
        if (side == size) {
            return square;
        }
        return Bitmap.createScaledBitmap(square, size, size, true);
    }

    static Bitmap scaleDown(Bitmap bitmap, int maxSide) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int longer = Math.max(w, h);
        if (longer <= maxSide) {
            return bitmap;
        }
        float scale = (float) maxSide / longer;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)),
                Math.max(1, Math.round(h * scale)), true);
    }
}
