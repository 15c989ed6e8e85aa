package com.renbenix.album;

import android.os.Handler;
import android.os.Message;

import com.renbenix.album.views.GLController;

/**
 * A main-thread handler whose messages run under the GL root's render lock, so they can change the
 * view tree without a frame drawing half of the change.
 */
public class SynchronizedHandler extends Handler {

    private final GLController mRoot;

    public SynchronizedHandler(GLController root) {
        if (root == null) throw new NullPointerException("root");
        mRoot = root;
    }

    @Override
    public void dispatchMessage(Message message) {
        mRoot.lockRenderThread();
        try {
            super.dispatchMessage(message);
        } finally {
            mRoot.unlockRenderThread();
        }
    }
}
