/*
 * Runs the shared upload cycle for jobs that need an auth token. run marks the task started,
 * resets each tracked item to waiting, fetches a token if none exists, and calls the subclass's
 * doUpload. If an auth failure escapes, it refreshes the token and runs doUpload once more.
 * Observers receive either a per-item payload or an Integer count of items still waiting to
 * upload. Subclasses fill mResultMap through initResultMap and read the token through getToken;
 * after doUpload ends, every entry left in the map gets a final status and is broadcast.
 */
package us.renbenix.baby360.album.offline;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;
import com.renbenix.camera360.save.sandbox.SandBoxSql;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.concurrent.ConcurrentHashMap;

import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.album.api.QiniuAuthToken;
import us.renbenix.baby360.timeline.db.DBPhotoTable;
import us.renbenix.baby360.timeline.db.DBStoryTable;
import us.renbenix.baby360.timeline.db.DBVideoTable;
import us.renbenix.baby360.timeline.model.BabyData;
import us.renbenix.baby360.timeline.model.BabyDataHelper;
import us.renbenix.baby360.timeline.model.BabyStory;
import us.renbenix.baby360.timeline.model.BabyUploadResult;
import us.renbenix.baby360.utils.Statistics;
import us.renbenix.lib.network.NetworkUtils;

public abstract class BabyUploadTokenTask extends Observable implements Runnable{

    /**
     * Volatile so a value written by the thread executing run is visible to any other thread that
     * calls isStarted.
     */
    private volatile boolean mIsStarted = false;
    private Context mContext;
    private String mBabyId;
    /**
     * A ConcurrentHashMap, so the upload loop can remove entries while other code iterates
     * values() without a ConcurrentModificationException. Lookups depend on BabyData equality,
     * because the data item itself is the key.
     */
    protected Map<BabyData, BabyUploadResult> mResultMap = new ConcurrentHashMap<BabyData, BabyUploadResult>();
    private QiniuAuthToken mToken;

    public BabyUploadTokenTask(Context context, String babyId, String tokenType) {
        mContext = context;
        mBabyId = babyId;
        mToken = new QiniuAuthToken(tokenType);
    }

    public boolean isStarted() {
        return mIsStarted;
    }

    public void setStarted(boolean started) {
        mIsStarted = started;
    }

    public Context getContext() {
        return mContext;
    }

    public String getBabyId() {
        return mBabyId;
    }

    protected String getToken() {
        return mToken.get();
    }

    @Override
    public void run() {
        // At the first run the map is usually still empty, so onUploadStart notifies nothing; it
        // matters when the same task object is run again with entries left over.
        setStarted(true);
        onUploadStart();
        try {
            // The token is fetched only when absent. A stale token shows up later as an
            // AuthFailureError thrown by doUpload, which triggers the single refresh-and-retry
            // below.
            if (!mToken.exists()) {
                mToken.refresh(mContext);
            }
            doUpload();
        } catch (AuthFailureError e) {
            Statistics.onThrowable(e);
            // Only one retry is made. A second failure of any kind is logged and swallowed, so run
            // never lets an exception out to its executor.
            try {
                mToken.refresh(mContext);
                doUpload();
            } catch (Exception e1) {
                Statistics.onThrowable(e1);
            }
        } catch (Exception e) {
            Statistics.onThrowable(e);
        }
        // Reached on every path, including full success. It only touches entries still in the map,
        // so items a subclass removed after a successful upload keep their success status.
        onUploadError();
        setStarted(false);
    }

    /**
     * Status is 2 unless Wi-Fi-only sync is on (the default is true) and Wi-Fi is not enabled or
     * not the active network, in which case it is 4.
     */
    private void onUploadError() {
        boolean syncByWifi = Baby360.getPreferences().getBoolean("key_sync_photo_by_wifi", true);
        int status;
        if(!syncByWifi) {
            status = 2;
        } else {
            WifiManager mWifiManager = (WifiManager) getContext().getSystemService(Context.WIFI_SERVICE);
            int wifiState = mWifiManager.getWifiState();
            if(wifiState == WifiManager.WIFI_STATE_ENABLED
                    && NetworkUtils.currentNetType(getContext()) == ConnectivityManager.TYPE_WIFI) {
                status = 2;
            } else {
                status = 4;
            }
        }
        // Every leftover entry gets the same status in one pass, and each one is sent to Observers
        // individually.
        for(BabyUploadResult result : mResultMap.values()) {
            result.status = status;
            notifyItemProgress(result);
        }
    }

    private void onUploadStart() {
        for(BabyUploadResult result : mResultMap.values()) {
            result.status = BabyUploadResult.STATUS_WAITING;
            notifyItemProgress(result);
        }
    }

    public void notifyTotalProgress(){
        this.setChanged();
        // The count is taken again from the database on each call, so every total notification
        // runs three queries.
        notifyObservers(new Integer(queryDataCountToUpload()));
    }

    /**
     * Overload used for raw data items such as a BabyVideo. Observers must tell payloads apart by
     * type: Integer, BabyUploadResult or a data object.
     */
    public void notifyItemProgress(Object babyItem) {
        setChanged();
        notifyObservers(babyItem);
    }

    public void notifyItemProgress(BabyUploadResult babyItem) {
        setChanged();
        notifyObservers(babyItem);
    }

    /** 获得待上传的数量 */
    public int queryDataCountToUpload() {
        // count is only assigned after all three queries succeed. For example, with 3 photos and 2
        // stories, a throwing video query makes this return 0, not 5.
        int count = 0;
        int photoCount;
        int storyCount;
        int videoCount;
        try {
            DBPhotoTable oDB = new DBPhotoTable(SandBoxSql.getInstance());
            photoCount = oDB.queryToUploadNum(mBabyId);
            DBStoryTable storyDb = new DBStoryTable(SandBoxSql.getInstance());
            // Stories are counted by loading the whole list with isUploaded 0, while photos and
            // videos use count queries.
            List<BabyStory> stories = storyDb.queryByIsUploaded(mBabyId, 0);
            storyCount = stories.size();

            DBVideoTable dbVideoTable = new DBVideoTable(SandBoxSql.getInstance());
            videoCount = dbVideoTable.queryCountToUpload(mBabyId);

            count = photoCount + storyCount + videoCount;
        } catch (Exception e) {
            Statistics.onThrowable(e);
        }
        return count;
    }

    protected abstract void doUpload() throws Exception;

    /**
     * Turns the error into a thrown AuthFailureError so that run's catch refreshes the token and
     * retries. A null error, or any other VolleyError, returns normally and the caller carries on.
     */
    protected void checkAuthFailureError(VolleyError error) throws AuthFailureError {
        if(error != null) {
            if(error instanceof AuthFailureError) {
                throw (AuthFailureError)error;
            } else if(error.getCause() != null && error.getCause() instanceof IOException) {
                // an IOException cause is treated as an auth failure too
                throw new AuthFailureError(error.getCause().getMessage());
            }
        }
    }

    /**
     * Replaces the whole map, so entries from an earlier batch are dropped. Objects that are not
     * BabyData are skipped, and a null list leaves the map empty with no notifications.
     */
    protected void initResultMap(List<?> datas) {
        //state init
        mResultMap.clear();
        if(datas != null) {
            for(Object obj : datas) {
                if(BabyDataHelper.isBabyData(obj)) {
                    BabyData babyData = (BabyData)obj;
                    mResultMap.put(babyData, new BabyUploadResult(babyData, 0, BabyUploadResult.STATUS_WAITING));
                }
            }
            for(BabyUploadResult result : mResultMap.values()) {
                notifyItemProgress(result);
            }
        }
    }
}
