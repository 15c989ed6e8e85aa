/*
 * Runs one worker thread that saves pictures one at a time, each through the strategy queued with
 * it. Callers enqueue with addImage, which blocks while five requests are pending. The worker
 * takes the head, saves it outside the lock, then removes it and wakes blocked callers. Queue and
 * stop-flag access all go through the ImageSaver monitor. Once finish is called, the worker drains
 * the queue, reports onAllSaveFinish and exits.
 */
package com.renbenix.camera360.save;

import android.content.ContentResolver;

import com.renbenix.camera360.photoedit.PictureInfo;
import com.renbenix.lib.log.GLogger;

import java.util.ArrayList;

/**
 * Saves pictures on a background thread through their save strategies.
 */
public class ImageSaver extends Thread {
    private static final String TAG = ImageSaver.class.getSimpleName();
    /**
     * Upper bound on pending requests, including the one being saved, because it stays at the head
     * until its save ends.
     */
    private static final int QUEUE_LIMIT = 5;

    private ArrayList<SaveRequest> mQueue;
    private boolean mStop;
    private ContentResolver mContentResolver;
    private IImageSaver mListener;

    public ImageSaver(ContentResolver resolver) {
        setPriority(Thread.MAX_PRIORITY);
        setName("Image Saver Thread");
        mQueue = new ArrayList<SaveRequest>();
        mContentResolver = resolver;
        // Starting the thread is the constructor's last step, after the queue exists, so the saver
        // is already live when construction returns.
        start();
    }

    public void addImage(final byte[] data, PictureInfo pictureInfo, IImageSaveStrategy saveStrategy) {
        GLogger.i("makePreview", "start add image to queue");
        if (pictureInfo == null) {
            GLogger.e(TAG, "insert image fail, pictureInfo is null");
            return;
        } else {
            int pictype = pictureInfo.getPictureType();
            // These picture types may be queued without data
            if(pictype!=PictureInfo.PIC_TYPE_PUZZLE_SPLICE&&pictype!=PictureInfo.PIC_TYPE_PUZZLE&&pictype!=PictureInfo.PIC_TYPE_RPLACE_EFFECT&&pictype!=PictureInfo.PIC_TYPE_SUPERIMPOSE_EFFECT && data == null) {
                GLogger.e(TAG, "insert image fail, data is null");
                return;
            }
        }

        SaveRequest r = new SaveRequest();
        r.data = data;
        r.pictureInfo = pictureInfo;
        r.saveStrategy = saveStrategy;

        synchronized (this) {
            // With five requests queued, a sixth caller waits here until the worker removes a
            // finished head; an interrupt is swallowed and the size is checked again.
            while (mQueue.size() >= QUEUE_LIMIT) {
                try {
                    wait();
                } catch (InterruptedException ex) {
                    // ignore.
                }
            }
            mQueue.add(r);
            notifyAll(); // Tell saver thread there is new work to do.
        }
    }

    @Override
    public void run() {
        while (true) {
            SaveRequest r;
            synchronized (this) {
                if (mQueue.isEmpty()) {
                    notifyAll(); // wake threads waiting for the queue to drain
                    // The stop flag is only honoured once the queue is empty, so every request
                    // queued before finish is still saved.
                    if (mStop) {
                        if (null != mListener) {
                            mListener.onAllSaveFinish();
                        }
                        return;
                    }
                    try {
                        wait();  // Nothing to do, wait for new work.
                    } catch (InterruptedException ex) {
                        // ignore.
                    }
                    continue;
                }
                // The request is read but not removed, so getCount and the limit still count it
                // while storeImage runs without the lock.
                r = mQueue.get(0);
            }
            GLogger.i(TAG, "start storeImage !");
            boolean bSaveSuccess = storeImage(r);
            synchronized (this) {
                mQueue.remove(0);
                notifyAll();  // the main thread may wait in addImage
            }
            // Called outside the lock, after removal, once per request with the strategy's boolean
            // result.
            if (null != mListener) {
                mListener.onItemSaveFinish(bSaveSuccess);
            }
        }
    }

    public void finish() {
        synchronized (this) {
            mStop = true;
            notifyAll();
        }
    }

    /**
     * Clearing the flag only helps while the worker is still running; once run has returned, the
     * thread cannot be restarted.
     */
    public void cancelFinish() {
        synchronized (this) {
            mStop = false;
        }
    }

    private boolean storeImage(SaveRequest request) {
        IImageSaveStrategy saveStrategy = request.saveStrategy;
        byte[] data = request.data;
        PictureInfo pictureInfo = request.pictureInfo;
        return saveStrategy.save(data, pictureInfo);
    }

    public void setListener(IImageSaver listener) {
        mListener = listener;
    }

    public int getCount() {
        synchronized (this) {
            return mQueue.size();
        }
    }

    private class SaveRequest {
        byte[] data;
        PictureInfo pictureInfo;
        IImageSaveStrategy saveStrategy;
    }

    public interface IImageSaver {
        void onAllSaveFinish();

        void onItemSaveFinish(boolean isSaveSuccess);
    }
}
