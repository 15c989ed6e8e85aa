/*
 * Analyses a user-selected set of gallery pictures one at a time on its own thread.
 * initBabyTagInfo queues every unimported, unchecked slot and marks it as waiting. run then drains
 * that queue: each picture reuses a stored tag result when one exists, is skipped if ignored, or
 * else is scaled, saved to a temporary JPEG and uploaded. The thread blocks on mUploadLock until
 * the upload callback reports back. Each result goes to updateBabyPicAnalysisResult, and
 * notifyBabyTagDone fires once after the loop ends by stop or by an empty queue. pauseBabyTag and
 * stopBabyTag coordinate with the loop through this object's monitor.
 */
package com.renbenix.camera360.gallery.babyAnalysise;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.gallery.data.LocalMediaItem;
import com.renbenix.camera360.gallery.data.MediaItem;
import com.renbenix.camera360.gallery.ui.PhotoSelector;
import com.renbenix.camera360.gallery.ui.layout.BaseSlotLayout;
import com.renbenix.camera360.save.sandbox.SandBoxConstants;
import com.renbenix.camera360.save.sandbox.SandBoxSql;
import com.renbenix.lib.image.BitmapUtils;
import com.renbenix.lib.log.GLogger;
import com.renbenix.lib.util.FileUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.login.model.User;
import us.renbenix.lib.network.NetworkUtils;

public class ManualAnalysisBabyPicThread extends Thread {

    private static String TAG = "AnalysisBabyPicThread";

    private static final String BABY_ANALYSIS_URL = "https://analysis.example/detectBaby/isBaby/detectBaby";

    private static String sTempPathForUploadPic = SandBoxConstants.SAND_B0X_ROOT + "baby_tag_upload.jpg";

    private UploadStateListener sStateListener;

    private final byte[] mUploadLock = new byte[0];

    /**
     * Written by the upload callback and by run, and always under mUploadLock. It is the condition
     * run waits on, so a notify that arrives before the wait is not lost.
     */
    private boolean mUploadDone;

    private LinkedBlockingQueue<BabyPicAnalysisItem> mTagBabyPicLists;

    private AtomicBoolean mPause = new AtomicBoolean(false);

    private AtomicBoolean mStop = new AtomicBoolean(false);

    /**
     * The same list object passed to the constructor; clearResource empties it, so the caller's
     * list is emptied too.
     */
    private ArrayList<MediaItem> mTagItems;

    /**
     * Created lazily by addIgnoreBabyTagItem, possibly from another thread. It is volatile so run
     * sees the new list, and copy-on-write so run can iterate it while items are added.
     */
    private volatile CopyOnWriteArrayList<BabyPicAnalysisItem> mIgnoreTagBabyItem;

    public ManualAnalysisBabyPicThread(ArrayList<MediaItem> items, UploadStateListener listener) {
        mTagItems = items;
        sStateListener = listener;
        mPause.set(false);
        mStop.set(false);
    }

    /**
     * Synchronized so two callers cannot both create the list. Duplicates are detected through
     * BabyPicAnalysisItem.equals, meaning by order id.
     */
    public synchronized void addIgnoreBabyTagItem(BabyPicAnalysisItem item) {
        if (mIgnoreTagBabyItem == null)
            mIgnoreTagBabyItem = new CopyOnWriteArrayList<BabyPicAnalysisItem>();
        if (!mIgnoreTagBabyItem.contains(item))
            mIgnoreTagBabyItem.add(item);
    }

    /**
     * Only unpausing notifies; pausing just sets the flag, and run checks it before taking its
     * next item.
     */
    public void pauseBabyTag(boolean isPause) {
        mPause.set(isPause);
        if (!isPause) {
            synchronized (this) {
                this.notify();
            }
        }
    }

    public void stopBabyTag(boolean isStop) {
        mStop.set(isStop);
        if (isStop) {
            synchronized (this) {
                this.notify();
            }
        }
    }

