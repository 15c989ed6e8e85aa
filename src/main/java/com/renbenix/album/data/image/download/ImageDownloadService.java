/*
 * Runs image downloads as a started Android service. onStartCommand hands each intent and its
 * start id to a handler on a background HandlerThread, so onHandleIntent processes download, retry
 * and cancel intents one at a time in arrival order. Downloads go into a RequestQueue built on
 * first use. Its dispatcher threads report back through a listener that turns each event into a
 * broadcast and, on completion, may stop the service. sInstance exposes the running service so
 * other code can read the current and failed request counts.
 */
package com.renbenix.album.data.image.download;

import us.renbenix.baby360.download.Request;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.renbenix.album.common.PGLog;
import com.renbenix.album.data.download.PGImageDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageDownloadService extends Service {
    private static final String TAG = "ImageDownloadService";

    public static final String ACTION_DOWNLOAD_PICTURE = "PictureDownloadService.download_picture";
    public static final String ACTION_CANCEL_DOWNLOAD_PICTURE = "PictureDownloadService.cancel_download_picture";
    public static final String ACTION_RE_DOWNLOAD_ERROR_PICTURE = "PictureDownloadService.re_download_error_picture";
    public static final String ACTION_DOWNLOAD_REMAIN_CHANGE = "PictureDownloadService.remain_change";
    public static final String EXTRA_PICTURE_MEDIA_PATH = "PictureDownloadService.media_path";
    public static final String EXTRA_PICTURE_REQUEST = "PictureDownloadService.request";
    public static final String KEY_REMAIN_SIZE = "PictureDownloadService.remain_size";

    public static final String INTENT_ACTION_DOWNLOAD_STATE = "intent.action.download_state";
    public static final String INTENT_DOWNLOAD_STATE = "intent.download_state";

    public static final String EXTRA_DOWNLOADED = "intent.downloaded";
    public static final String EXTRA_TOTAL = "intent.total";

    /**
     * Set in onCreate and cleared in onDestroy, so instance() returns null whenever the service is
     * not created.
     */
    private static ImageDownloadService sInstance;
    /**
     * Created by performDownload on the first download or retry, then stopped and cleared on the
     * handler thread in onDestroy.
     */
    private RequestQueue mQueue;
    private ImageDownloadListener mImageDownloadListener;

    private ServiceHandler mServiceHandler;
    // Start id of the last intent the handler thread has handled.
    private volatile int mLastHandledStartId;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PGLog.i(TAG, "onStartCommand");

        // Nothing is handled on the calling thread; the intent and startId travel to
        // ServiceHandler as the message's obj and arg1.
        Message message = mServiceHandler.obtainMessage();
        message.obj = intent;
        message.arg1 = startId;
        mServiceHandler.sendMessage(message);

        // With START_NOT_STICKY the system does not recreate the service after its process is
        // killed unless new start intents are pending, so requests held in memory are then lost.
        return START_NOT_STICKY;
    }

    // Runs on the service handler thread, not on the main thread.
    protected void onHandleIntent(Intent intent) {
        // Actions are matched with TextUtils.equals, so an intent with no action or an unknown
        // action is ignored.
        String action = intent.getAction();
        if (TextUtils.equals(action, ACTION_DOWNLOAD_PICTURE)) {
            List<Request> pathList = intent.getParcelableArrayListExtra(EXTRA_PICTURE_MEDIA_PATH);
            PGLog.i(TAG, "onHandleIntent DOWNLOAD_PICTURE size = " + pathList.size());
            performDownload(pathList);

        } else if (TextUtils.equals(action, ACTION_RE_DOWNLOAD_ERROR_PICTURE)) {
            // The request leaves the failed list before it is queued again, so a retried request
            // is not counted as both failed and current.
            Request request = intent.getParcelableExtra(EXTRA_PICTURE_REQUEST);
            if (mQueue != null) {
                mQueue.removeRequestFromFailedList(request);
            }

            List<Request> pathList = new ArrayList<Request>(1);
            pathList.add(request);
            performDownload(pathList);

        } else if (TextUtils.equals(action, ACTION_CANCEL_DOWNLOAD_PICTURE)) {
            // Cancel only marks matching current requests and drops them from the failed list; the
            // dispatcher checks isCanceled before and during its download.
            Request request = intent.getParcelableExtra(EXTRA_PICTURE_REQUEST);
            if (mQueue != null) {
                mQueue.cancel(request);
            }
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();

        PGLog.i(TAG, "onCreate");

        sInstance = this;
        // Intents are handled on this background-priority thread instead of the main thread.
        HandlerThread handlerThread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();

        Looper serviceLooper = handlerThread.getLooper();
        mServiceHandler = new ServiceHandler(serviceLooper);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        PGLog.i(TAG, "onDestroy");

        sInstance = null;

        // Runs on the handler thread after the intent it may be handling, then quits its looper.
        mServiceHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mQueue != null) {
                    mQueue.stop();
                    mQueue = null;
                }
                // Quitting the looper ends the HandlerThread, and messages still queued behind
                // this runnable are discarded.
                Looper.myLooper().quit();
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static ImageDownloadService instance() {
        return sInstance;
    }

    public static boolean hasInstance() {
        return sInstance != null;
    }

    /**
     * The queue and its listener are created once under the class lock and reused for later
     * intents, and all dispatcher threads share that one listener.
     */
    private void performDownload(List<Request> pathList) {
        if (mQueue == null) {
            synchronized (ImageDownloadService.class) {
                if (mQueue == null) {
                    mImageDownloadListener = getDownloadListener();
                    mQueue = new RequestQueue(new PGImageDownloader(this), mImageDownloadListener);
                    mQueue.start();
                }
            }
        }

        PGLog.i(TAG, "performDownload size = " + pathList.size());

        // add() itself reports the new queue size through onRemainSizeChange.
        mQueue.add(pathList);

        // This broadcast carries no KEY_REMAIN_SIZE extra, unlike the one sent through the
        // listener.
        Intent intent = new Intent(ACTION_DOWNLOAD_REMAIN_CHANGE);
        sendBroadcast(intent);
    }

    /**
     * Builds the listener once and returns the cached one afterwards; its callbacks run on the
     * dispatcher threads, not on the handler thread.
     */
    private ImageDownloadListener getDownloadListener() {
        if(mImageDownloadListener == null) {
            mImageDownloadListener = new ImageDownloadListener() {

                @Override
                public void onDownloadError(Request request) {
                    Log.i(TAG, "onDownloadError");
                    Intent intent = new Intent();
                    intent.setAction(INTENT_ACTION_DOWNLOAD_STATE);
                    intent.putExtra(INTENT_DOWNLOAD_STATE, DownloadState.DOWNLOAD_ERROR);
                    intent.putExtra(EXTRA_PICTURE_REQUEST, request);
                    sendBroadcast(intent);
                }

                @Override
                public void onRemainSizeChange(int remainSize) {
                    Log.i(TAG, "onRemainSizeChange");
                    Intent intent = new Intent();
                    intent.setAction(ACTION_DOWNLOAD_REMAIN_CHANGE);
                    intent.putExtra(KEY_REMAIN_SIZE, remainSize);
                    sendBroadcast(intent);
                }

                @Override
                public void onDownloadComplete(Request request) {
                    // notify the media scanner to scan the file
                    Log.i(TAG, "onDownloadComplete");

                    // The media scanner is asked to index the file only if it exists at
                    // saveFilePath.
                    Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    File scanFile = new File(request.saveFilePath);

                    if (scanFile.exists()) {
                        Uri pathUri = Uri.fromFile(scanFile);
                        scanIntent.setData(pathUri);
                        sendBroadcast(scanIntent);
                    }


                    Intent intent = new Intent();
                    intent.setAction(INTENT_ACTION_DOWNLOAD_STATE);
                    intent.putExtra(INTENT_DOWNLOAD_STATE, DownloadState.DOWNLOAD_SUCCESS);
                    intent.putExtra(EXTRA_PICTURE_REQUEST, request);
                    sendBroadcast(intent);

                    // Stops the service once no request is current and none has failed, unless a
                    // newer start intent is still waiting for the handler thread.
                    if (getDownloadingPicCount() <= 0 && getDownloadFailPicCount() <= 0) {
                        Log.i(TAG, "stopSelf()");
                        stopSelf(mLastHandledStartId);
                    }

                }

                @Override
                public void onDownloadProgress(Request request, int downloaded, int total) {
                    Log.i(TAG, "onDownloadProgress");
                    Intent intent = new Intent();
                    intent.setAction(INTENT_ACTION_DOWNLOAD_STATE);
                    intent.putExtra(INTENT_DOWNLOAD_STATE, DownloadState.DOWNLOAD_PROGRESS);
                    intent.putExtra(EXTRA_DOWNLOADED, downloaded);
                    intent.putExtra(EXTRA_TOTAL, total);
                    intent.putExtra(EXTRA_PICTURE_REQUEST, request);
                    sendBroadcast(intent);
                }

                @Override
                public void onDownloadCancel(Request request)  {
                    Log.i(TAG, "onDownloadCancel");
                    Intent intent = new Intent();
                    intent.setAction(INTENT_ACTION_DOWNLOAD_STATE);
                    intent.putExtra(INTENT_DOWNLOAD_STATE, DownloadState.DOWNLOAD_CANCEL);
                    intent.putExtra(EXTRA_PICTURE_REQUEST, request);
                    sendBroadcast(intent);
                }
            };
        }

        return mImageDownloadListener;
    }

    /**
     * Counts requests in the queue's current set, that is, queued or being downloaded; it is 0
     * before any queue exists or after onDestroy has cleared it.
     */
    public int getDownloadingPicCount() {
        return mQueue == null ? 0 : mQueue.getRemainRequestCount();
    }

    public int getDownloadFailPicCount() {
        return mQueue == null ? 0 : mQueue.getFailedRequestCount();
    }

    /**
     * Runs on the HandlerThread's looper, so intents are handled one after another.
     */
    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Intent intent = (Intent) msg.obj;
            onHandleIntent(intent);
            // The id is recorded after handling, so the id passed to stopSelf belongs to an intent
            // that has already been processed.
            mLastHandledStartId = msg.arg1;
        }
    }

    /**
     * Values of the INTENT_DOWNLOAD_STATE extra; DOWNLOAD_ERROR is 2 here, while the dispatcher
     * uses -1 internally.
     */
    public interface DownloadState {
        int DOWNLOAD_CANCEL = 0;
        int DOWNLOAD_SUCCESS = 1;
        int DOWNLOAD_ERROR = 2;
        int DOWNLOAD_PROGRESS = 3;
    }
}
