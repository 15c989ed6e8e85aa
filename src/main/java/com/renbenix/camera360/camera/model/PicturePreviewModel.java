/*
 * Forwards preview-making and saving requests for a taken picture to the PhotoProcesser singleton,
 * choosing the save path from the picture's effect opacity. makePreview and makePreviewNew wrap
 * the caller's PreCallback so that completions are counted before being passed on. The counters
 * belong to this instance, are shared by both preview methods, and are only read for log output.
 * replaceEffect and discard have empty bodies.
 */
package com.renbenix.camera360.camera.model;

import android.content.Context;
import android.graphics.Bitmap;

import com.renbenix.camera360.photoedit.PictureInfo;
import com.renbenix.camera360.photoedit.callback.IPictureSaveCallback;
import com.renbenix.camera360.photoedit.callback.IPreviewCallback;
import com.renbenix.camera360.photoedit.callback.PreCallback;
import com.renbenix.camera360.save.processer.PhotoProcesser;
import com.renbenix.lib.log.GLogger;

public class PicturePreviewModel implements IPicturePreviewModel {

    /**
     * Both preview methods raise count once per request and makedCount once per completed preview,
     * so with three requests and two finished previews the logs show 3 and 2.
     */
    private int count = 0;
    private int makedCount = 0;

    private int saveStartCount = 0;
    private int saveFinishCount = 0;

    @Override
    public void replaceEffect() {
    }

    @Override
    public void discard() {

    }

    @Override
    public void save(Context context, PictureInfo pictureInfo, byte[] oriData, Bitmap previewBmp, IPictureSaveCallback callback) {
        // Any opacity other than exactly 100, for example 60, goes to makePreviewAndSave, which is
        // given only oriData and not previewBmp; only at 100 is the ready preview bitmap handed to
        // save.
        if (pictureInfo.getEffectOpacity() != 100) {
            PhotoProcesser.getInstance().makePreviewAndSave(pictureInfo, oriData, callback);
        } else {
            PhotoProcesser.getInstance().save(pictureInfo, oriData, previewBmp, callback);
        }
    }

    @Override
    public void makePreview(byte[] oriData, PictureInfo pictureInfo, final PreCallback preCallback, boolean closeGpu, boolean savePreviewImage) {
        count++;
        GLogger.i("makePreview", "start make Picture preview count: " + count);
        // The wrapper raises makedCount before forwarding, so the log line after it includes this
        // preview; preCallback is called without a null check.
        PhotoProcesser.getInstance().makePreview(pictureInfo, oriData, new IPreviewCallback() {
            @Override
            public void onPreviewMaked(PictureInfo pictureInfo, Bitmap effectBitmap, Bitmap originalBitmap) {
                makedCount++;
                preCallback.previewMaked(pictureInfo, effectBitmap, originalBitmap);
                GLogger.i("makePreview", "Preview maked count:" + makedCount);
            }
        }, closeGpu, savePreviewImage);
    }

    @Override
    public void makePreviewAndSave(byte[] mLastTakenPicData, PictureInfo pictureInfo, IPictureSaveCallback saveCallback) {
        PhotoProcesser.getInstance().makePreviewAndSave(pictureInfo, mLastTakenPicData, saveCallback);
    }

    @Override
    public void makePreviewNew(byte[] data, PictureInfo pictureInfo, final PreCallback preCallback, boolean closeGpu, boolean savePreviewImage) {
        count++;
        GLogger.i("makePreview", "start make");
        GLogger.i("makePreview", "Picture preview count:" + count);
        // Same wrapping as makePreview but through makePreviewNew, updating the same two counters.
        PhotoProcesser.getInstance().makePreviewNew(pictureInfo, data, new IPreviewCallback() {
            @Override
            public void onPreviewMaked(PictureInfo pictureInfo, Bitmap effectBitmap, Bitmap originalBitmap) {
                makedCount++;
                preCallback.previewMaked(pictureInfo, effectBitmap, originalBitmap);
                GLogger.i("makePreview", "Preview maked count:" + makedCount);
            }
        }, closeGpu, savePreviewImage);
    }
}
