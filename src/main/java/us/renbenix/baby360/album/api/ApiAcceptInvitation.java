/*
 * Sends a signed POST that joins the current user to a baby's album by its id and reports the
 * outcome through an AsyncResult. get builds one request whose parameters are the common ones plus
 * babyId and a sig computed over them. When the parsed BaseResponse has status STATUS_OK, its data
 * goes to postResponse. Any other status becomes a Fault carrying the server's status and message,
 * and request failures go to postError unchanged.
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

public class ApiAcceptInvitation extends ApiBaby360AsyncTask<ApiAcceptInvitation.Data> {

    public static final String URL = "/baby/invite/joinBaby";
    private String mBabyId;

    /**
     * babyId is only stored here; it is read when the request asks for its parameters.
     */
    public ApiAcceptInvitation(Context ctx, String babyId) {
        super(ctx);
        mBabyId = babyId;
    }

    @Override
    public void get(final AsyncResult<Data> result) {
        execute(new HttpGsonRequest<BaseResponse<Data>>(Request.Method.POST, "https://album-service.example/baby/invite/joinBaby") {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = getCommonParams();
                params.put("babyId", mBabyId);
                // The signature is computed from the map as filled so far, so it is put last and
                // covers babyId and the common parameters but not itself.
                String sig = NetworkUtils.getSigByParamMap(params, "YOUR_API_SECRET");
                params.put("sig", sig);
                PGLog.i("ApiAcceptInvitation", "---------------->params:" + params.toString());
                return params;
            }

            @Override
            protected void onResponse(BaseResponse<Data> s) {
                if (s.status == BaseResponse.STATUS_OK) {
                    PGLog.i("ApiAcceptInvitation", "---------------->data:" + String.valueOf(s.data));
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
     * Holds the data the server returns on success, handed to the caller through postResponse.
     */
    public class Data {
        public String mobile;
        public String token;
        public String uId;
        public String babyId;
    }
}
