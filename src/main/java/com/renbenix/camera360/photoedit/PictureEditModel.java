/*
 * Process-wide singleton that owns one background editing queue thread: init creates and starts it
 * only if none exists, addImage hands each image's info, bytes and callback to it, and destroy
 * finishes it and clears the reference so a later init can start a new thread.
 */
package com.renbenix.camera360.photoedit;

import com.renbenix.camera360.photoedit.callback.EffectCallback;

public class PictureEditModel {

    private static PictureEditModel PICTURE_EDIT_MODEL;
    private PictureEditQueueThread mEditor;

    private PictureEditModel() {
    }

    public synchronized static PictureEditModel getInstance() {
        if (PICTURE_EDIT_MODEL == null)
            PICTURE_EDIT_MODEL = new PictureEditModel();
        return PICTURE_EDIT_MODEL;
    }

    public void init() {
        if (mEditor == null) {
            mEditor = new PictureEditQueueThread();
            mEditor.start();
        }
    }

    public void destroy() {
        mEditor.finish();
        mEditor = null;
    }

    public void addImage(PictureInfo info, byte[] data, EffectCallback callback) {
        mEditor.addImage(info, data, callback);
    }

}
