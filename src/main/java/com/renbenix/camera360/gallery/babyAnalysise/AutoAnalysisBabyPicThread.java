/*
 * Finds recently taken photos for baby tagging and hands them to a listener in one batch. run
 * queries the MediaStore for images whose date taken falls between a start time and now. It builds
 * one BabyPicAnalysisItem per row into mTagResultList and, unless stopped, passes that list to
 * notifyBabyTagDone. The start time is the stored last-tag time, clamped so the window never
 * starts more than ten minutes before now. The listener is read only at the end of run, so it has
 * to be set before run reaches that point.
 */
package com.renbenix.camera360.gallery.babyAnalysise;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.save.sandbox.SandBoxConstants;
import com.renbenix.camera360.save.sandbox.SandBoxSql;
import com.renbenix.lib.log.GLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.Baby360Application;
import us.renbenix.baby360.login.model.User;
import us.renbenix.lib.network.NetworkUtils;

public class AutoAnalysisBabyPicThread extends Thread {

    private static String TAG = AutoAnalysisBabyPicThread.class.getSimpleName();

    public static String BABY_TAG_LAST_TIME = "baby_tag_last_time";

    private static final String BABY_ANALYSIS_URL = "https://analysis.example/detectBaby/isBaby/detectBaby";

    private static String sTempPathForUploadPic = SandBoxConstants.SAND_B0X_ROOT + "baby_tag_upload.jpg";

    /**
     * Receives the collected items when run finishes; it stays null unless setUploadStateListener
     * is called, and then no result is delivered.
     */
    private UploadStateListener sStateListener;

    private final byte[] mUploadLock = new byte[0];

    private LinkedBlockingQueue<BabyPicAnalysisItem> mTagBabyPicLists;

    /**
     * Cleared by resumeAutoTagThread and set by pauseAutoTagThread; it is an AtomicBoolean so
     * callers on other threads can flip it without holding a lock.
     */
    private AtomicBoolean mPause = new AtomicBoolean(false);

    /**
     * Checked by run just before delivering results, so a stop requested while the query is
     * running suppresses the callback.
     */
    private AtomicBoolean mStop = new AtomicBoolean(false);

    /**
     * Filled as a side effect of getAllNeedTagPics and handed to the listener by reference, so the
     * listener receives this same list object.
     */
    private ArrayList<BabyPicAnalysisItem> mTagResultList = new ArrayList<BabyPicAnalysisItem>();

    private ArrayList<ContentValues> tagPics = new ArrayList<ContentValues>();

    public AutoAnalysisBabyPicThread() {
        mPause.set(false);
        mStop.set(false);
    }

    public void setUploadStateListener(UploadStateListener listener) {
        sStateListener = listener;
    }

    /**
     * Clears the pause flag first, then wakes one thread waiting on this object's monitor; notify
     * must be called while holding that monitor, hence the synchronized block.
     */
    public void resumeAutoTagThread() {
        mPause.set(false);
        synchronized (this) {
            this.notify();
        }
    }

    public void pauseAutoTagThread() {
        mPause.set(true);
    }

    /**
     * Passing false only clears the flag; passing true also wakes a thread waiting on this object
     * so it can observe the stop.
     */
    public void stopBabyTag(boolean isStop) {
        mStop.set(isStop);
        if (isStop) {
            synchronized (this) {
                this.notify();
            }
        }
    }

    /**
     * The order matters: _ID must stay first, because getAllNeedTagPics reads the id by column
     * index 0.
     */
    public final static String PROJECTION[] = {MediaStore.Images.ImageColumns._ID,
            MediaStore.Images.ImageColumns.TITLE,
            MediaStore.Images.ImageColumns.DATE_TAKEN,
            MediaStore.Images.ImageColumns.DATA};

