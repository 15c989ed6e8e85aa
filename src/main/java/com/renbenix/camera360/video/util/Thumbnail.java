package com.renbenix.camera360.video.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.renbenix.lib.log.GLogger;

/**
 * A thumbnail bitmap of the latest photo or video, turned upright by its orientation, and the
 * frame grab that makes one from a video file.
 */
public class Thumbnail {
    private static final String TAG = "Thumbnail";

    private Bitmap mBitmap;

    /**
     * The uri names the media the bitmap was taken from (callers may pass null); the bitmap is
     * rotated by orientation degrees.
     */
    public Thumbnail(Uri uri, Bitmap bitmap, int orientation) {
        mBitmap = rotateImage(bitmap, orientation);
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    private static Bitmap rotateImage(Bitmap bitmap, int orientation) {
        if (orientation == 0 || bitmap == null) {
            return bitmap;
        }
        Matrix m = new Matrix();
        m.setRotate(orientation, bitmap.getWidth() * 0.5f, bitmap.getHeight() * 0.5f);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }

    /**
     * Grabs a frame of the video at filePath and scales it down to targetWidth when it is wider.
     * Returns null when the file can't be read or holds no frame.
     */
    public static Bitmap createVideoThumbnail(String filePath, int targetWidth) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            bitmap = retriever.getFrameAtTime(-1);
        } catch (RuntimeException e) {
            GLogger.w(TAG, "createVideoThumbnail fail:" + e.getMessage());
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // nothing to free
            }
        }
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width > targetWidth) {
            float scale = (float) targetWidth / width;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(scale * width), Math.round(scale * height), true);
        }
        return bitmap;
    }
}
