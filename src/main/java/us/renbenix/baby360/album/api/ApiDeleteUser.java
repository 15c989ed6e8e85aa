/*
 * Deletes a user account, identified by mobile number, through a signed POST and reports the
 * outcome through an AsyncResult. get builds one request whose parameters are the common ones plus
 * mobile and a sig computed over them. The reply is a BaseResponse whose Data holds a mobile
 * field. A STATUS_OK reply passes its data to postResponse, any other status becomes a Fault with
 * the server's status and message, and request failures reach postError unchanged.
 */
package us.renbenix.baby360.album.api;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.renbenix.album.common.PGLog;

import java.util.Map;

import us.renbenix.baby360.login.api.BaseResponse;
import us.renbenix.baby360.utils.ApiBaby360AsyncTask;
import us.renbenix.lib.async.AsyncResult;
import us.renbenix.lib.async.Fault;
import us.renbenix.lib.network.HttpGsonRequest;
import us.renbenix.lib.network.NetworkUtils;

public class ApiDeleteUser extends ApiBaby360AsyncTask<ApiDeleteUser.Data> {

    public static final String URL = "/baby/user/deleteUser";
    private String mMobile;

    public ApiDeleteUser(Context ctx, String mobile) {
        super(ctx);
        mContext = ctx;
        mMobile = mobile;
    }

    @Override
    public void get(final AsyncResult<ApiDeleteUser.Data> result) {
        execute(new HttpGsonRequest<BaseResponse<Data> >(Request.Method.POST, "https://album-service.example/baby/user/deleteUser") {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = getCommonParams();
                params.put("mobile", mMobile);
                //做签名
                String sig = NetworkUtils.getSigByParamMap(params, "YOUR_API_SECRET");
                // sig is computed before it is put, so it covers mobile and the common fields
                // only.
                params.put("sig", sig);
                PGLog.i("ApiDeleteUse", "---------delete------->params:" + params.toString());
                return params;
            }

            @Override
            protected void onResponse(BaseResponse<Data> s) {
                if (s.status == BaseResponse.STATUS_OK) {
                    PGLog.i("ApiDeleteUse", "---------------->data:" + String.valueOf(s.data));
                    postResponse(result, s.data);
                } else {
                    postError(result, new Fault(s.status, s.message));
                }
            }

            @Override
            protected void onErrorResponse(Exception e) {
                postError(result, e);
            }
        });
    }

    /**
     * Holds the reply's data on success, handed to the caller through postResponse.
     */
    public class Data {
        public String mobile;
    }
}
