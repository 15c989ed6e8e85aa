/*
 * Logs in with a phone number and password. get() hashes the password once, then issues a signed
 * POST whose reply is parsed into a UserInfoResponse and delivered to the caller's AsyncResult.
 * The hash is captured as a final local, so getParams() reuses it on every call instead of hashing
 * again. The logged request URL is built from a copy without the password field, while the real
 * request keeps it.
 */
package us.renbenix.baby360.login.api;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.renbenix.album.common.PGLog;
import com.renbenix.lib.util.MD5;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import us.renbenix.baby360.login.model.LoginConfig;
import us.renbenix.lib.async.AsyncResult;
import us.renbenix.lib.network.ApiAsyncTaskBase;
import us.renbenix.lib.network.HttpStringRequest;
import us.renbenix.lib.network.HttpUtils;
import us.renbenix.lib.network.NetworkUtils;

/**
 * 通过手机号码登录
 * POST /api/mobile/login
 * * mobile
 * * password
 * * sig : 所有参数的签名 (包括mobile)
 * * 公共参数
 * <p/>
 */
public class ApiPhoneLogin extends ApiAsyncTaskBase<UserInfoResponse> {

    private String mPhoneNumber;
    private String mPassword;


    /**
     * The argument order differs from the sibling classes: here the context comes last.
     */
    public ApiPhoneLogin(String phoneNumber, String password, Context context) {
        super(context);
        this.mPhoneNumber = phoneNumber;
        this.mPassword = password;
    }

    @Override
    public void get(final AsyncResult<UserInfoResponse> result) {
        // Runs on the calling thread before the request is queued; the password is hashed with no
        // emptiness check, so unlike the bind and register calls the field is always sent.
        final String md5_password = MD5.password_md5(mPassword);
        final String url = LoginConfig.HOST + "/api/mobile/login";
        execute(new HttpStringRequest(Method.POST, url) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                LoginConfig.prepareCommonParams(mContext, params);
                params.put("mobile", mPhoneNumber);
                params.put("password", md5_password);
                // The signature covers mobile, the hashed password and the common parameters, so
                // it has to come after both puts.
                String sig = NetworkUtils.getSigByParamMap(params);
                params.put("sig", sig);
                try {
                    // keep the password hash out of the log
                    Map<String, String> logParams = new HashMap<String, String>(params);
                    logParams.remove("password");
                    String url2 = HttpUtils.getUrl(url, logParams);
                    PGLog.i("test", "request url:" + url2);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return params;
            }

            @Override
            protected void onResponse(String response) {
                try {
                    // Only a fixed message is logged, so the response body itself is not written
                    // to the log.
                    PGLog.i("test", "response received");
                    UserInfoResponse result_type = new UserInfoResponse(response, "mobile");
                    postResponse(result, result_type);
                } catch (JSONException e) {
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
