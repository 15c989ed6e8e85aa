/*
 * Requests an SMS verification code for a phone number and returns the server's status, message
 * and code. The POST body holds the common parameters, the mobile number and a signature over
 * both. The typed HttpGsonRequest hands onResponse a ready RealyResponse, which goes to the caller
 * unchanged.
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
 * 获取短信验证码
 * POST /api/mobile/getCode
 * mobile
 * sig : 所有参数的签名 (包括mobile)
 * 公共参数
 */
public class ApiPhoneGetVerifyCode extends ApiAsyncTaskBase<ApiPhoneGetVerifyCode.RealyResponse> {
    private String mPhoneNumber;

    public ApiPhoneGetVerifyCode(Context context, String phoneNumber) {
        super(context);
        this.mPhoneNumber = phoneNumber;
    }

    @Override
    public void get(final AsyncResult<RealyResponse> result) {
        final String url = LoginConfig.HOST + "/api/mobile/getCode";
        execute(new HttpGsonRequest<RealyResponse>(Method.POST, url) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                LoginConfig.prepareCommonParams(mContext, params);
                params.put("mobile", mPhoneNumber);
                String sig = NetworkUtils.getSigByParamMap(params);
                params.put("sig", sig);
                return params;
            }

            @Override
            protected void onResponse(RealyResponse response) {
                // The response object is delivered as is, with no check of status; interpreting
                // status is left to the caller.
                postResponse(result, response);
            }

            @Override
            protected void onErrorResponse(Exception error) {
                postError(result, error);
            }
        });
    }

    /**
     * A non-generic subclass that fixes T to Data, so the type argument is kept in the class's
     * generic superclass signature and can be read by reflection at runtime, which a bare
     * Response<Data> cannot provide after erasure.
     */
    public static class RealyResponse extends Response<Data> {

    }

    public static class Response<T> {
        public int status;
        public String message;
        public T data;
    }

    public static class Data {
        /**
         * The code returned for the number, read from the data object of the reply.
         */
        public String verifyCode;
    }
}
