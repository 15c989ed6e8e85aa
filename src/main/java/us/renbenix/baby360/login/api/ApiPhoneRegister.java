/*
 * Registers a phone number, optionally with a password, through a signed POST and reports a
 * status, a message and a boolean data flag. The reply is parsed by hand. Each top-level key is
 * visited once, and only status, data and message are copied into a fresh Response, so unknown
 * keys are ignored and absent ones keep their defaults. A body that is not a JSON object, or a
 * status that is not an integer, raises a JSONException that is passed through onErrorResponse to
 * postError.
 */
package us.renbenix.baby360.login.api;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.renbenix.album.common.PGLog;
import com.renbenix.lib.util.MD5;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import us.renbenix.baby360.login.model.LoginConfig;
import us.renbenix.lib.async.AsyncResult;
import us.renbenix.lib.network.ApiAsyncTaskBase;
import us.renbenix.lib.network.HttpStringRequest;
import us.renbenix.lib.network.NetworkUtils;

/**
 * POST /api/mobile/register
 * *
 * mobile
 * password : 选填, MD5.password_md5 后的密码
 * sig : 所有参数的签名 (包括mobile)
 * 公共参数
 */
public class ApiPhoneRegister extends ApiAsyncTaskBase<ApiPhoneRegister.Response> {
    private String mPhoneNumber;
    private String mPassword;

    public ApiPhoneRegister(Context context, String phoneNumber, String password) {
        super(context);
        this.mPhoneNumber = phoneNumber;
        this.mPassword = password;
    }

    @Override
    public void get(final AsyncResult<Response> result) {
        // Computed before the request is queued; whether the hash is actually sent depends on the
        // emptiness check in getParams().
        final String md5_password = MD5.password_md5(mPassword);
        final String url = LoginConfig.HOST + "/api/mobile/register";
        execute(new HttpStringRequest(Method.POST, url) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                LoginConfig.prepareCommonParams(mContext, params);
                params.put("mobile", mPhoneNumber);
                // A null or empty password leaves the field out entirely, which also keeps it out
                // of the signature.
                if (!TextUtils.isEmpty(mPassword)) {
                    params.put("password", md5_password);
                }
                String sig = NetworkUtils.getSigByParamMap(params);
                params.put("sig", sig);
                return params;
            }

            @Override
            protected void onResponse(String response) {
                try {
                    PGLog.i("test", "response:" + response);
                    JSONObject jsonObject = new JSONObject(response);

                    Iterator iterator = jsonObject.keys();

                    Response r = new Response();
                    while (iterator.hasNext()) {
                        String key = (String) iterator.next();
                        if (key.equals("status")) {
                            r.status = jsonObject.getInt(key);
                            continue;
                        }

                        if (key.equals("data")) {
                            try {
                                // A data value that is not a boolean is ignored and r.data stays
                                // false; for example {"status":1,"data":"yes"} gives status 1 and
                                // data false, while the string "true" is accepted by getBoolean.
                                r.data = jsonObject.getBoolean(key);
                            } catch (Exception e) {

                            }
                            continue;
                        }
                        if (key.equals("message")) {
                            r.message = jsonObject.getString(key);
                            continue;
                        }
                    }
                    postResponse(result, r);
                } catch (JSONException e) {
                    // Routed through onErrorResponse so parse failures reach the caller the same
                    // way as network errors.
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
     * The defaults of 0, null and false stand for keys the reply did not contain.
     */
    public static class Response {
        public int status;
        public String message;
        public boolean data;
    }
}
