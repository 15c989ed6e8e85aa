/*
 * Uploads a baby's local videos that have no server vid yet. Each file is re-encoded into a
 * temporary cache file, sent as a signed multipart request, and on success stored in the video
 * table with its vid, etag and URL. Before each item the Wi-Fi-only preference is checked, and the
 * whole run stops if it forbids uploading. Rows whose source file is missing are deleted.
 * Observers get byte-level BabyUploadResult updates from the request listener, the BabyVideo
 * itself when it starts and again once it has a vid, and the pending total after each item.
 */
package us.renbenix.baby360.album.offline;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpStack;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.save.sandbox.SandBoxSql;
import com.renbenix.lib.log.GLogger;
import com.renbenix.lib.util.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.album.api.ApiUploadFile;
import us.renbenix.baby360.login.api.BaseResponse;
import us.renbenix.baby360.login.model.User;
import us.renbenix.baby360.timeline.db.DBVideoTable;
import us.renbenix.baby360.timeline.model.BabyUploadResult;
import us.renbenix.baby360.timeline.model.BabyVideo;
import us.renbenix.baby360.utils.Statistics;
import us.renbenix.lib.network.NetworkUtils;
import us.renbenix.lib.network.ProgressMultipartEntity;
import us.renbenix.pgplayercore.Videoknife;

public class BabyVideoUploadTask extends BabyUploadTokenTask {

    /**
     * Together with a zero backoff multiplier, this gives each request a single attempt with a
     * five-minute (300000 ms) timeout.
     */
    public static final int DEFAULT_MAX_RETRIES = 0;
    public static final int DEFAULT_TIMEOUT_MS = 5 * 60 * 1000;
    public static final int DEFAULT_BACKOFF_MULT = 0;
    /**
     * Resolved against the cache directory. Every video reuses this one file name, so items are
     * compressed and sent strictly one after another.
     */
    public static final String TEMP_NAME = "/temp_compressed_video.mp4";
    private final String TAG = BabyVideoUploadTask.class.getSimpleName();

    public BabyVideoUploadTask(Context context, String babyId) {
        super(context, babyId, "video");
        Videoknife.ins();
    }

    @Override
    protected void doUpload() throws Exception {
        GLogger.i(TAG, "BabyPhotoUploadTask 启动：" + this.toString());

        List<BabyVideo> dbVideos;

        DBVideoTable dbVideoTable = new DBVideoTable(SandBoxSql.getInstance());
        // At most two passes over the query. Rows that failed in the first pass still have an
        // empty vid and are tried again in the second. The loop stops early once the query returns
        // nothing.
        for (int k = 0; k < 2; k++) {
            dbVideos = dbVideoTable.queryByEmptyVid(this.getBabyId());
            GLogger.i(TAG, (dbVideos == null ? 0 : dbVideos.size()) + " pictures to be uploaded");
            if (dbVideos.isEmpty()) {
                break;
            }

            // Rebuilds the result map from this pass's rows, which also sends a waiting status for
            // each one.
            initResultMap(dbVideos);
            notifyTotalProgress();

            for (int i = 0; dbVideos != null && i < dbVideos.size(); i++) {
                BabyVideo item = dbVideos.get(i);
                // Checked before every item, so losing Wi-Fi mid-batch stops the run. The started
                // flag is cleared here, and run clears it again after doUpload returns.
                if (!canUploadPhoto()) {
                    this.setStarted(false);
                    notifyTotalProgress();
                    return;
                }

                // A row whose file no longer exists is removed from the table instead of being
                // uploaded, and the pending total is refreshed.
                if (!(new File(item.savePath)).exists()) {
                    dbVideoTable.deleteById(item.id);
                    notifyTotalProgress();
                    continue;
                }

                String tempPath = getContext().getCacheDir() + TEMP_NAME;
                int result = Videoknife.ins().scaleVideo(item.savePath, tempPath);
                // Any negative result except -900 skips the item and leaves its vid empty. -900 is
                // not treated as a failure: the original file is uploaded instead of a compressed
                // copy.
                if (result < 0 && result != -900) {
                    Statistics.onThrowable(new Exception("Failed to scale video."));
                    continue;
                }

                notifyItemProgress(item);

                String compressedPath = tempPath;
                if (result == -900) {
                    compressedPath = item.savePath;
                }
                // x:over is set only for the last index of this pass's list, whether or not
                // earlier items were skipped.
                boolean isLastPhoto = i == (dbVideos.size() - 1) ? true : false;
                ApiUploadFile.Data data = uploadVideo(item, getToken(), isLastPhoto, compressedPath);
                // A failed upload comes back as null or incomplete data and is skipped without
                // marking the row, so the second pass retries it. An auth failure is thrown from
                // uploadVideo instead and ends doUpload.
                if (data == null || TextUtils.isEmpty(data.vId) || TextUtils.isEmpty(data.etag)) continue;

                // The temporary copy is deleted only when compression produced one. With -900 the
                // path was the user's own file, which must be kept.
                if (result != -900) {
                    FileUtils.deleteFile(tempPath);
                }
                GLogger.i(TAG, item.savePath + " is uploaded." + (dbVideos.size() - i - 1) + " video to be uploaded");
                item.url = data.url;
                // Storing the vid makes queryByEmptyVid leave this row out of the next pass.
                dbVideoTable.setUploaded(item.id, data.vId, data.etag, data.url);
                BabyUploadResult uploadResult = mResultMap.get(item);
                if (uploadResult == null) {
                    //not suppose to be happen
                    notifyItemProgress(new BabyUploadResult(item, 1, BabyUploadResult.STATUS_SUCCESS));
                } else {
                    uploadResult.status = BabyUploadResult.STATUS_SUCCESS;
                    uploadResult.progress = 1;
                    notifyItemProgress(uploadResult);
                    // Removing the entry keeps onUploadError from overwriting this success with
                    // its end-of-run status.
                    mResultMap.remove(item);
                }
                item.vId = data.vId;
                notifyItemProgress(item);
                notifyTotalProgress();
            }
        }
        GLogger.i(TAG, "All video uploaded.");
    }

