package com.renbenix.camera360.photoedit.callback;

import android.graphics.Bitmap;

import com.renbenix.camera360.photoedit.PictureInfo;

/**
 * Told by a save strategy when the picture has been written to the sandbox (or could not be) and
 * when its thumbnail is ready. Both calls come on the saver thread.
 */
public interface IPictureSaveCallback {

    void onPictureSaved(PictureInfo pictureInfo, boolean success);

    void onThumbNailSaved(Bitmap bitmap);
}
