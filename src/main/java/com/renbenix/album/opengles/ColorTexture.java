package com.renbenix.album.opengles;

/**
 * A rectangle of one colour (ARGB). Its size, 1 x 1 until setSize, only matters to callers that
 * scale by it: drawing at a given size fills that size.
 */
public class ColorTexture implements Texture {

    private final int mColor;
    private int mWidth = 1;
    private int mHeight = 1;

    public ColorTexture(int color) {
        mColor = color;
    }

    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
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
    public void draw(GLESCanvas canvas, int x, int y) {
        draw(canvas, x, y, mWidth, mHeight);
    }

    @Override
    public void draw(GLESCanvas canvas, int x, int y, int w, int h) {
        canvas.fillRect(x, y, w, h, mColor);
    }
}
