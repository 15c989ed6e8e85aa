/*
 * Sends one POST that asks the server to delete the photos with the given ids. The parsed reply or
 * the error goes to the AsyncResult passed to get. The request body is the common request
 * parameters plus one indexed entry per id and a signature over them.
 */
package com.renbenix.album.data.download;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.renbenix.album.common.PGLog;
import com.renbenix.album.utils.AlbumConstants;
import us.renbenix.lib.network.ApiAsyncTaskBase;
import us.renbenix.lib.network.HttpGsonRequest;
import us.renbenix.lib.network.NetworkUtils;
import us.renbenix.lib.async.AsyncResult;

import java.util.Map;

public class ApiDeletePhoto extends ApiAsyncTaskBase<ApiDeletePhoto.Response> {

    private static final String TAG = ApiDeletePhoto.class.getSimpleName();
    /**
     * Ids are sent in array order; an empty array still sends a request, with no pids entries.
     */
    private String[] mIds;

    public ApiDeletePhoto(Context context, String[] ids) {
        super(context);
        mIds = ids;
    }

    @Override
    public void get(
            final AsyncResult<Response> result) {

        String url = "https://cloud.example/mobile/picture/delete";
        PGLog.i(TAG, "--------delete url-----" + url);

        execute(new HttpGsonRequest<Response>(Request.Method.POST,
                url) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> finalParamSet = AlbumConstants.buildCommonRequestParam(mContext);

                // Ids {"a","b"} become pids[0]=a and pids[1]=b.
                for (int i = 0; i < mIds.length; i++) {
                    finalParamSet.put("pids[" + i + "]", mIds[i]);
                }
                // The signature is computed over the map before sig is added, so it covers every
                // other parameter but not itself.
                String sig = NetworkUtils
                        .getSigByParamMap(finalParamSet);

                finalParamSet.put("sig", sig);
                return finalParamSet;
            }

            @Override
            protected void onResponse(Response response) {
                String url = "https://cloud.example/mobile/picture/delete";
                PGLog.w(TAG, "Url:" + url + " | onResponse" + response.status);
                postResponse(result, response);
            }

            @Override
            protected void onErrorResponse(Exception e) {
                String url = "https://cloud.example/mobile/picture/delete";
                PGLog.w(TAG, "Url:" + url + " | e" + e);
                postError(result, e);
            }
        });

    }

    /**
     * Its Data type declares no fields, so only status and message carry information.
     */
    public static class Response extends BaseResponse<Response.Data> {
        public static class Data {

        }

    }

}