    private LinkedBlockingQueue<BabyPicAnalysisItem> getAllNeedTagPics() {
        LinkedBlockingQueue<BabyPicAnalysisItem> list = new LinkedBlockingQueue<BabyPicAnalysisItem>();
        ContentResolver resolver = Baby360Application.getAppInstance().getContentResolver();
        // Selects rows whose date taken lies strictly between the two bound arguments, and drops
        // files whose path matches the Baby360_ pattern.
        String WHERE_CLAUSE = MediaStore.Images.ImageColumns.DATE_TAKEN + " > ? and " +
                MediaStore.Images.ImageColumns.DATE_TAKEN + " < ?" + " and " +
                MediaStore.Images.ImageColumns.DATA + " not like '%Baby360_%'";
        SharedPreferences sharedPreferences = Baby360.getPreferences();
        //获取上次识别时间
        long lastTagTime = sharedPreferences.getLong(BABY_TAG_LAST_TIME, 0);
        //最多往前推10分钟
        long time = System.currentTimeMillis() - 60 * 10 * 1000;
        GLogger.i(TAG, " getAllNeedTagPics lastTagTime = " + lastTagTime + " time = " + time);
        // Uses the ten-minutes-ago bound if the stored time lies in the future, otherwise the
        // later of the two. With now = 1,000,000 ms, time = 400,000; a stored 0 gives 400,000, and
        // a stored 700,000 stays 700,000.
        lastTagTime = lastTagTime > System.currentTimeMillis() ? time : time > lastTagTime ? time : lastTagTime;
        Cursor cursor = resolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                PROJECTION,
                WHERE_CLAUSE,
                new String[]{String.valueOf(lastTagTime), String.valueOf(System.currentTimeMillis())},
                null);
        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(0);
                    BabyPicAnalysisItem item = new BabyPicAnalysisItem();
                    // The DATA and DATE_TAKEN columns are read by name through getColumnIndex,
                    // unlike the id.
                    String filePath = cursor.getString(cursor.getColumnIndex("_data"));
                    GLogger.i(TAG, " filePath =" + filePath);
                    long dateTakenMs = cursor.getLong(cursor.getColumnIndex("datetaken"));
                    item.setBabyImageId(id);
                    item.setBabyImagePath(filePath);
                    item.setTime(dateTakenMs);
                    mTagResultList.add(item);
                }
            }
        } finally {
            // The finally block closes the cursor even if reading a row throws, so no cursor is
            // left open.
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return list;
    }

    @Override
    public void run() {
        // Runs the MediaStore query on this thread, so the work stays off the caller's thread.
        mTagBabyPicLists = getAllNeedTagPics();
        if (mTagBabyPicLists != null)
            GLogger.i(TAG, " mTagBabyPicLists = " + mTagBabyPicLists.size());
        Log.i(TAG, " mTagResultList.size = " + mTagBabyPicLists.size() + " mTagResultList.size = " + mTagResultList.size());
        if (!mStop.get() && mTagBabyPicLists != null) {
            Log.i(TAG, "new mTagResultList = " + mTagResultList.size());
            if (sStateListener != null) {
                sStateListener.notifyBabyTagDone(mTagResultList);
            }
        }
    }

    private void filterTagResult(ArrayList<BabyPicAnalysisItem> list) {
        ArrayList<String> allList = null;
        try {
            allList = SandBoxSql.getInstance().getAllImportedPicsInfo(Baby360.getMyAlbum().getBabyId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // After a removal at index i, both i and len are decremented, so the element that shifted
        // into slot i is examined next rather than skipped.
        for (int i = 0, len = list.size(); i < len; i++) {
            if (allList.contains(list.get(i).getBabyImageId())) {
                list.remove(i);
                i--;
                len--;
            }
        }
    }

    public interface UploadStateListener {

        public void notifyBabyTagDone(ArrayList<BabyPicAnalysisItem> pictures);
    }

    /**
     * Builds the signed form fields sent with an uploaded picture. Token and user id are added
     * only for a logged-in user, and the signature is computed last, over every other field.
     */
    private HashMap<String, String> buildCommonParams(BabyPicAnalysisItem entity, int bmpWidth, int bmpHeight) {

        HashMap<String, String> params = new HashMap<String, String>();

        User user = Baby360.getAppUser();
        if (user.isLogin()) {
            params.put("x:token", user.getInfo().token);
            params.put("x:userId", user.getInfo().userId);
        }
        params.put("x:appId", "YOUR_APP_ID");
        params.put("x:action", "add");

        // Item time is in milliseconds, and the server field takes seconds: 1,500,000,000,123 ms
        // becomes 1500000000.
        params.put("x:exifTime", String.valueOf(entity.getTime() / 1000));
        params.put("x:babyId", Baby360.getMyAlbum().getBabyId()); //当前选择的

        params.put("x:width", String.valueOf(bmpWidth));
        params.put("x:height", String.valueOf(bmpHeight));

        // 获取地理信息
        String str = CameraBusinessSettingModel.instance().getCachedGeoLocation();
        if (str != null && !str.isEmpty()) {
            // A cached value such as "121.5,31.2" yields longitude 121.5 and latitude 31.2; any
            // value that does not split into exactly two parts adds no location fields.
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
     * Requires run to have assigned mTagBabyPicLists; before that the field is null and this call
     * throws.
     */
    public boolean hasTaskNotComplete() {
        return mTagBabyPicLists.size() > 0;
    }

}
