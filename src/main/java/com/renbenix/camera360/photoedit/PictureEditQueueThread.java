/*
 * Runs picture effect jobs one at a time on a single high-priority worker thread. addImage
 * enqueues requests; run takes them under the object's monitor, processes each through deal, then
 * reports per-picture and final completion to the edit callback. deal either hands the picture to
 * the GPU editor through the shared SDK, or builds a CPU effect command, renders to a temporary
 * file, merges EXIF into the effect file and deletes the temporary file. The queue, stop flag and
 * callback are guarded by synchronizing on the thread object. After finish, run exits once the
 * queue drains and then destroys the SDK.
 */
package com.renbenix.camera360.photoedit;

import android.graphics.Bitmap;

import com.renbenix.camera360.effect.model.EffectModel;
import com.renbenix.camera360.effect.model.entity.Effect;
import com.renbenix.camera360.photoedit.callback.EffectCallback;
import com.renbenix.camera360.photoedit.effect.EffectAppend;
import com.renbenix.camera360.save.sandbox.SoundSandBoxInfo;
import com.renbenix.lib.image.BitmapUtils;
import com.renbenix.lib.image.Exif;
import com.renbenix.lib.log.GLogger;
import com.renbenix.lib.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;

import us.renbenix.androidsdk.PGImageSDK;
import us.renbenix.baby360.Baby360Application;
import us.renbenix.baby360.R;

import vStudio.Android.GPhoto.GPhotoJNI;

/**
 * Registered as an SDK resource listener so that reload requests from other threads are applied on
 * this thread before the next GPU render.
 */
public class PictureEditQueueThread extends Thread implements GPUImageSdkFactory.SDKReloadResourceListener {

    private static final String TAG = PictureEditQueueThread.class.getSimpleName();

    /**
     * Bounded to 100 requests; addImage silently drops requests once it is full.
     */
    private ArrayBlockingQueue<SaveRequest> mQueue;
    /**
     * Set by finish and reset by cancelFinish; run checks it only when the queue is empty, so
     * requests already queued are still processed.
     */
    private boolean mStop = false;

    private PGImageSDK sdk = null;
    private GPUNormalPhotoMethod editor = null;
    private GPhotoJNI mGPhotoJNI = null;

    private EffectPictureCallback mCallback = null;

    /**
     * Volatile because reloadResources may run on another thread; deal reads and clears it before
     * a GPU render.
     */
    private volatile boolean needReloadSources = false;

    public PictureEditQueueThread() {

        setPriority(Thread.MAX_PRIORITY);
        GLogger.i(TAG, "Create new queue!");
        setName("GPU Normal Photo Edit Queue Thread");

        mQueue = new ArrayBlockingQueue<SaveRequest>(100);

        sdk = GPUImageSdkFactory.getPGImageSDK();

        // Only a non-null SDK is registered for reload notifications and destroyed when run ends.
        if (sdk != null) {
            GPUImageSdkFactory.registerSDK(this);
        }

        editor = new GPUNormalPhotoMethod();

        mGPhotoJNI = new GPhotoJNI();
    }

    /**
     * Font size is the integer square root of the pixel count divided by 40, with a floor of 18:
     * 4000 x 3000 gives sqrt 3464 and 3464 / 40 = 86, while 640 x 480 gives 554 / 40 = 13, which
     * is raised to 18.
     */
    public static float adjustFontSize(int width, int height) {
        int horSize = (int) Math.sqrt(height * width);
        int size = horSize / 40;
        if (size < 18) {
            size = 18;
        }
        return size;
    }

    public synchronized void setEditCallback(EffectPictureCallback callback) {
        mCallback = callback;
    }

    /**
     * Null pictures are ignored; the picture is normalized by adjustPictureInfo before queueing,
     * and notifyAll wakes run if it is waiting.
     */
    public void addImage(PictureInfo pictureInfo, byte[] data, EffectCallback callback) {

        if (pictureInfo != null) {
            pictureInfo = PictureInfo.adjustPictureInfo(pictureInfo);

            GLogger.i(TAG, "Add Image!");
            SaveRequest r = new SaveRequest();
            r.data = data;
            r.callback = callback;
            r.pictureInfo = pictureInfo;
            synchronized (this) {
                // The size check and the add happen under the same lock as every removal, so add
                // never meets a full queue.
                if (mQueue.size() >= 100)
                    return;
                mQueue.add(r);
                notifyAll();
            }
        }
    }

