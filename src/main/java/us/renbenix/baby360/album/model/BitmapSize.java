package us.renbenix.baby360.album.model;

/**
 * Width and height in pixels that a bitmap is to be decoded or drawn at.
 */
public class BitmapSize {
    private int mWidth;
    private int mHeight;

    public BitmapSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
