/*
 * Submits a phone number and the verification code the user entered, signed together with the
 * common parameters, and turns the reply into a UserInfoResponse for the caller's AsyncResult.
 * Both fields are sent as given, with no emptiness check, and both are covered by the signature. A
 * body that cannot be parsed is routed through onErrorResponse, so the caller receives it through
 * postError like a transport failure.
 */
package us.renbenix.baby360.login.api;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.renbenix.album.common.PGLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import us.renbenix.baby360.login.model.LoginConfig;
import us.renbenix.lib.async.AsyncResult;
import us.renbenix.lib.network.ApiAsyncTaskBase;
import us.renbenix.lib.network.HttpStringRequest;
import us.renbenix.lib.network.NetworkUtils;

/**
 * POST /api/mobile/verify
 * * mobile
 * * verifyCode
 * * sig : 所有参数的签名 (包括mobile)
 * * 公共参数
 */
public class ApiPhoneVerify extends ApiAsyncTaskBase<UserInfoResponse> {
    private String mPhoneNumber;
    private String mPhoneVerifyCode;

    public ApiPhoneVerify(Context context, String phoneNumber, String verifyCode) {
        super(context);
        this.mPhoneNumber = phoneNumber;
        this.mPhoneVerifyCode = verifyCode;
    }

    @Override
    public void get(final AsyncResult<UserInfoResponse> result) {
        final String url = LoginConfig.HOST + "/api/mobile/verify";
        execute(new HttpStringRequest(Method.POST, url) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                LoginConfig.prepareCommonParams(mContext, params);
                params.put("mobile", mPhoneNumber);
                params.put("verifyCode", mPhoneVerifyCode);
                // Computed after verifyCode is added; moving either put below this line would
                // leave that field unsigned.
                String sig = NetworkUtils.getSigByParamMap(params);
                params.put("sig", sig);
                return params;
            }

            @Override
            protected void onResponse(String response) {
                try {
                    PGLog.i("test", "response received");
                    // Parsed with "mobile" as the second argument, matching the phone login call.
                    UserInfoResponse result_type = new UserInfoResponse(response, "mobile");
                    postResponse(result, result_type);
                } catch (JSONException e) {
                    onErrorResponse(e);
                }
            }

            @Override
            protected void onErrorResponse(Exception error) {
                postError(result, error);
            }

        });
    }
}
