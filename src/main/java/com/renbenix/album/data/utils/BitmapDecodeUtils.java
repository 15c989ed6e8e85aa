package com.renbenix.album.data.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renbenix.album.AlbumThreadPool;

/**
 * Decodes encoded image bytes for jobs of the AlbumThreadPool: cancelling the job cancels the
 * decode, and a cancelled job gets null.
 */
public class BitmapDecodeUtils {

    private static class DecodeCanceller implements AlbumThreadPool.CancelListener {
        private final BitmapFactory.Options mOptions;

        public DecodeCanceller(BitmapFactory.Options options) {
            mOptions = options;
        }

        @Override
        public void onCancel() {
            mOptions.requestCancelDecode();
        }
    }

    @SuppressWarnings("deprecation")
    public static Bitmap decode(AlbumThreadPool.JobContext jc, byte[] bytes, int offset,
                                int length, BitmapFactory.Options options) {
        if (options == null) options = new BitmapFactory.Options();
        jc.setCancelListener(new DecodeCanceller(options));
        try {
            Bitmap result = BitmapFactory.decodeByteArray(bytes, offset, length, options);
            return jc.isCancelled() ? null : result;
        } finally {
            jc.setCancelListener(null);
        }
    }

    /**
     * Decodes into a pooled bitmap of the same size when PGAlbumBitmapPool holds one, so that
     * scrolling through thumbnails reuses their memory; otherwise decodes as decode() does.
     */
    public static Bitmap decodeUsingPool(AlbumThreadPool.JobContext jc, byte[] data, int offset,
                                         int length, BitmapFactory.Options options) {
        if (options == null) options = new BitmapFactory.Options();
        if (options.inSampleSize < 1) options.inSampleSize = 1;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inMutable = true;

        options.inJustDecodeBounds = true;
        decode(jc, data, offset, length, options);
        options.inJustDecodeBounds = false;
        if (jc.isCancelled() || options.outWidth <= 0 || options.outHeight <= 0) return null;

        Bitmap pooled = PGAlbumBitmapPool.getInstance().get(options.outWidth, options.outHeight);
        options.inBitmap = pooled;
        try {
            Bitmap result = decode(jc, data, offset, length, options);
            if (pooled != null && result != pooled) {
                PGAlbumBitmapPool.getInstance().put(pooled);
            }
            return result;
        } catch (IllegalArgumentException e) {
            // The pooled bitmap did not fit after all: decode into a new one.
            if (pooled == null) throw e;
            PGAlbumBitmapPool.getInstance().put(pooled);
            options.inBitmap = null;
            return decode(jc, data, offset, length, options);
        }
    }
}
