/*
 * Runs one background worker that renders photo-edit previews one request at a time. makePreview
 * normalizes the PictureInfo on the caller's thread and puts it on a bounded queue. run takes each
 * request, and deal picks either a GPU path through the image SDK or a CPU path, rebuilding
 * renderers when the mode flips between requests. finish marks the thread for stopping and
 * enqueues an empty request so a blocked take wakes; the loop then drains what remains, notifies
 * the IPreviewMaker listener and destroys the SDK.
 */
package com.renbenix.camera360.photoedit;

import android.content.Context;

import com.renbenix.camera360.photoedit.callback.IPreviewCallback;
import com.renbenix.lib.log.GLogger;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import us.renbenix.androidsdk.PGImageSDK;
import us.renbenix.baby360.Baby360Application;

/**
 * Preview queue
 */
public class PreviewMakerQueueThread extends Thread implements GPUImageSdkFactory.SDKReloadResourceListener {
    private static final String TAG = PreviewMakerQueueThread.class.getSimpleName();
    /**
     * Capacity 100: makePreview blocks its caller while the queue is full, whereas finish uses
     * offer and only logs when full.
     */
    private ArrayBlockingQueue<SaveRequest> mQueue = null;
    private IPreviewMaker mListener;
    private PGImageSDK sdk = null;
    private GPUNormalPreviewMethod gpuNormalPreviewMethod = null;
    private GPUScenePreviewMethod gpuScenePreviewMethod = null;
    private CPUPreviewMethod cpuPreviewMethod = null;
    /**
     * Atomic because finish and cancelFinish run on other threads while run polls it.
     */
    private AtomicBoolean mStop = new AtomicBoolean(false);
    private boolean lastMakeByGPU = false;
    /**
     * Mode and type of the previous request, which deal compares against to decide what to
     * rebuild; -1 makes the first scene request reset the scene renderer.
     */
    private int lastMakeType = -1;
    /**
     * Set by the SDK reload callback and consumed by deal just before the next GPU render.
     */
    private boolean needReloadSources = false;

    public PreviewMakerQueueThread() {
        setPriority(Thread.MAX_PRIORITY);
        setName("Preview Maker Queue Thread");
        mQueue = new ArrayBlockingQueue<SaveRequest>(100);
        // The thread starts inside the constructor, so it is already waiting on the queue before
        // setListener is called.
        start();
    }

    public void setListener(IPreviewMaker listener) {
        mListener = listener;
    }

    public void makePreview(PictureInfo pi, byte[] data, IPreviewCallback callback, boolean reuseData, boolean needOrgPreview) {
        if (pi != null) {
            pi = PictureInfo.adjustPictureInfo(pi);
            SaveRequest queueItems = new SaveRequest();
            queueItems.info = pi;
            queueItems.data = data;
            queueItems.callback = callback;
            queueItems.reuseData = reuseData;
            queueItems.needOrgPreview = needOrgPreview;
            try {
                // put blocks while 100 requests are waiting; if interrupted, the request is
                // dropped after logging.
                mQueue.put(queueItems);
            } catch (InterruptedException e) {
                GLogger.e(TAG, e);
            }
        }
    }

    @Override
    public void run() {
        // Keeps looping while running or while anything is queued. The check after each item ends
        // the thread once the queue is empty after finish.
        while (!mStop.get() || mQueue.size() > 0) {
            try {
                GLogger.i("makePreview", "Start deal preview picture! Queue size:" + mQueue.size());
                // Blocks while there is no request; the empty request added by finish is what
                // wakes it during shutdown.
                SaveRequest item = mQueue.take();
                deal(item);
                GLogger.i("makePreview", "End deal preview picture!");
                if (mStop.get() && mQueue.size() == 0) {
                    GLogger.i("makePreview", "Stop preview! Queue size:" + mQueue.size());
                    if (mListener != null) {
                        mListener.onAllPreviewMaked();
                    }
                    break;
                }
            } catch (InterruptedException e) {
                GLogger.e(TAG, e);
            }
        }
        mQueue.clear();
        if (sdk != null) {
            GPUImageSdkFactory.unregisterSDK(this);
            sdk.destroySDK();
            sdk = null;
        }
        gpuNormalPreviewMethod = null;
        gpuScenePreviewMethod = null;
    }

    public void finish() {
        mStop.set(true);
        // A request with null info: deal ignores it, but taking it unblocks run so the stop check
        // is reached.
        SaveRequest sr = new SaveRequest();
        GLogger.i("makePreview", "Finish preview thread! Queue size:" + mQueue.size());
        if (!mQueue.offer(sr)) {
            GLogger.e(TAG, "Add preview request failed!");
        }
    }

