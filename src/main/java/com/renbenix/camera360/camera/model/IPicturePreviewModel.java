/*
 * Declares what a post-capture picture preview does: it builds a preview from the original camera
 * data with a PictureInfo and callback, renders and saves in one step, saves already-made data or
 * a bitmap, replaces the effect, or discards the shot.
 */
package com.renbenix.camera360.camera.model;

import android.content.Context;
import android.graphics.Bitmap;

import com.renbenix.camera360.photoedit.PictureInfo;
import com.renbenix.camera360.photoedit.callback.IPictureSaveCallback;
import com.renbenix.camera360.photoedit.callback.PreCallback;

public interface IPicturePreviewModel {
    void discard();
    void replaceEffect();
    void makePreview(byte[] data, PictureInfo info, final PreCallback cb, boolean needGen, boolean needOriDispaly);
    void makePreviewAndSave(byte[] data/*org data*/, PictureInfo info, IPictureSaveCallback callback);
    void save(Context context, PictureInfo info, byte[] data/*make data*/, Bitmap bitmap, IPictureSaveCallback callback);
    void makePreviewNew(byte[] data, PictureInfo info, PreCallback callback, boolean needGen, boolean needOriDisplay);
}
