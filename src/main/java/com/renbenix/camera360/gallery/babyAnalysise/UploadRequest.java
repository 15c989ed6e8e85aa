/*
 * Wraps one multipart HTTP upload of a single JPEG file with a set of form fields, and turns the
 * server's JSON reply into a callback. A status of 200 becomes onResponse with 1 or 0, taken from
 * the first element of the data array. Any other status, a JSON parse failure or a transport error
 * goes to onError. execute and cancel only delegate to the wrapped request.
 */
package com.renbenix.camera360.gallery.babyAnalysise;

import android.util.Log;

import com.renbenix.Camera360Lib.network.HttpMultipartRequest;
import com.renbenix.Camera360Lib.network.MultipartEntity;

import java.io.File;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadRequest {

    private static final String TAG = UploadRequest.class.getName();

    private HttpMultipartRequest mRequest;

    public UploadRequest(final String url, final Map<String, String> params, String path, final UploadCallback callback) {

        MultipartEntity mMultipartEntity = new MultipartEntity();
        // The file at path is attached under the part name image[] with the image/jpeg content
        // type.
        mMultipartEntity.addPart("image[]", new File(path),
                "image/jpeg");

        mRequest = new HttpMultipartRequest(url, mMultipartEntity) {

            @Override
            protected Map<String, String> getParams() {
                // Returns the caller's map as given, so the form fields are whatever the map holds
                // when the request reads them.
                return params;
            }

            @Override
            protected void onResponse(String mResponse) {
                Log.i(UploadRequest.TAG, "Get server response for url:" + url);
                Log.i(UploadRequest.TAG, "Get server response data:" + mResponse);
                try {
                    JSONObject json = new JSONObject(mResponse);
                    int status = json.getInt("status");
                    String msg = "2";
                    // A non-200 status always reports the fixed message "2"; the response body's
                    // own message is not read.
                    if (200 != status) {
                        if (callback != null) {
                            Log.i(UploadRequest.TAG, "Get server response error:" + msg);
                            callback.onError(msg);
                        }
                    } else {
                        JSONArray dataArray = json.getJSONArray("data");
                        // A first element that is true gives 1; a false, absent or non-boolean
                        // element gives 0. For example, {"status":200,"data":[true]} yields
                        // onResponse(1).
                        int resultCode = dataArray.optBoolean(0) ? 1 : 0;
                        if (200 == status) {
                            if (callback != null) {
                                callback.onResponse(resultCode);
                            }
                        } else {
                            if (callback != null) {
                                callback.onError(String.valueOf(404));
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onError(e.getMessage());
                    }
                }

            }

            @Override
            protected void onErrorResponse(Exception e) {
                if (callback != null) {
                    callback.onError(e.getMessage());
                }
            }
        };

    }

    public void execute() {
        mRequest.execute();
    }

    public void cancel() {
        mRequest.cancel();
    }

    public interface UploadCallback {

        public void onResponse(int resultCode);

        public void onError(String msg);
    }
}
