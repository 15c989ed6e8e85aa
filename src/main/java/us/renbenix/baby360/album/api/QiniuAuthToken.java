/*
 * Caches an upload token per type in the app preferences, under KEY_QINIU_AUTH_TOKEN with the type
 * appended. get and exists read only the stored value. refresh calls ApiQiniuUploadAuth
 * synchronously and, on STATUS_OK, stores and returns the new token. Any other status throws a
 * Fault, and a failed request rethrows its error.
 */
package us.renbenix.baby360.album.api;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;

import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.login.api.BaseResponse;
import us.renbenix.lib.async.Fault;

public class QiniuAuthToken {

    public static final String KEY_QINIU_AUTH_TOKEN = "key_qiniu_auth_token_";
    private String mType;

    public QiniuAuthToken(String type) {
        mType = type;
    }

    public boolean exists() {
        return !TextUtils.isEmpty(get());
    }

    public String get() {
        return Baby360.getPreferences().getString(getKey(), "");
    }

    /**
     * executeSync blocks the calling thread until the reply arrives. The new token is committed to
     * preferences before it is returned.
     */
    public String refresh(Context context) throws Exception {
        ApiQiniuUploadAuth apiGetQiniuToken = new ApiQiniuUploadAuth(context, mType);

        Response<ApiQiniuUploadAuth.Response> response = apiGetQiniuToken.executeSync();
        if (response.isSuccess()) {
            if (response.result.status == BaseResponse.STATUS_OK) {
                Baby360.getPreferences().edit().putString(getKey(), response.result.data.token).commit();
                return response.result.data.token;
            } else {
                throw new Fault(response.result.status, response.result.message);
            }
        } else {
            throw response.error;
        }
    }

    private String getKey() {
        // For type "image" the key is key_qiniu_auth_token_image, so each type keeps its own
        // token.
        return KEY_QINIU_AUTH_TOKEN + mType;
    }

}
