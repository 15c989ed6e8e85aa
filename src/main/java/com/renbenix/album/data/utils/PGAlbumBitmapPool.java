package com.renbenix.album.data.utils;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Bitmaps given back by the album (sort-tag labels, thumbnails that left the screen) for reuse
 * by the next bitmap of the same size and config.
 */
public class PGAlbumBitmapPool {

    private static final int POOL_SIZE = 16;

    private static PGAlbumBitmapPool sInstance;

    private final ArrayList<Bitmap> mPool = new ArrayList<Bitmap>(POOL_SIZE);

    public static synchronized PGAlbumBitmapPool getInstance() {
        if (sInstance == null) {
            sInstance = new PGAlbumBitmapPool();
        }
        return sInstance;
    }

    private PGAlbumBitmapPool() {
    }

    /**
     * A pooled ARGB_8888 bitmap of exactly width x height, or null if there is none. Its pixels
     * are left as they were: the caller clears it.
     */
    public synchronized Bitmap get(int width, int height) {
        for (int i = mPool.size() - 1; i >= 0; i--) {
            Bitmap b = mPool.get(i);
            if (b.getWidth() == width && b.getHeight() == height
                    && b.getConfig() == Bitmap.Config.ARGB_8888) {
                return mPool.remove(i);
            }
        }
        return null;
    }

    /**
     * Keeps a mutable bitmap for reuse; when the pool is full the oldest is dropped.
     */
    public synchronized void put(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled() || !bitmap.isMutable()) return;
        if (mPool.size() >= POOL_SIZE) mPool.remove(0);
        mPool.add(bitmap);
    }
}
