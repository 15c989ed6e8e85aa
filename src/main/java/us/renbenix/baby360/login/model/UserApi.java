/*
 * Sends one account request to the account server and posts the parsed reply, or the error, to the
 * AsyncResult. Model classes such as ModifyPassword and ModifyUserInfo give it a path and their
 * own fields, then adapt the UserInfoResponse it posts.
 */
package us.renbenix.baby360.login.model;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import us.renbenix.baby360.login.api.UserInfoResponse;
import us.renbenix.lib.async.AsyncResult;
import us.renbenix.lib.network.ApiAsyncTaskBase;
import us.renbenix.lib.network.HttpStringRequest;
import us.renbenix.lib.network.NetworkUtils;

/**
 * POST LoginConfig.HOST + path for the signed-in account: the common parameters, the given ones
 * and sig; the reply is a UserInfoResponse.
 */
class UserApi extends ApiAsyncTaskBase<UserInfoResponse> {
    private final String mPath;
    private final Map<String, String> mParams;

    UserApi(Context context, String path, Map<String, String> params) {
        super(context);
        mPath = path;
        mParams = params;
    }

    @Override
    public void get(final AsyncResult<UserInfoResponse> result) {
        execute(new HttpStringRequest(Method.POST, LoginConfig.HOST + mPath) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // A new map each time, so mParams itself is only read, never changed.
                Map<String, String> params = new HashMap<String, String>();
                LoginConfig.prepareCommonParams(mContext, params);
                // The given fields go in after the common ones, so a given key with the same name
                // replaces the common value.
                params.putAll(mParams);
                // sig is computed last over the full map, so it covers every other field; a field
                // added after this line would be left out of it.
                params.put("sig", NetworkUtils.getSigByParamMap(params));
                return params;
            }

            @Override
            protected void onResponse(String response) {
                try {
                    // The type is "" because these calls are not phone sign-in calls.
                    postResponse(result, new UserInfoResponse(response, ""));
                } catch (JSONException e) {
                    // A reply that is not valid JSON fails the result the same way a network error
                    // does.
                    postError(result, e);
                }
            }

            @Override
            protected void onErrorResponse(Exception error) {
                postError(result, error);
            }
        });
    }
}