    @Override
    public void run() {
        while (true) {
            SaveRequest r = null;
            synchronized (this) {
                // On an empty queue, threads waiting on this object are woken; the stop flag is
                // honoured only here, so finish takes effect after all pending work.
                if (mQueue.isEmpty()) {
                    notifyAll();

                    if (mStop) {
                        if (mCallback != null) {
                            mCallback.makeAllEffectFinish();
                        }
                        break;
                    }

                    try {
                        // Woken by addImage or finish; an interrupt just loops back to recheck the
                        // queue.
                        wait();
                    } catch (InterruptedException ex) {
                    }

                    continue;
                }
                try {
                    // take does not block here, since the queue is non-empty and removals happen
                    // only under this lock.
                    r = mQueue.take();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            //Start
            deal(r.pictureInfo, r.data, r.callback);

            //End
            synchronized (this) {
                // Completion is reported under the lock, so it is ordered with setEditCallback.
                if (mCallback != null) {
                    mCallback.makeEffectFinish(r.pictureInfo);
                }

                notifyAll();
            }
        }

        // Cleanup runs on the worker thread once the stop flag is seen with an empty queue.
        mQueue.clear();
        if (sdk != null) {
            GLogger.i(TAG, "Destroy sdk!");
            GPUImageSdkFactory.unregisterSDK(this);
            sdk.destroySDK();
            sdk = null;
        }
        editor = null;
    }

    /**
     * run exits the next time it finds the queue empty, after calling makeAllEffectFinish.
     */
    public void finish() {
        synchronized (this) {
            mStop = true;
            notifyAll();
        }
    }

    /**
     * Clears a pending stop request; it has no effect once run has already left its loop.
     */
    public void cancelFinish() {
        synchronized (this) {
            mStop = false;
        }
    }

    private static class SaveRequest {
        private PictureInfo pictureInfo;
        private byte[] data;
        private EffectCallback callback;
    }

    /**
     * Pictures with sound info first get the original copied to the effect path. Then either the
     * GPU editor renders through the SDK and this thread waits for it, or the CPU path below runs.
     */
    private void deal(PictureInfo pictureInfo, byte[] data, EffectCallback callback) {

        if(pictureInfo == null) {
            return;
        }

        SoundSandBoxInfo soundInfo = SoundSandBoxInfo.json2SoundInfo(pictureInfo.getSoundInfo());

        if (soundInfo != null) {

            //Just copy org picture to effect
            try {
                FileUtils.copySingleFile(pictureInfo.getOrgPath(), pictureInfo.getEffectPath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        boolean isGPU = pictureInfo.isMakeGPU();

        GLogger.i(TAG, "Deal picture, is GPU : " + isGPU);

        if (isGPU) {
            //Use GPU to make
            editor.setPicture(pictureInfo, data, callback);

            // A pending resource reload is applied on this thread just before rendering.
            if(needReloadSources) {
                GPUImageSdkFactory.reloadResource(sdk);
                needReloadSources = false;
            }

            sdk.renderActionWithWait(editor);
        } else {
            //Use CPU to make
            if(callback != null) {
                callback.effectStart(pictureInfo);
            }

            Effect effect = EffectModel.getInstance().getEffectByKey(pictureInfo.getEffectAlias());

            String cmd = null;
            // A missing effect gives effect=none; an effect without a CPU command gives Normal,
            // which is then prefixed to effect=Normal.
            if(effect == null) {
                cmd = "effect=none";
            } else {
                cmd = effect.getCpuCmd();
            }

            if(cmd == null) {
                cmd = "Normal";
            }

            StringBuilder paramBuilder = new StringBuilder();

            // The CPU command uses a lowercase effect= prefix, unlike the GPU path's Effect= form.
            if (!cmd.startsWith("effect=")) {
                paramBuilder.append("effect=").append(cmd);
            } else {
                paramBuilder.append(cmd);
            }

            EffectAppend effectAppend = pictureInfo.getEffectAppendix();
            String append;

            // The appendix parameter is added after a semicolon only when it is non-null.
            if (effectAppend != null && (append = effectAppend.getEffectAppendParam(false, pictureInfo.getRotation(), effect)) != null) {
                paramBuilder.append(";").append(effectAppend.getEffectAppendParam(false, pictureInfo.getRotation(), effect));
            }

            int rotation = pictureInfo.getRotation();
            int type = pictureInfo.getPictureType();

            // As on the GPU path, superimpose-effect pictures flagged as coming from the camera
            // are rendered without rotation.
            if(type == PictureInfo.PIC_TYPE_SUPERIMPOSE_EFFECT && pictureInfo.isFromCamera360()) {
                rotation = 0;
            }

            String param = paramBuilder.toString();

            // The watermark text formats the taken time with the pattern in the time_marker string
            // resource, at a size from adjustFontSize for the picture size; otherwise the native
            // date bitmap is set to null so that an earlier watermark is not reused.
            if (pictureInfo.getAddTimerWaterMark()) {
                Date date = new Date(pictureInfo.getTakenTime());
                SimpleDateFormat dateFormat = new SimpleDateFormat(Baby360Application.getAppContext()
                        .getResources().getString(R.string.time_marker), Locale.ENGLISH);
                String timeWaterMark = dateFormat.format(date);
                Bitmap bmp = BitmapUtils.makeTextBitmap(timeWaterMark,
                        adjustFontSize(pictureInfo.getPicSize().getWidth(),
                                pictureInfo.getPicSize().getHeight()));
                mGPhotoJNI.SetDateBitmap(bmp, 1);
                GLogger.e(TAG, "Already set the time water for picture");
            } else {
                mGPhotoJNI.SetDateBitmap(null, 1);
            }

            GLogger.i(TAG, "CPU make effect photo:" + param + "/" + pictureInfo.getEffectPath());

            mGPhotoJNI.setPhotoPanoQuality();

            // Output goes to a .tmp file beside the effect path so that EXIF can be merged into
            // the final file.
            String tempOut = pictureInfo.getEffectPath() + ".tmp";

            boolean success = mGPhotoJNI.MakeEffectImageEX(pictureInfo.getOrgPath(), tempOut, param, null, 0, rotation);

            GLogger.i(TAG, "MakeEffectImageEX");

            // EXIF is read once per picture and cached, from the supplied bytes when present,
            // otherwise from the original file.
            if (pictureInfo.getExifData() == null) {
                if (data != null) {
                    pictureInfo.setExifData(Exif.getExifData(data));
                } else {
                    pictureInfo.setExifData(Exif.getExifData(pictureInfo.getOrgPath()));
                }
            }

            GLogger.i(TAG, "setExifData");

            byte[] exifData = Exif.getDefaultPGExifData(pictureInfo, 0);
            // If merging EXIF fails, the temp file is copied as it is; the temp file is deleted in
            // every case, and success turns false here only when that copy also fails.
            try {
                Exif.exifToJpegFile(tempOut, pictureInfo.getEffectPath(), exifData);
            } catch (Exception e) {
                GLogger.e(TAG, e);
                try {
                    FileUtils.copySingleFile(tempOut, pictureInfo.getEffectPath());
                } catch (IOException e1) {
                    GLogger.e(TAG, e1);
                    success = false;
                }
            } finally {
                File file = new File(tempOut);
                if(file.exists()) {
                    file.delete();
                }
            }

            GLogger.i(TAG, "exifToJpegFile");

            if (callback != null) {
                // success is false if MakeEffectImageEX fails or the output file could not be written.
                callback.effectMaked(pictureInfo, success);
            }
        }
    }

    @Override
    public void reloadResources() {
        // Only sets the flag; the reload itself is performed on the worker thread in deal.
        needReloadSources = true;
    }

    public int getCount() {
        synchronized (this) {
            return mQueue.size();
        }
    }

    /**
     * Called on the worker thread while it holds its lock: makeEffectFinish after each request,
     * and makeAllEffectFinish once before run exits.
     */
    public interface EffectPictureCallback {

        void makeAllEffectFinish();

        void makeEffectFinish(PictureInfo pictureInfo);
    }
}
