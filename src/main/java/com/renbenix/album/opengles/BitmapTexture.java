package com.renbenix.album.opengles;

import android.graphics.Bitmap;

/**
 * A bitmap as a texture; its size is the bitmap's (0 x 0 without one).
 */
public class BitmapTexture implements Texture {

    protected Bitmap mBitmap;

    public BitmapTexture(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    @Override
    public int getWidth() {
        return mBitmap == null ? 0 : mBitmap.getWidth();
    }

    @Override
    public int getHeight() {
        return mBitmap == null ? 0 : mBitmap.getHeight();
    }

    @Override
    public void draw(GLESCanvas canvas, int x, int y) {
        draw(canvas, x, y, getWidth(), getHeight());
    }

    @Override
    public void draw(GLESCanvas canvas, int x, int y, int w, int h) {
        canvas.drawBitmap(mBitmap, x, y, w, h);
    }

    /**
     * Frees the bitmap; the texture draws nothing afterwards.
     */
    public void recycle() {
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }
}
