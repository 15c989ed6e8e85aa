package com.renbenix.album.views;

import com.renbenix.album.opengles.GLESCanvas;

/**
 * The root of a tree of GL views: it owns the content pane, lays it out, renders it when asked
 * and hands touches to it. Page code changes the tree only while holding the render lock.
 */
public interface GLController {

    /**
     * Called when the root has drawn and nothing more is pending. Returning true keeps the
     * listener for the next idle time.
     */
    public interface OnGLIdleListener {
        boolean onGLIdle(GLESCanvas canvas, boolean renderRequested);
    }

    /**
     * Tells the root how far (degrees, a multiple of 90) the content must be turned to stay upright
     * while the display orientation is held.
     */
    public interface OrientationSource {
        int getCompensation();
    }

    void addOnGLIdleListener(OnGLIdleListener listener);

    void requestRender();

    void requestLayoutContentPane();

    void lockRenderThread();

    void unlockRenderThread();

    void setContentPane(GLBaseView content);

    void setOrientationSource(OrientationSource source);

    /**
     * Keeps showing the last frame until unfreeze().
     */
    void freeze();

    void unfreeze();

    /**
     * The next frame shows the last one again instead of rendering.
     */
    void cancelNextRender();
}
