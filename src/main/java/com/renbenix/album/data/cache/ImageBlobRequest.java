/*
 * Runs one cache-first bitmap load as a thread-pool job. It looks the image up in the cloud blob
 * cache by path, modification time and type, and decodes a hit. On a miss it asks the subclass's
 * onDecodeOriginal for a full bitmap, which is scaled to the target size, compressed and written
 * back under the same key, so the next run for that key is served from the cache. Cancellation of
 * the job context is checked after each costly step and yields null.
 */
package com.renbenix.album.data.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renbenix.album.AlbumThreadPool;
import com.renbenix.album.PGAlbumApp;
import com.renbenix.album.common.ApiHelper;
import com.renbenix.album.common.PGLog;
import com.renbenix.album.data.MediaItem;
import com.renbenix.album.data.MediaPath;
import com.renbenix.album.data.utils.BitmapDecodeUtils;
import com.renbenix.album.data.utils.BitmapUtils;
import com.renbenix.album.data.utils.BytesBufferPool;

public abstract class ImageBlobRequest implements AlbumThreadPool.Job<Bitmap> {
    private static final String TAG = ImageBlobRequest.class.getSimpleName();
    protected PGAlbumApp mApplication;
    private MediaPath mPath;
    private int mType;

    private String mTimeModified;

    /**
     * Edge length in pixels used when scaling the bitmap returned by onDecodeOriginal.
     */
    private int mTargetSize;
    /**
     * When true, a cache miss ends the job with null instead of loading the original.
     */
    private boolean mLoadOnlyFromCache;

    public ImageBlobRequest(PGAlbumApp application, MediaPath path, String timeModified, int type,
                            int targetSize, boolean onlyFromCache) {
        mApplication = application;
        mPath = path;
        mType = type;
        mTargetSize = targetSize;

        mTimeModified = timeModified;
        mLoadOnlyFromCache = onlyFromCache;
    }

    public abstract Bitmap onDecodeOriginal(AlbumThreadPool.JobContext jc, int type);

    private String debugTag() {
        return mPath + "," + mTimeModified + ","
                + ((mType == MediaItem.TYPE_THUMBNAIL) ? "THUMB"
                : (mType == MediaItem.TYPE_MICROTHUMBNAIL) ? "MICROTHUMB" : "?");
    }

    @Override
    public Bitmap run(AlbumThreadPool.JobContext jc) {
        CloudBlobCacheService cacheService = mApplication.getCloudImageCacheService();
        Bitmap retBn = null;
        // This pooled buffer is recycled in the finally block before onDecodeOriginal runs, so it
        // serves only the cache read; subclasses take their own buffer.
        BytesBufferPool.BytesBuffer buffer = MediaItem.getBytesBufferPool().get();
        try {
            // String.valueOf leaves a String unchanged, except that a null time becomes the text
            // null in the key.
            boolean found = cacheService.getImageData(mPath,
                    String.valueOf(mTimeModified), mType, buffer);
            if (jc.isCancelled()) return null;
            if (found) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                if (ApiHelper.AT_LEAST_11) {
                    if (mType == MediaItem.TYPE_MICROTHUMBNAIL) {
                        retBn = BitmapDecodeUtils.decodeUsingPool(
                                jc, buffer.data, buffer.offset, buffer.length, options);
                    } else {
                        retBn = BitmapDecodeUtils.decodeUsingPool(
                                jc, buffer.data, buffer.offset, buffer.length, options);
                    }
                } else {
                    if (mType == MediaItem.TYPE_MICROTHUMBNAIL) {
                        retBn = BitmapDecodeUtils.decode(
                                jc, buffer.data, buffer.offset, buffer.length, options);
                    } else {
                        retBn = BitmapDecodeUtils.decode(
                                jc, buffer.data, buffer.offset, buffer.length, options);
                    }
                }
                if (retBn == null && !jc.isCancelled()) {
                    PGLog.w(TAG, "decode cached failed " + debugTag());
                }
                // A hit that fails to decode returns null here and does not fall back to loading
                // the original.
                return retBn;
            } else if (mLoadOnlyFromCache) {
                return null;
            }
        } finally {
            MediaItem.getBytesBufferPool().recycle(buffer);
        }

        Bitmap bitmapRaw = onDecodeOriginal(jc, mType);
        if (jc.isCancelled()) return null;
        if (bitmapRaw == null) {
            PGLog.w(TAG, "decode orig failed " + debugTag());
            return null;
        }

        // Micro thumbnails are scaled and cropped around the centre to the target size; other
        // types go through resizeDownBySideLength with the same size.
        if (mType == MediaItem.TYPE_MICROTHUMBNAIL) {
            retBn = BitmapUtils.resizeAndCropCenter(bitmapRaw, mTargetSize, true);
        } else {
            retBn = BitmapUtils.resizeDownBySideLength(bitmapRaw, mTargetSize, true);
        }
        if (jc.isCancelled()) return null;

        byte[] array = BitmapUtils.compressToBytes(retBn);
        if (jc.isCancelled()) return null;

        // Stored under the same path, time and type key that the lookup above uses, so a later run
        // gets a hit only when all three match.
        cacheService.putImageData(mPath, String.valueOf(mTimeModified), mType, array);
        return retBn;
    }
}
