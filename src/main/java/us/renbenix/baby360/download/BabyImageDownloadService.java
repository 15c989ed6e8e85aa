/*
 * Runs downloads in a started Android service. Each start intent is queued to a background
 * HandlerThread, which acts on the intent's action: it adds new requests, retries a failed one or
 * cancels one. The RequestQueue is created lazily on the first download and then fed every batch.
 * Its listener broadcasts state intents, adds finished files to the media store once nothing
 * remains, and stops the service when nothing is pending or failed. onDestroy posts the queue
 * shutdown and the looper exit onto the handler thread, so they run after any intent already
 * queued there.
 */
package us.renbenix.baby360.download;

import android.app.Service;
import android.content.Intent;
import android.media.ExifInterface;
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
import com.renbenix.camera360.save.Storage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BabyImageDownloadService extends Service {
    /**
     * 开始下载图片
     */
    public static final String ACTION_DOWNLOAD_PICTURE = "PictureDownloadService.download_picture";
    /**
     * 取消正在下载的图片
     */
    public static final String ACTION_CANCEL_DOWNLOAD_PICTURE = "PictureDownloadService.cancel_download_picture";
    /**
     * 重新下载下载错误的图片
     */
    public static final String ACTION_RE_DOWNLOAD_ERROR_PICTURE = "PictureDownloadService.re_download_error_picture";
    /**
     * 待下载的图片发生改变，比如新增下载任务
     */
    public static final String ACTION_DOWNLOAD_REMAIN_CHANGE = "PictureDownloadService.remain_change";
    /**
     * 待下载的图片路径列表
     */
    public static final String EXTRA_PICTURE_MEDIA_PATH = "PictureDownloadService.media_path";
    /**
     * 单张图片的下载请求
     */
    public static final String EXTRA_PICTURE_REQUEST = "PictureDownloadService.request";
    /**
     * 待下载的图片数量
     */
    public static final String KEY_REMAIN_SIZE = "PictureDownloadService.remain_size";
    /**
     * Receivers listen for this action and read the state, one of DownloadState's values, under
     * INTENT_DOWNLOAD_STATE.
     */
    public static final String INTENT_DOWNLOAD_STATE = "intent.download_state";
    public static final String INTENT_ACTION_DOWNLOAD_STATE = "intent.action.download_state";

    /**
     * The listener in this class only sends DOWNLOAD_ERROR and DOWNLOAD_SUCCESS. These numbers are
     * separate from the dispatcher's private codes, where error is -1 rather than 2.
     */
    public interface DownloadState {
        int DOWNLOAD_SUCCESS = 1;
        int DOWNLOAD_CANCEL = 0;
        int DOWNLOAD_ERROR = 2;
        int DOWNLOAD_PROGRESS = 3;
    }

    private static final String TAG = "ImageDownloadService";
    /**
     * Set in onCreate and cleared in onDestroy; read through instance() and hasInstance().
     */
    private static BabyImageDownloadService sInstance;
    // 用于store 需要scan 的file path
    private final List<String> mNeedScanFiles = new ArrayList<String>();
    /**
     * 下载进度信息，用于通知
     */
    public static final String EXTRA_TOTAL = "intent.total";
    public static final String EXTRA_DOWNLOADED = "intent.downloaded";
    public static final String FAIL_PIC_COUNT = "fail_pic_count";
    /**
     * Created in onCreate, which Android always runs before onStartCommand, so it is set by the
     * time intents arrive.
     */
    private ServiceHandler mServiceHandler;
    private BabyImageDownloadListener mBabyImageDownloadListener;
    /**
     * Created by the first performDownload. onDestroy's posted cleanup sets it back to null.
     */
    private RequestQueue mQueue;
    // Start id of the last intent the handler thread has handled.
    private volatile int mLastHandledStartId;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PGLog.i(TAG, "onStartCommand");
        // Every intent, whatever its action, is handled in arrival order on the handler thread,
        // off the main thread.
        Message msg = mServiceHandler.obtainMessage();
        msg.obj = intent;
        msg.arg1 = startId;
        mServiceHandler.sendMessage(msg);
        // START_NOT_STICKY: if the process is killed, the system does not restart the service with
        // a null intent.
        return START_NOT_STICKY;
    }

    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Intent intent = (Intent) msg.obj;
            onHandleIntent(intent);
            // Recorded only after the intent is handled, so the id later passed to stopSelf
            // belongs to an intent whose requests are already queued.
            mLastHandledStartId = msg.arg1;
        }
    }

    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        if (TextUtils.equals(action, ACTION_DOWNLOAD_PICTURE)) {
            List<Request> requests = intent.getParcelableArrayListExtra(EXTRA_PICTURE_MEDIA_PATH);
            PGLog.i(TAG, "onHandleIntent DOWNLOAD_PICTURE size = " + requests.size());
            performDownload(requests);
        } else if (TextUtils.equals(action, ACTION_RE_DOWNLOAD_ERROR_PICTURE)) {
            Request request = intent.getParcelableExtra(EXTRA_PICTURE_REQUEST);
            // With no queue yet there is no failed list to update, and performDownload below
            // creates the queue.
            if (mQueue != null) {
                mQueue.removeRequestFromFailedList(request);
            }
            List<Request> requests = new ArrayList<Request>(1);
            requests.add(request);
            performDownload(requests);

        } else if (TextUtils.equals(action, ACTION_CANCEL_DOWNLOAD_PICTURE)) {
            Request request = intent.getParcelableExtra(EXTRA_PICTURE_REQUEST);
            // With no queue yet, a cancel intent does nothing.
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
        // A dedicated thread at background priority runs all intent handling one message at a
        // time.
        HandlerThread thread = new HandlerThread("ServiceStartArguments",
                Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        mServiceHandler = new ServiceHandler(thread.getLooper());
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
                // Done on the handler thread, so no performDownload can run against a queue that
                // is being stopped. Clearing the field makes both count getters return 0.
                if (mQueue != null) {
                    mQueue.stop();
                    mQueue = null;
                }
                Looper.myLooper().quit();
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; binding returns no interface.
        return null;
    }

    public static BabyImageDownloadService instance() {
        return sInstance;
    }

    public static boolean hasInstance() {
        return sInstance != null;
    }

    /**
     * The queue and its listener are built once, on first use, and then reused. Each call adds its
     * requests and broadcasts ACTION_DOWNLOAD_REMAIN_CHANGE.
     */
    private void performDownload(List<Request> requests) {
        if (mQueue == null) {
            synchronized (BabyImageDownloadService.class) {
                if (mQueue == null) {
                    mBabyImageDownloadListener = getDownloadListener();
                    mQueue = new RequestQueue(new PGImageDownloader(this),
                            mBabyImageDownloadListener);
                    mQueue.start();
                }
            }
        }
        PGLog.i(TAG, "performDownload size = " + requests.size());
        mQueue.add(requests);
        Intent broadcastRemainChange = new Intent(ACTION_DOWNLOAD_REMAIN_CHANGE);
        sendBroadcast(broadcastRemainChange);
    }

    /**
     * Bound to the main looper, because Android constructs services on the main thread.
     */
    private Handler mMainThreadHandler = new Handler();

    /**
     * 下载监听
     */
    private BabyImageDownloadListener getDownloadListener() {

        // Returns the listener already built, so the field and the queue share one instance.
        if (mBabyImageDownloadListener != null)
            return mBabyImageDownloadListener;
        else
            mBabyImageDownloadListener = new BabyImageDownloadListener() {

                @Override
                public void onDownloadError(final Request request) {
                    PGLog.i(TAG, "onDownloadError");

                    // Broadcasts the error state with the current failed count. If nothing remains
                    // to download, it then sends a media-scan broadcast for each collected path
                    // that still exists and empties the list. This callback never stops the
                    // service.
                    int errorCount = getDownloadFailPicCount();
                    Intent intent = new Intent();
                    intent.setAction(INTENT_ACTION_DOWNLOAD_STATE);
                    intent.putExtra(INTENT_DOWNLOAD_STATE,DownloadState.DOWNLOAD_ERROR);
                    intent.putExtra(EXTRA_PICTURE_REQUEST,request);
                    intent.putExtra(FAIL_PIC_COUNT,errorCount);
                    sendBroadcast(intent);

                    int remainCount  = getDownloadingPicCount();
                    synchronized (mNeedScanFiles) {
                        if (remainCount <= 0) {
                            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            for (String path:mNeedScanFiles){
                                File file = new File(path);
                                if(file.exists()){
                                    Uri data = Uri.fromFile(file);
                                    // One scan intent is reused; its data is replaced before each
                                    // broadcast.
                                    scanIntent.setData(data);
                                    sendBroadcast(scanIntent);
                                }
                            }
                            mNeedScanFiles.clear();
                        }
                    }

                }

                @Override
                public void onDownloadComplete(Request request) {
                    // The service stops only when nothing is left to download and nothing has
                    // failed, so failed requests keep it alive for a retry, and not while a newer
                    // start intent is still waiting for the handler thread.
                    int downloadingCount = getDownloadingPicCount();
                    Log.i(TAG, "onDownloadComplete downloadingCount = " + downloadingCount);
                    if (downloadingCount <= 0 && getDownloadFailPicCount() <= 0) {
                        Log.i(TAG, "stopSelf()");
                        stopSelf(mLastHandledStartId);
                    }

                    synchronized (mNeedScanFiles) {
                        // Every completed path is collected, but files are added to the media
                        // store only when getDownloadingPicCount reaches 0 or less. In a batch of
                        // three, all three are added after the last one completes.
                        mNeedScanFiles.add(request.saveFilePath);
                        if (downloadingCount <= 0){
                            for (String path:mNeedScanFiles){
                                File file = new File(path);
                                if(file.exists()){
                                    String orientation = null;
                                    try {
                                        ExifInterface exifInterface = new ExifInterface(path);
                                        // A missing tag, or an IOException while reading the file,
                                        // leaves orientation null, which is passed as 0.
                                        orientation = exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    // Each file that still exists is registered through
                                    // Storage.addImage with its name, last-modified time and
                                    // orientation.
                                    Storage.addImage(getContentResolver(),file.getName(),file.lastModified(),null,orientation == null ? 0 : Integer.parseInt(orientation),file);

                                }
                            }
                            mNeedScanFiles.clear();

                            // The success state is broadcast once per drained batch. It carries
                            // the request that completed last and the current failure count.
                            int failCount = getDownloadFailPicCount();
                            Intent intent = new Intent();
                            intent.setAction(INTENT_ACTION_DOWNLOAD_STATE);
                            intent.putExtra(INTENT_DOWNLOAD_STATE,DownloadState.DOWNLOAD_SUCCESS);
                            intent.putExtra(EXTRA_PICTURE_REQUEST,request);
                            intent.putExtra(FAIL_PIC_COUNT,failCount);
                            sendBroadcast(intent);
                        }
                    }
                }

            };
        return mBabyImageDownloadListener;

    }

    /**
     * Returns 0 when there is no queue, before the first download or after onDestroy's cleanup has
     * run.
     */
    public int getDownloadingPicCount() {
        return mQueue == null ? 0 : mQueue.getRemainRequestCount();
    }

    public int getDownloadFailPicCount() {
        return mQueue == null ? 0 : mQueue.getFailedRequestCount();
    }


}