    @Override
    public void run() {
        // Built on this thread before the loop. The selector enters waiting mode only if at least
        // one picture was queued.
        mTagBabyPicLists = initBabyTagInfo();
        if (mTagBabyPicLists != null && mTagBabyPicLists.size() > 0) {
            PhotoSelector.getInstance().enterWaittingForTagMode();
        }
        HashMap<String, Integer> allTagInfo = null;
        try {
            // A map from media id, as a string, to a stored tag value. If the lookup throws, the
            // map stays null and every queued picture is uploaded.
            allTagInfo = SandBoxSql.getInstance().getAllTagedPicsId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (allTagInfo != null) {
            GLogger.i(TAG, "startBabyTag items" + mTagItems.size() + " allTagInfo = " + allTagInfo.size());
        } else {
            GLogger.i(TAG, "allTagInfo is null");
        }
        while (!mStop.get()) {
            if (mPause.get()) {
                synchronized (this) {
                    try {
                        // The loop re-checks both flags after each wake-up, so a spurious wake-up
                        // does not resume work. A stop request ends the wait even while the thread
                        // is still paused.
                        while (mPause.get() && !mStop.get()) {
                            this.wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (mStop.get()) {
                    break;
                }
            }
            // Normal completion: once the queue is drained, the loop exits and the cleanup after
            // it runs.
            if (mTagBabyPicLists == null || mTagBabyPicLists.size() == 0) {
                clearResource();
                break;
            }
            final BabyPicAnalysisItem item = mTagBabyPicLists.poll();
            if (item == null || TextUtils.isEmpty(item.getBabyImagePath())) {
                continue;
            }
            if (allTagInfo != null && allTagInfo.containsKey(String.valueOf(item.getBabyImageId()))) {
                // A stored value of 1 is reported as "1" and any other value as "0". isFromCache
                // is true because no upload took place.
                boolean isTag = allTagInfo.get(String.valueOf(item.getBabyImageId())) == 1 ? true : false;
                int tagCode = isTag ? 1 : 0;
                GLogger.i(TAG, " this picture already by tag !!! mediaItem.id = " + item.getBabyImageId() +
                        "tagCode = " + tagCode);
                item.setBabyImageAnalysisResult(String.valueOf(tagCode));
                if (sStateListener != null)
                    sStateListener.updateBabyPicAnalysisResult(item, true);
                try {
                    // Stored results are reported at most one every 200 ms; an interrupt only ends
                    // the sleep early.
                    sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }
            if (mIgnoreTagBabyItem != null) {
                // Matched by order id, so an item added to the ignore list from its slot is
                // dropped even though it is a different object.
                if (mIgnoreTagBabyItem.contains(item)) {
                    Log.i(TAG, "found the item need ignore !!!");
                    continue;
                }
            }
            // A picture that cannot be decoded or scaled is reported as "0" straight away, without
            // an upload.
            Bitmap forUploadBitmap = BitmapUtils.scalePicture(item.getBabyImagePath(), 256, true);
            if (forUploadBitmap == null) {
                item.setBabyImageAnalysisResult(String.valueOf(0));
                if (sStateListener != null)
                    sStateListener.updateBabyPicAnalysisResult(item, true);
                continue;
            }
            GLogger.i(TAG, "forUploadBitmap width = " + forUploadBitmap.getWidth() + " forUploadBitmap height = " +
                    forUploadBitmap.getHeight());
            try {
                // Every upload reuses this one temporary path. This works only because the loop
                // waits for each upload to finish before writing the next picture.
                FileUtils.saveBitmap(sTempPathForUploadPic, forUploadBitmap, 100);
            } catch (IOException e) {
                e.printStackTrace();
                item.setBabyImageAnalysisResult(String.valueOf(0));
                if (sStateListener != null)
                    sStateListener.updateBabyPicAnalysisResult(item, true);
                continue;
            }

            // The width and height sent to the server are those of the scaled bitmap, not of the
            // original file.
            HashMap<String, String> params = buildCommonParams(item, forUploadBitmap.getWidth(), forUploadBitmap.getHeight());
            UploadRequest uploadRequest = new UploadRequest(BABY_ANALYSIS_URL, params, sTempPathForUploadPic, new UploadRequest.UploadCallback() {
                @Override
                public void onResponse(int resultCode) {
                    GLogger.i(TAG, "onResponse resultCode = " + resultCode);
                    // Runs on whatever thread the request delivers its callback on. The listener
                    // is called before mUploadDone is set, so run does not move on until the
                    // listener has returned.
                    item.setBabyImageAnalysisResult(String.valueOf(resultCode));
                    if (sStateListener != null)
                        sStateListener.updateBabyPicAnalysisResult(item, false);
                    synchronized (mUploadLock) {
                        mUploadDone = true;
                        mUploadLock.notify();
                    }
                }

                @Override
                public void onError(String msg) {
                    GLogger.i(TAG, "onError = " + msg);
                    // Every failure is reported to the listener as "404", whatever message the
                    // request produced.
                    item.setBabyImageAnalysisResult("404");
                    if (sStateListener != null)
                        sStateListener.updateBabyPicAnalysisResult(item, false);
                    synchronized (mUploadLock) {
                        mUploadDone = true;
                        mUploadLock.notify();
                    }
                }
            });
            // The flag is reset before execute, so a callback that fires before run reaches the
            // wait still leaves mUploadDone true. Resetting it after execute could wipe out that
            // result and block the thread forever.
            synchronized (mUploadLock) {
                mUploadDone = false;
            }
            uploadRequest.execute();
            synchronized (mUploadLock) {
                try {
                    // Waits until a callback sets the flag; an interrupt leaves the wait and moves
                    // on to the next item.
                    while (!mUploadDone) {
                        mUploadLock.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached both by stop and by an empty queue, so the temporary file is removed and
        // notifyBabyTagDone fires exactly once per run.
        FileUtils.deleteFile(sTempPathForUploadPic);
        if (sStateListener != null)
            sStateListener.notifyBabyTagDone();
        clearResource();
    }

    private void clearResource() {
        if (mIgnoreTagBabyItem != null) {
            mIgnoreTagBabyItem.clear();
        }
        if (mTagItems != null) {
            mTagItems.clear();
        }
    }

    private HashMap<String, String> buildCommonParams(BabyPicAnalysisItem entity, int bmpWidth, int bmpHeight) {

        HashMap<String, String> params = new HashMap<String, String>();

        User user = Baby360.getAppUser();
        if (user.isLogin()) {
            params.put("x:token", user.getInfo().token);
            params.put("x:userId", user.getInfo().userId);
        }
        params.put("x:appId", "YOUR_APP_ID");
        params.put("x:action", "add");

        params.put("x:exifTime", String.valueOf(entity.getTime() / 1000));
        params.put("x:babyId", Baby360.getMyAlbum().getBabyId()); //当前选择的

        params.put("x:width", String.valueOf(bmpWidth));
        params.put("x:height", String.valueOf(bmpHeight));

        // 获取地理信息
        String str = CameraBusinessSettingModel.instance().getCachedGeoLocation();
        if (str != null && !str.isEmpty()) {
            String[] split = str.split(",");
            if (split != null && split.length == 2) {
                params.put("x:longitude", split[0]);
                params.put("x:latitude", split[1]);
            }
        }

        params.put("x:effect", "none"); //图片特效，无法获取
        params.put("x:cameraModel", "normal"); //是否是宝宝模式拍照

        // 获取签名
        String token = NetworkUtils.getSigByParamMap(params, "YOUR_SIGNATURE_SECRET");
        params.put("x:sig", token);
        return params;
    }


    /**
     * Assumes mTagItems and the selector's current bucket slot positions are in the same order,
     * because index i is used in both. Each element must also be a LocalMediaItem. For items
     * [imported, unchecked, checked], only index 1 is queued, with order id 1, and only that slot
     * is marked waiting.
     */
    private LinkedBlockingQueue<BabyPicAnalysisItem> initBabyTagInfo() {

        LinkedBlockingQueue<BabyPicAnalysisItem> list = new LinkedBlockingQueue<BabyPicAnalysisItem>();

        for (int i = 0; i < mTagItems.size(); i++) {
            LocalMediaItem mediaItem = (LocalMediaItem)mTagItems.get(i);
            if (!mediaItem.isImport) {
                Log.i(TAG, " mTagItems.size = " + mTagItems.size());
                Log.i(TAG, " PhotoSelector.getInstance().getCurrentBucketSlotPos()  = " +
                        PhotoSelector.getInstance().getCurrentBucketSlotPos().size());
                boolean isItemCheck = PhotoSelector.getInstance().getCurrentBucketSlotPos().get(i).isChecked;
                if (isItemCheck) {
                    Log.i(TAG, "isItemCheck = " + isItemCheck + " (i + 1) = " + (i + 1));
                    continue;

                } else {
                    PhotoSelector.getInstance().setWaittingForTagSlot(i, true);
                    BabyPicAnalysisItem item = new BabyPicAnalysisItem();
                    item.setBabyImagePath(mediaItem.filePath);
                    item.setTime(mediaItem.dateTakenInMs);
                    item.setOrderId(i);
                    item.setBabyImageId(mediaItem.id);
                    list.add(item);
                }
            }
        }
        GLogger.i(TAG, "list.size = " + list.size());
        return list;
    }

    /**
     * Throws if called before run has built the queue, because mTagBabyPicLists is null until
     * then.
     */
    public boolean hasTaskNotComplete() {
        return mTagBabyPicLists.size() > 0;
    }

    public interface UploadStateListener {

        /**
         * isFromCache is true when the result came from stored tag data or a local decode or save
         * failure, and false when it came from an upload callback.
         */
        public void updateBabyPicAnalysisResult(final BabyPicAnalysisItem item, boolean isFromCache);

        public void notifyBabyTagDone();
    }
}
