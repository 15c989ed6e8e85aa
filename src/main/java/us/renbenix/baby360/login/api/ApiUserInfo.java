/*
 * Fetches the current user's info with a signed GET and delivers a UserInfoResponse or an error to
 * the caller's AsyncResult. Unlike the POST calls, the parameters are built and encoded into the
 * URL inside get() itself, before the request object exists.
 */
package us.renbenix.baby360.login.api;

import android.content.Context;

import com.android.volley.Request.Method;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONException;

import us.renbenix.baby360.login.model.LoginConfig;
import us.renbenix.lib.async.AsyncResult;
import us.renbenix.lib.network.ApiAsyncTaskBase;
import us.renbenix.lib.network.HttpStringRequest;
import us.renbenix.lib.network.HttpUtils;
import us.renbenix.lib.network.NetworkUtils;

public class ApiUserInfo extends ApiAsyncTaskBase<UserInfoResponse> {

    public ApiUserInfo(Context context) {
        super(context);
    }

    @Override
    public void get(final AsyncResult<UserInfoResponse> result) {
        String url = LoginConfig.HOST + "/api/user/info";
        HashMap<String, String> params = new HashMap<String, String>();
        LoginConfig.prepareCommonParams(mContext, params);
        // Signed over the common parameters alone and then added, so the URL carries sig along
        // with them.
        String sig = NetworkUtils.getSigByParamMap(params);
        params.put("sig", sig);
        try {
            // If encoding fails, no request is queued; the catch below reports the exception to
            // the caller through postError instead.
            String request_url = HttpUtils.getUrl(url, params);
            execute(new HttpStringRequest(Method.GET, request_url) {
                @Override
                protected void onResponse(String response) {
                    try {
                        // An empty second argument is passed, as in the bind call.
                        UserInfoResponse result_type = new UserInfoResponse(response, "");
                        postResponse(result, result_type);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        postError(result, e);
                    }
                }


                @Override
                protected void onErrorResponse(Exception error) {
                    postError(result, error);
                }

            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            postError(result, e);
        }

    }
}
