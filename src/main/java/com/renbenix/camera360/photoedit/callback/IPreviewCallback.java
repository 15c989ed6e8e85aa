package com.renbenix.camera360.photoedit.callback;

import android.graphics.Bitmap;

import com.renbenix.camera360.photoedit.PictureInfo;

/**
 * Receives a preview made by the preview maker, on its worker thread. effectBitmap is null when
 * the preview could not be made; originalBitmap is null unless the original was asked for.
 */
public interface IPreviewCallback {

    void onPreviewMaked(PictureInfo pictureInfo, Bitmap effectBitmap, Bitmap originalBitmap);
}
