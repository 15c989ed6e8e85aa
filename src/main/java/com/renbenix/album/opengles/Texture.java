package com.renbenix.album.opengles;

/**
 * Something of a fixed size that draws itself onto a GLESCanvas, at its own size or stretched.
 */
public interface Texture {

    int getWidth();

    int getHeight();

    void draw(GLESCanvas canvas, int x, int y);

    void draw(GLESCanvas canvas, int x, int y, int w, int h);
}
