/*
 * Fetches photo group data from the server and mirrors it into the local photo group table through
 * the content resolver. startDownLoadGroupData sends one GET built from the group request
 * parameters. A 200 reply hands its data to downloadFinished, which applies deletions and inserts
 * on a new thread and then records the reply's lastTime. The mHttpTask field marks a request in
 * flight: while it is set, further starts are ignored. It is cleared on a network error, on a
 * non-200 status, or when the background write ends.
 */
package com.renbenix.album.data.download;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteException;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import us.renbenix.lib.network.HttpUtils;
import com.renbenix.album.common.PGLog;
import com.renbenix.album.data.download.entity.GroupDataJson;
import com.renbenix.album.provider.PGAlbum;
import com.renbenix.album.utils.AlbumConstants;
import com.renbenix.album.utils.PGAlbumUtils;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.lib.log.GLogger;
import us.renbenix.lib.network.HttpGsonRequest;
import us.renbenix.lib.network.NetworkUtils;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import us.renbenix.baby360.RemoteConstants;

public class GroupDataDownloader {

    private static final String TAG = "GroupDataDownloader";
    private Context mContext;
    /**
     * Non-null from the start of a download until it fails or its database work finishes. It is
     * written both from the response callbacks and from the worker thread.
     */
    private HttpGsonRequest<GroupDataJson> mHttpTask;

    public GroupDataDownloader(Context context) {
        mContext = context.getApplicationContext();
    }


    /**
     * Returns without doing anything if there is no connection or a previous download is still in
     * flight, so repeated calls never start a second request.
     */
    public void startDownLoadGroupData() {
        if (!NetworkUtils.hasInternet(mContext)) {
            return;
        }

        if (mHttpTask != null) {
            return;
        }

        mHttpTask = initHttpGroupDataRequest();
        mHttpTask.execute();
    }

    private HttpGsonRequest<GroupDataJson> initHttpGroupDataRequest() {
        Map<String, String> finalParamSet = AlbumConstants.buildGroupDataCommonRequestParam(mContext);
        String url = null;
        try {
            // If encoding the parameters fails, url stays null and the request is still built with
            // it.
            url = HttpUtils.getUrl("https://cloud.example/group/getData", finalParamSet);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        PGLog.w(TAG, "Group dat  url:" + url);
        HttpGsonRequest<GroupDataJson> httpTask = new HttpGsonRequest<GroupDataJson>(url) {

            @Override
            protected void onResponse(GroupDataJson response) {
                PGLog.w(TAG, "increment req onResponse" + response.status + ",req lastTime:");
                // Only status 200 leads to the database update. mHttpTask stays set until the
                // worker thread finishes, so no new download starts during the write.
                if (response.status == 200) {
                    // 改动记录本地
                    downloadFinished(response.data);
                }else{
                    GLogger.i(TAG,"onResponse error response.status ="+response.status);
                    mHttpTask = null;
                }
            }

            @Override
            protected void onErrorResponse(Exception e) {
                e.printStackTrace();
                PGLog.w(TAG, "onErrorResponse:onErrorResponse");
                mHttpTask = null;
            }

            @Override
            protected Response<GroupDataJson> parseNetworkResponse(NetworkResponse response) {
                // Logs the raw body as text before the base class parses it.
                GLogger.i(TAG,"parseNetworkResponse = "+new String(response.data));
                return super.parseNetworkResponse(response);
            }
        };
        // Retries follow the policy from RemoteConstants.
        httpTask.setRetryPolicy(RemoteConstants.getRetryPolity());
        return httpTask;
    }

    private void downloadFinished(final GroupDataJson.ResultJson result) {

        new Thread() {
            @Override
            public void run() {
                try {
                ContentResolver cr = mContext.getContentResolver();
                // A value of 1 in all clears every stored group before the deletions and inserts
                // below are applied.
                if (result.all == 1) {
                    cr.delete(PGAlbum.PGPhotoGroup.CONTENT_URI, null, null);
                }

                if (result.del != null && result.del.size() > 0) {
                    List<String> del = result.del;

                    // one placeholder per group id
                    StringBuilder builder = new StringBuilder();
                    for (String s : del) {
                        builder.append("?");
                        builder.append(",");
                    }
                    // Drops the trailing comma: three ids give ?,?,?, which becomes ?,?,? inside
                    // the in clause.
                    String delStr = builder.deleteCharAt(builder.length() - 1).toString();
                    String whereArgs = "group_id in(" + delStr + ")";
                    cr.delete(PGAlbum.PGPhotoGroup.CONTENT_URI, whereArgs, del.toArray(new String[0]));
                }

                //保存时间
                GLogger.i(TAG, "lastTime = " + result.lastTime);



                // insert photo groups
                List<ContentValues> valuesList = new ArrayList<ContentValues>();
                List<GroupDataJson.GroupJson> list = result.list;
                if (list != null && list.size() > 0) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                    for (int i = 0; i < list.size(); i++) {
                        GroupDataJson.GroupJson tag = list.get(i);
                        ContentValues valuesPhoto = new ContentValues();
                        valuesPhoto.put("group_id", tag.gid);
                        valuesPhoto.put("group_name", tag.name);

                        // st and et are numeric strings scaled by 1000 and truncated by longValue,
                        // so 1500000000.5 is stored as 1500000000500.
                        Double st = Double.parseDouble(tag.st)*1000;
                        Double et = Double.parseDouble(tag.et)*1000;
                        valuesPhoto.put("begin_date", PGAlbumUtils.changeToTimeStamp(tag.sd));
                        valuesPhoto.put("end_date", PGAlbumUtils.changeToTimeStamp(tag.ed));
                        valuesPhoto.put("begin_timestamp", st.longValue());
                        valuesPhoto.put("end_timestamp", et.longValue());
                        valuesPhoto.put("group_photo_crc32s", tag.crc32s);
                        // The count is the number of comma-separated entries, so a,b,c counts 3.
                        // An empty string still counts 1, because split returns one empty element.
                        valuesPhoto.put("group_data_count", (tag.crc32s.split(",").length));
                        valuesList.add(valuesPhoto);
                        // Each group's strings are cleared once copied into its ContentValues, so
                        // the parsed reply no longer refers to them.
                        tag.gid = null;
                        tag.name = null;
                        tag.st = null;
                        tag.et = null;
                        tag.sd = null;
                        tag.ed = null;
                        tag.crc32s= null;
                    }
                }

                // Only a SQLiteException from the insert or the time save is caught here.
                // Exceptions from the earlier deletes or from number parsing leave the thread,
                // though the outer finally block still runs.
                try {
                    if (valuesList.size() > 0) {
                        cr.bulkInsert(PGAlbum.PGPhotoGroup.CONTENT_URI, valuesList.toArray(new ContentValues[0]));
                        PGLog.i(TAG, " PGPhotoDetail bulkInsert count:" + valuesList.size());
                    }
                    // Stored only after the inserts succeed, so a failed write is requested again.
                    CameraBusinessSettingModel.instance().setUpdatePicGroupDataTime(result.lastTime);
                } catch (SQLiteException e) {
                    PGLog.i(TAG, " bulkInsert error " + e.getMessage());
                }
                } finally {
                // Cleared on every exit from the worker, so the next startDownLoadGroupData call
                // can send a new request.
                mHttpTask = null;
                }
            }
        }.start();

    }


}
