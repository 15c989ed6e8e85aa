/*
 * Posts an email address to the binding endpoint, signed together with the common parameters, and
 * delivers a UserInfoResponse or an error to the caller's AsyncResult. get() only builds and
 * executes the request; the form fields are assembled in getParams() when the request asks for its
 * body.
 */
package us.renbenix.baby360.login.api;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import us.renbenix.lib.network.NetworkUtils;
import com.renbenix.album.common.PGLog;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import us.renbenix.baby360.login.model.LoginConfig;
import us.renbenix.lib.async.AsyncResult;
import us.renbenix.lib.network.ApiAsyncTaskBase;
import us.renbenix.lib.network.HttpStringRequest;
import us.renbenix.lib.network.HttpUtils;

/**
 * POST /api/mobile/bindingEmail
 * <p/>
 * * email
 * * sig
 * * 公共参数
 */
public class ApiPhoneBindEmail extends ApiAsyncTaskBase<UserInfoResponse> {

    private String mEmail;


    public ApiPhoneBindEmail(Context context, String email) {
        super(context);
        this.mEmail = email;
    }

    @Override
    public void get(final AsyncResult<UserInfoResponse> result) {
        final String url = LoginConfig.HOST + "/api/mobile/bindingEmail";
        execute(new HttpStringRequest(Method.POST, url) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                LoginConfig.prepareCommonParams(mContext, params);

                params.put("email", mEmail);
                // The signature is taken over the common parameters plus email, before "sig"
                // itself is added; a field put after this line would go unsigned.
                String sig = NetworkUtils.getSigByParamMap(params);
                params.put("sig", sig);

                try {
                    // The URL is built from the same params only for the log line, while the
                    // request itself uses the returned map; an encoding failure just prints a
                    // stack trace and the request goes ahead.
                    String url2 = HttpUtils.getUrl(url, params);
                    PGLog.i("test", url2 + "");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                return params;
            }

            @Override
            protected void onResponse(String response) {
                try {
                    // A malformed body surfaces as a JSONException, which is printed and then
                    // passed to postError; the second constructor argument here is "mobile".
                    UserInfoResponse result_type = new UserInfoResponse(response, "mobile");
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
    }
}
