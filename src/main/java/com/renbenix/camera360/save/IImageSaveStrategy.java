package com.renbenix.camera360.save;

import android.graphics.Bitmap;

import com.renbenix.camera360.photoedit.PictureInfo;
import com.renbenix.camera360.photoedit.callback.IPictureSaveCallback;

/**
 * How one kind of picture is written to the sandbox and queued for its effect picture. The image
 * saver calls save on its own thread; the callback and preview bitmaps are set before that.
 */
public interface IImageSaveStrategy {

    /**
     * Returns false when the picture could not be saved.
     */
    boolean save(byte[] picData, PictureInfo info);

    void setCallback(IPictureSaveCallback callback);

    void setPreviewData(Bitmap orgPrevBitmap, Bitmap effectPrevBitmap);
}
