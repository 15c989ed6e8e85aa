package com.renbenix.camera360.gallery.data;

/**
 * A pool of reusable thumbnail bitmaps: of one fixed size (width x height), or of any size when
 * built without one. A disabled pool keeps nothing.
 */
public class BitmapPool {

    private final String mName;
    private final int mWidth;
    private final int mHeight;
    private final int mPoolLimit;
    private boolean mEnabled = true;

    public BitmapPool(int width, int height, int poolLimit, String name) {
        mWidth = width;
        mHeight = height;
        mPoolLimit = poolLimit;
        mName = name;
    }

    public BitmapPool(int poolLimit, String name) {
        this(-1, -1, poolLimit, name);
    }

    public synchronized void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }
}
