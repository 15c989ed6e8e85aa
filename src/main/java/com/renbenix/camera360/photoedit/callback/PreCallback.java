package com.renbenix.camera360.photoedit.callback;

import android.graphics.Bitmap;

import com.renbenix.camera360.photoedit.PictureInfo;

/**
 * The picture preview model's callback to its screen: the effect preview and, when asked for,
 * the original, as the preview maker delivered them.
 */
public interface PreCallback {

    void previewMaked(PictureInfo pictureInfo, Bitmap effectBitmap, Bitmap originalBitmap);
}
