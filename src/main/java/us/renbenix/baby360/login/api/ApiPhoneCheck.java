/*
 * Checks a phone number with the server through a signed POST and returns the reply as a plain
 * status/message object. Unlike the string-based calls, it uses an HttpGsonRequest typed on
 * Response, so onResponse receives an already-built object and no JSON is parsed by hand here.
 */
package us.renbenix.baby360.login.api;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;

import java.util.HashMap;
import java.util.Map;

import us.renbenix.baby360.login.model.LoginConfig;
import us.renbenix.lib.async.AsyncResult;
import us.renbenix.lib.network.ApiAsyncTaskBase;
import us.renbenix.lib.network.HttpGsonRequest;
import us.renbenix.lib.network.NetworkUtils;

/**
 * 校验手机号码
 * <p/>
 * POST /api/mobile/check
 * mobile
 * sig : 所有参数的签名 (包括mobile)
 * 公共参数
 */
public class ApiPhoneCheck extends ApiAsyncTaskBase<ApiPhoneCheck.Response> {
    private String mPhoneNumber;

    public ApiPhoneCheck(Context context, String phoneNumber) {
        super(context);
        this.mPhoneNumber = phoneNumber;
    }

    @Override
    public void get(final AsyncResult<Response> result) {
        final String url = LoginConfig.HOST + "/api/mobile/check";
        execute(new HttpGsonRequest<Response>(Method.POST, url) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                LoginConfig.prepareCommonParams(mContext, params);
                params.put("mobile", mPhoneNumber);
                // Computed after the mobile field is added, so the number is covered by the
                // signature along with the common parameters.
                String sig = NetworkUtils.getSigByParamMap(params);
                params.put("sig", sig);
                return params;
            }

            @Override
            protected void onResponse(Response response) {
                // Any exception raised while posting the result is routed through onErrorResponse,
                // so the caller sees it as a failure instead of having it escape the callback.
                try {
                    postResponse(result, response);
                } catch (Exception e) {
                    onErrorResponse(e);
                }
            }

            @Override
            protected void onErrorResponse(Exception error) {
                postError(result, error);
            }
        });
    }

    /**
     * Carries only the numeric status and the message text of the reply.
     */
    public static class Response {
        public int status;
        public String message;
    }
}