    /**
     * Only has effect if run has not yet passed its stop check; the queued empty request is
     * harmless because deal skips it.
     */
    public void cancelFinish() {
        GLogger.i("makePreview", "Cancel finish preview thread! Queue size:" + mQueue.size());
        mStop.set(false);
    }

    private void deal(SaveRequest item) {
        if (item == null)
            return;
        PictureInfo pictureInfo = item.info;
        IPreviewCallback callback = item.callback;
        if (pictureInfo == null || callback == null)
            return;
        byte[] data = item.data;
        boolean reuseData = item.reuseData;
        boolean needOrgPreview = item.needOrgPreview;
        boolean makeByGPU = pictureInfo.isMakeGPU();
        // Leaving GPU mode destroys the SDK and GPU renderers. Each rebuild below forces reuseData
        // to false, so a new or swapped renderer never reuses data from an earlier request.
        if (lastMakeByGPU && !makeByGPU) {
            if (sdk != null) {
                GPUImageSdkFactory.unregisterSDK(this);
                sdk.destroySDK();
                sdk = null;
            }
            gpuNormalPreviewMethod = null;
            gpuScenePreviewMethod = null;
            reuseData = false;
        }
        if (!lastMakeByGPU && makeByGPU) {
            cpuPreviewMethod = null;
            reuseData = false;
        }
        // If initSDK fails, this request falls back to CPU. lastMakeByGPU then records false, so
        // the next GPU request retries initialization.
        if (makeByGPU && sdk == null) {
            if (!initSDK()) {
                makeByGPU = false;
            }
            reuseData = false;
        }
        if (!makeByGPU && cpuPreviewMethod == null) {
            cpuPreviewMethod = new CPUPreviewMethod();
            reuseData = false;
        }
        int makeType = pictureInfo.getPictureType();
        if (makeByGPU) {
            if (needReloadSources) {
                GPUImageSdkFactory.reloadResource(sdk);
                needReloadSources = false;
            }
            // On GPU, scene requests reset the scene renderer when the previous request was
            // another type. Other non-effect types, such as no-effect and puzzle, reach no render
            // call on GPU, while on CPU every non-effect type goes to makeScenePreview.
            if (pictureInfo.renderAsEffect()) {
                gpuNormalPreviewMethod.setPreview(pictureInfo, data, callback, reuseData, needOrgPreview);
                sdk.renderActionWithWait(gpuNormalPreviewMethod);
            } else if (makeType == PictureInfo.PIC_TYPE_SCENE) {
                if (lastMakeType != PictureInfo.PIC_TYPE_SCENE && makeType == PictureInfo.PIC_TYPE_SCENE) {
                    gpuScenePreviewMethod.resetRenderMethod();
                }
                gpuScenePreviewMethod.setPreview(pictureInfo, data, callback);
                sdk.renderActionWithWait(gpuScenePreviewMethod);
            }
        } else {
            if (pictureInfo.renderAsEffect()) {
                cpuPreviewMethod.makePreview(pictureInfo, data, callback, needOrgPreview);
            } else {
                cpuPreviewMethod.makeScenePreview(pictureInfo, data, callback);
            }
        }
        lastMakeType = pictureInfo.getPictureType();
        lastMakeByGPU = makeByGPU;
    }

    /**
     * Returns false when there is no application context or the factory gives no SDK. On success,
     * this thread is registered for reload callbacks, which is undone wherever the SDK is
     * destroyed.
     */
    private boolean initSDK() {
        Context context = Baby360Application.getAppContext();
        if (context == null) {
            GLogger.e(TAG, "初始化PGImageSDK失败,appContextRef.get() return null");
            return false;
        }
        gpuNormalPreviewMethod = new GPUNormalPreviewMethod();
        gpuScenePreviewMethod = new GPUScenePreviewMethod();
        sdk = GPUImageSdkFactory.getPGImageSDK();
        if (sdk == null) {
            return false;
        }
        GPUImageSdkFactory.registerSDK(this);
        return true;
    }

    @Override
    public void reloadResources() {
        needReloadSources = true;
    }

    public int getCount() {
        // Includes the empty stop request once finish has queued it.
        return mQueue.size();
    }

    /**
     * One queued request; a default instance with null info serves as the stop request.
     */
    private static class SaveRequest {
        private PictureInfo info = null;
        private byte[] data = null;
        private IPreviewCallback callback = null;
        private boolean reuseData = false;
        private boolean needOrgPreview = false;
    }

    public interface IPreviewMaker {
        void onAllPreviewMaked();
    }
}
