/*
 * Sends a signed POST that changes the role name another user holds for the currently cached baby,
 * and delivers the result through an AsyncResult callback. get wraps a Gson request whose
 * getParams assembles and signs the form fields. onResponse unwraps the status envelope: it passes
 * data on success and a Fault carrying the server status and message otherwise. Transport errors
 * go straight to postError. The baby id is not a constructor argument; it is read from
 * BabyInfoCache at the moment the parameters are built.
 */
package us.renbenix.baby360.album.api;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.renbenix.album.common.PGLog;

import java.util.HashMap;
import java.util.Map;

import us.renbenix.baby360.album.archive.BabyInfoCache;
import us.renbenix.baby360.login.api.BaseResponse;
import us.renbenix.baby360.login.model.LoginConfig;
import us.renbenix.baby360.utils.ApiBaby360AsyncTask;
import us.renbenix.lib.async.AsyncResult;
import us.renbenix.lib.async.Fault;
import us.renbenix.lib.network.HttpGsonRequest;
import us.renbenix.lib.network.NetworkUtils;

public class ApiEditBabyRelation extends ApiBaby360AsyncTask<ApiEditBabyRelation.Data> {
    private static final String URL = "/baby/baby/editBabyRelation";
    /**
     * Id of the user whose relation is being changed; it is sent as toUserId.
     */
    private String mToUserId;
    private String mRoleName;

    public ApiEditBabyRelation(Context c, String toUserId, String newRole) {
        super(c);
        mToUserId = toUserId;
        mRoleName = newRole;
    }

    @Override
    public void get(final AsyncResult<Data> result) {
        execute(new HttpGsonRequest<BaseResponse<Data>>(Method.POST, "http://api.service.example" + URL) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                LoginConfig.prepareCommonParams(mContext, params);
                // The cache is read each time parameters are built, so the request applies to
                // whichever baby is cached then, not when this object was created.
                params.put("babyId", new BabyInfoCache(mContext).getBabyInfo().babyId);
                params.put("toUserId", mToUserId);
                params.put("roleName", mRoleName);
                String sig = NetworkUtils.getSigByParamMap(params, "YOUR_SIG_SECRET");
                params.put("sig", sig);
                return params;
            }
            @Override
            protected void onResponse(BaseResponse<Data> s) {
                // Any status other than STATUS_OK becomes a Fault with the server's code and
                // message, so callers get server rejections and network failures through the same
                // error path.
                if (s.status == BaseResponse.STATUS_OK) {
                    PGLog.i("ApiEditBabyRelation", "data:" + s.data);
                    postResponse(result, s.data);
                } else {
                    postError(result, new Fault(s.status, s.message));
                }
            }
            @Override
            protected void onErrorResponse(Exception error) {
                postError(result, error);
            }
        });
    }

    /**
     * The updated relation as parsed from the response data.
     */
    public class Data {
        public String babyId;
        public String userId;
        public String roleName;
    }
}
