package com.renbenix.camera360.gallery.ui;

import com.renbenix.album.opengles.GLESCanvas;

/**
 * The full-screen picture of one photo as the PhotoView draws it.
 */
public interface ScreenNail {
    public int getWidth();

    public int getHeight();

    public void draw(GLESCanvas canvas, int x, int y, int width, int height);

    public void recycle();
}
