/*
 * Fetches a user record with its list of baby relations from the invite endpoint, and delivers the
 * parsed Data through an AsyncResult. get builds a Gson request whose parameters come from
 * getCommonParams plus a signature. onResponse sends STATUS_OK data to postResponse and turns a
 * non-OK status into a Fault. A null body becomes a plain exception, while transport errors are
 * forwarded unchanged.
 */
package us.renbenix.baby360.album.api;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.renbenix.album.common.PGLog;

import java.util.List;
import java.util.Map;

import us.renbenix.baby360.album.model.BabyInfo;
import us.renbenix.baby360.login.api.BaseResponse;
import us.renbenix.baby360.utils.ApiBaby360AsyncTask;
import us.renbenix.lib.async.AsyncResult;
import us.renbenix.lib.async.Fault;
import us.renbenix.lib.network.HttpGsonRequest;
import us.renbenix.lib.network.NetworkUtils;

public class ApiGetBabys extends ApiBaby360AsyncTask<ApiGetBabys.Data> {
    public static final String URL = "/baby/invite/getBabys";

    public ApiGetBabys(Context c) {
        super(c);
    }

    @Override
    public void get(final AsyncResult<ApiGetBabys.Data> result) {
        execute(new HttpGsonRequest<BaseResponse<ApiGetBabys.Data>>(Method.POST, "http://api.service.example" + URL) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The map from getCommonParams is signed as it stands; nothing request-specific is
                // added.
                Map<String, String> params = getCommonParams();
                String sig = NetworkUtils.getSigByParamMap(params, "YOUR_SIG_SECRET");
                params.put("sig", sig);

                PGLog.i("ApiGetBabys", "---------invite------->params:" + params.toString());

                return params;
            }

            @Override
            protected void onResponse(BaseResponse<ApiGetBabys.Data> s) {
                // A null parsed body is reported as an error with the message "empty response"
                // instead of being passed on.
                if (s != null) {
                    if (s.status == BaseResponse.STATUS_OK) {
                        PGLog.i("ApiGetBabys", "---------------->data:" + s.data);
                        postResponse(result, s.data);
                    } else {
                        // 获取失败
                        postError(result, new Fault(s.status, s.message));
                    }
                } else {
                    // 获取失败
                    postError(result, new Exception("empty response"));
                }

            }

            @Override
            protected void onErrorResponse(Exception error) {
                postError(result, error);
            }
        });
    }

    /**
     * Response payload: a user id and mobile number, with the BabyInfo entries listed in
     * babyRelation.
     */
    public class Data {
        public String userId;
        public String mobile;
        public List<BabyInfo> babyRelation;
    }
}