    /**
     * Builds the signed parameter map, attaches a byte-progress listener and executes the request.
     * Returns the server data only when the call succeeds with STATUS_OK. Otherwise it returns
     * null, or throws AuthFailureError through checkAuthFailureError.
     */
    private ApiUploadFile.Data uploadVideo(final BabyVideo item, final String token, boolean isLastPhoto,
            String path) throws Exception {

        Map<String, String> uploadParams = new HashMap<String, String>();
        User user = Baby360.getAppUser();
        // The user token and userId are added only for a logged-in user; the signature then covers
        // whichever keys are present.
        if (user.isLogin()) {
            uploadParams.put("x:token", user.getInfo().token);
            uploadParams.put("x:userId", user.getInfo().userId);
        }
        uploadParams.put("x:appId", "YOUR_APP_ID");
        uploadParams.put("x:action", "add");
        // exifTime is kept in milliseconds and sent in whole seconds, for example 45678 becomes
        // 45.
        uploadParams.put("x:exifTime", String.valueOf(item.exifTime / 1000));
        uploadParams.put("x:babyId", item.babyId);
        uploadParams.put("x:width", String.valueOf(item.getWidth()));
        uploadParams.put("x:height", String.valueOf(item.getHeight()));
        uploadParams.put("x:duration", String.valueOf(item.duration));
        uploadParams.put("x:type", "video");

        String locStr = CameraBusinessSettingModel.instance().getCachedGeoLocation();
        if (locStr != null && !locStr.isEmpty()) {
            // The cached location is read as longitude then latitude. Any other shape, such as one
            // value or three, is left out of the request.
            String[] locItems = locStr.split(",");
            if (locItems != null && locItems.length == 2) {
                uploadParams.put("x:longitude", locItems[0]);
                uploadParams.put("x:latitude", locItems[1]);
            }
        }
        uploadParams.put("x:effect", "none");
        uploadParams.put("x:cameraModel", "normal");
        // marks the last item of the batch
        if (isLastPhoto) {
            uploadParams.put("x:over", "1");
        }
        // Must run after every other x: key is put and before x:sig itself, because the signature
        // is computed from the map's contents.
        String sig = NetworkUtils.getSigByParamMap(uploadParams, "YOUR_APP_SECRET");
        uploadParams.put("x:sig", sig);

        //retry policy
        RetryPolicy retryPolicy =
                new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT);
        //multi part request
        final ApiUploadFile apiUploadFile = new ApiUploadFile(getContext(), token, path, "video/*",
                uploadParams);
        apiUploadFile.setRetryPolicy(retryPolicy);
        //set up progress listener
        if (mResultMap.get(item) == null) {
            mResultMap.put(item, new BabyUploadResult(item, 0, BabyUploadResult.STATUS_UPLOADING));
        }
        final BabyUploadResult uploadResult = mResultMap.get(item);
        apiUploadFile.setProgressListener(new ProgressMultipartEntity.ProgressListener() {

            @Override
            public void transferred(long transferredBytes) {
                try {
                    long size = apiUploadFile.getSafeMultipartEntity().getContentLength();
                    // Fraction of the whole multipart body; for example, 2,500,000 of 10,000,000
                    // bytes gives 0.25.
                    float progress = transferredBytes / (float) size;
                    GLogger.i(TAG, "transferred=" + transferredBytes + "/" + size);
                    uploadResult.progress = progress;
                    uploadResult.status = BabyUploadResult.STATUS_UPLOADING;
                    notifyItemProgress(uploadResult);
                } catch (Exception e) {
                    Statistics.onThrowable(e);
                    uploadResult.status = BabyUploadResult.STATUS_ERROR;
                    notifyItemProgress(uploadResult);
                }
            }
        });

        ApiUploadFile.Data data = null;

        long contentLength = apiUploadFile.getSafeMultipartEntity().getContentLength();
        // Each upload builds its own stack and network, sized to this request's body length.
        HttpStack volleyStack = new HurlStreamStack((int)contentLength);
        BasicNetwork network = new BasicNetwork(volleyStack);

        Response<ApiUploadFile.Response> future = apiUploadFile.executeSync(network);

        // Success needs both a successful transport result and a server status of STATUS_OK;
        // anything else is logged and checked for auth failure.
        if (future.isSuccess() && future.result.status == BaseResponse.STATUS_OK) {
            data = future.result.data;

        } else {
            GLogger.i(TAG, item.savePath + " failed to upload.\n" + future.error);
            checkAuthFailureError(future.error);
        }
        return data;
    }

    /**
     * Returns false only when Wi-Fi-only sync (the default is on) is set and the Wi-Fi radio is
     * not enabled or the active network is not Wi-Fi.
     */
    private boolean canUploadPhoto() {
        boolean syncByWifi = Baby360.getPreferences().getBoolean("key_sync_photo_by_wifi", true);
        if (syncByWifi) {
            WifiManager mWifiManager = (WifiManager) getContext().getSystemService(Context.WIFI_SERVICE);
            int wifiState = mWifiManager.getWifiState();
            if (wifiState != WifiManager.WIFI_STATE_ENABLED
                    || NetworkUtils.currentNetType(getContext()) != ConnectivityManager.TYPE_WIFI) {
                return false;
            }
        }
        return true;
    }
}
