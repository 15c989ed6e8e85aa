/*
 * Uploads a baby's pending photos from the sandbox database to the server, one blocking multipart
 * request per photo, and reports progress through the inherited result map and notify methods.
 * doUpload queries the pending rows and drops sandbox share images. For each remaining photo it
 * either deletes a row whose file is gone or calls uploadPhoto, which builds signed x: form
 * fields, attaches a progress listener and runs the request on a stack sized to the body length. A
 * reply carrying both a picture id and an etag marks the row uploaded. The query-and-upload pass
 * runs at most twice, and stops early when canUploadPhoto rejects the current network.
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
import com.renbenix.camera360.save.sandbox.SandBoxConstants;
import com.renbenix.camera360.save.sandbox.SandBoxSql;
import com.renbenix.lib.image.Exif;
import com.renbenix.lib.log.GLogger;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.album.api.ApiUploadFile;
import us.renbenix.baby360.login.api.BaseResponse;
import us.renbenix.baby360.login.model.User;
import us.renbenix.baby360.timeline.db.DBPhotoTable;
import us.renbenix.baby360.timeline.model.BabyPhoto;
import us.renbenix.baby360.timeline.model.BabyUploadResult;
import us.renbenix.baby360.utils.Statistics;
import us.renbenix.lib.network.NetworkUtils;
import us.renbenix.lib.network.ProgressMultipartEntity;

public class BabyPhotoUploadTask extends BabyUploadTokenTask {

    /**
     * Five-minute socket timeout (300000 ms) with zero retries and a zero backoff multiplier, so
     * Volley never resends a failed upload; the photo stays unmarked in the table instead.
     */
    public static final int DEFAULT_TIMEOUT_MS = 300000;
    public static final int DEFAULT_MAX_RETRIES = 0;
    public static final int DEFAULT_BACKOFF_MULT = 0;

    private final String TAG = BabyPhotoUploadTask.class.getSimpleName();

    public BabyPhotoUploadTask(Context context, String babyId) {
        super(context, babyId, "image");
    }

    @Override
    protected void doUpload() throws Exception {
        GLogger.i(TAG, "BabyPhotoUploadTask 启动：" + toString());

        DBPhotoTable t = new DBPhotoTable(SandBoxSql.getInstance());
        List<BabyPhoto> uploadList;
        // Runs the query at most twice, so rows still pending after the first pass get one more
        // attempt; an empty filtered list breaks out at once.
        for (int i = 0; i < 2; ++i) {
            uploadList = t.queryToUpload(getBabyId());

            //过滤分享图片
            List<BabyPhoto> newPhotoList = new ArrayList<BabyPhoto>();
            for(int index = 0; uploadList != null && index < uploadList.size(); index++){
                BabyPhoto bPhoto = uploadList.get(index);
                String photoUri = bPhoto.getUri();
                // Share copies are recognised by path: under the sandbox root and containing the
                // lower-cased name of the share picture type followed by ".jpg". A null uri is
                // kept, so the existence check below deletes its row.
                String endStr = SandBoxConstants.SandBoxPictureType.share.toString().toLowerCase(Locale.ENGLISH)+".jpg";
                if(photoUri == null || !photoUri.contains(SandBoxConstants.SAND_B0X_ROOT) || !photoUri.contains(endStr)){
                    newPhotoList.add(bPhoto);
                }
            }
            uploadList = newPhotoList;
            GLogger.i(TAG, ((uploadList == null) ? 0 : uploadList.size()) + " pictures to be uploaded");
            if (uploadList.isEmpty()) {
                break;
            }

            // Seeds the inherited result map from the filtered list before the first
            // total-progress notification, so excluded share images are not counted.
            initResultMap(uploadList);
            notifyTotalProgress();

            for (int j = 0; uploadList != null && j < uploadList.size(); ++j) {
                BabyPhoto p = uploadList.get(j);

                // Checked before every photo, not once per pass, so losing Wi-Fi mid-batch stops
                // after the current upload; setStarted(false) marks the task stopped before the
                // last total notice.
                if(!canUploadPhoto(getContext())) {
                    setStarted(false);
                    notifyTotalProgress();
                    return;
                }

                File file = p.getUri() == null ? null : new File(p.getUri());
                boolean existFile = file != null && file.exists();
                // A row with a null uri or a missing file can never upload, so it is removed from
                // the table rather than retried.
                if (!existFile) {
                    t.deleteById(p.getId());
                    notifyTotalProgress();
                } else {
                    notifyItemProgress(p);
                    // Only the final photo of this pass sends x:over=1; j counts over the filtered
                    // list, so with 3 photos only j == 2 sets it.
                    boolean isLast = j == uploadList.size() - 1;
                    ApiUploadFile.Data d = uploadPhoto(p, getToken(), isLast);
                    // Success needs both a non-empty picId and a non-empty etag; any other reply
                    // leaves the row pending and its result entry in the map.
                    if (d != null && !TextUtils.isEmpty(d.picId) && !TextUtils.isEmpty(d.etag)) {
                        p.setUploaded(1);
                        notifyItemProgress(p);

                        // The entry put by uploadPhoto is switched to success and then removed, so
                        // the map keeps only photos that are still in flight or failed.
                        BabyUploadResult result = mResultMap.get(p);
                        if (result == null) {
                            notifyItemProgress(new BabyUploadResult(p, 1f, BabyUploadResult.STATUS_SUCCESS));
                        } else {
                            result.status = BabyUploadResult.STATUS_SUCCESS;
                            result.progress = 1f;
                            notifyItemProgress(result);

                            mResultMap.remove(p);
                        }

                        GLogger.i(TAG, p.getUri() + " is uploaded."
                                + (uploadList.size() - j - 1) + " pictures to be uploaded");
                        // The row is written after the UI has been told of success; it stores
                        // picId, etag and the value from getImageAve().
                        t.setUploaded(p.getId(), d.picId, d.etag, d.getImageAve());
                        notifyTotalProgress();
                    }
                }
            }
        }
        GLogger.i(TAG, "All pictures uploaded.");
    }

    /**
     * Builds the signed field map, runs the upload on the calling thread and returns the reply's
     * data, or null when the transport fails or the server status is not OK; a failure's error is
     * passed to checkAuthFailureError.
     */
    private ApiUploadFile.Data uploadPhoto(final BabyPhoto photo, final String token, boolean isLast) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        User user = Baby360.getAppUser();
        // Token and userId are sent only for a logged-in user, and are added before signing so the
        // signature covers them.
        if(user.isLogin()){
            params.put("x:token", user.getInfo().token);
            params.put("x:userId", user.getInfo().userId);
        }
        params.put("x:appId", "YOUR_APP_ID");
        params.put("x:action", "add");
        // The timestamp is in milliseconds; integer division gives seconds, e.g. 1500000123456
        // becomes 1500000123.
        long photoDate = photo.getTimeStamp()/1000;
        params.put("x:exifTime", String.valueOf(photoDate));
        params.put("x:babyId", photo.getBabyId());
        params.put("x:width", String.valueOf(photo.getWidth()));
        params.put("x:height", String.valueOf(photo.getHeight()));
        params.put("x:type", "image");

        //经纬度
        String geoLocation = CameraBusinessSettingModel.instance().getCachedGeoLocation();
        if (geoLocation != null && !geoLocation.isEmpty()) {
            // The cached location is expected as "longitude,latitude"; any other number of parts,
            // e.g. a single value, sends no coordinates.
            String[] arrays = geoLocation.split(",");
            if(arrays != null && arrays.length == 2) {
                params.put("x:longitude", arrays[0]);
                params.put("x:latitude", arrays[1]);
            }
        }

        params.put("x:effect","none");
        params.put("x:cameraModel","normal");

        if (isLast) {
            params.put("x:over", "1");
        }
        // The signature covers every field added so far; x:sig and x:exif are put afterwards and
        // are not part of it.
        String sig = NetworkUtils.getSigByParamMap(params, "YOUR_APP_SECRET");
        params.put("x:sig", sig);

        // 设置照片Exif信息
        String exif = new String(Exif.getExifData(photo.getUri()));
        exif = URLEncoder.encode(exif, "UTF-8");
        params.put("x:exif", exif);

        RetryPolicy retryPolicy = new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT);
        final ApiUploadFile apiUploadFile = new ApiUploadFile(getContext(), token,
                photo.getUri(), "image/*", params);
        apiUploadFile.setRetryPolicy(retryPolicy);

        // An existing entry is reused, so the listener and doUpload update the same
        // BabyUploadResult object.
        if (mResultMap.get(photo) == null) {
            mResultMap.put(photo, new BabyUploadResult(photo, 0f, BabyUploadResult.STATUS_UPLOADING));
        }

        final BabyUploadResult uploadResult = mResultMap.get(photo);
        apiUploadFile.setProgressListener(new ProgressMultipartEntity.ProgressListener() {
            @Override
            public void transferred(long num) {
                try {
                    long total = apiUploadFile.getSafeMultipartEntity().getContentLength();
                    // Progress is the fraction of the multipart body sent, e.g. 512000 of 1024000
                    // bytes gives 0.5. The early return skips the error status below, which is set
                    // only if this computation throws.
                    float p = (float) num / total;
                    GLogger.i(TAG, "transferred=" + num + "/" + total);

                    uploadResult.progress = p;
                    uploadResult.status = BabyUploadResult.STATUS_UPLOADING;
                    notifyItemProgress(uploadResult);
                    return;
                } catch (Exception e) {
                    Statistics.onThrowable(e);
                }
                uploadResult.status = BabyUploadResult.STATUS_ERROR;
                notifyItemProgress(uploadResult);
            }
        });

        long contentLength = apiUploadFile.getSafeMultipartEntity().getContentLength();
        // The request blocks on a fresh BasicNetwork over a HurlStreamStack built from the body
        // length narrowed to int, until the reply arrives or the timeout expires.
        HttpStack stack = new HurlStreamStack((int) contentLength);
        BasicNetwork network = new BasicNetwork(stack);

        Response<ApiUploadFile.Response> response = apiUploadFile.executeSync(network);

       ApiUploadFile.Data d = null;
        // Transport success alone is not enough: the parsed status must equal STATUS_OK, otherwise
        // d stays null.
        if (response.isSuccess() && response.result.status == BaseResponse.STATUS_OK) {
            d = response.result.data;
        } else {
            GLogger.i(TAG, photo.getUri() + " failed to upload.\n" + response.error);
            checkAuthFailureError(response.error);
        }


        return d;
    }

    /**
     * The Wi-Fi-only preference defaults to true when unset. It then requires the Wi-Fi adapter
     * state to be ENABLED and the active network to be Wi-Fi.
     */
    public static boolean canUploadPhoto(Context context) {
        boolean onlyWifi = Baby360.getPreferences().getBoolean("key_sync_photo_by_wifi", true);
        if (onlyWifi) {
            WifiManager wifiManager = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE));

            if (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED
                    || NetworkUtils.currentNetType(context) != ConnectivityManager.TYPE_WIFI) {

                return false;
            }
        }

        // With the preference turned off, any network state passes this check.
        return true;
    }
}
