/*
 * Declines an invitation to a baby's album and reports the outcome through an AsyncResult. Each
 * call to get builds a new signed POST with the common parameters and the baby id, then hands it
 * to execute. The anonymous request sends a STATUS_OK body's data to postResponse and any other
 * status to postError as a Fault. A transport failure also goes straight to postError.
 */
package us.renbenix.baby360.album.api;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.renbenix.album.common.PGLog;

import java.util.Map;

import us.renbenix.baby360.login.api.BaseResponse;
import us.renbenix.baby360.utils.ApiBaby360AsyncTask;
import us.renbenix.lib.async.AsyncResult;
import us.renbenix.lib.async.Fault;
import us.renbenix.lib.network.HttpGsonRequest;
import us.renbenix.lib.network.NetworkUtils;

public class ApiRefuseInvitation extends ApiBaby360AsyncTask<ApiRefuseInvitation.Data> {
    /**
     * Has no fields, so a successful call carries no values back to the caller.
     */
    public class Data {
    }
    public static final String URL = "/baby/invite/denyInvite";

    private String mBabyId;
    public ApiRefuseInvitation(Context context, String babyId) {
        super(context);
        mBabyId = babyId;
    }

    @Override
    public void get(final AsyncResult<Data> result) {
        execute(new HttpGsonRequest<BaseResponse<Data>>(Method.POST, "http://api.example/baby/invite/denyInvite") {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // getCommonParams belongs to the enclosing task and is reachable from this
                // anonymous request. babyId is added on top of those shared fields before the map
                // is signed.
                Map<String, String> params = getCommonParams();

                params.put("babyId", mBabyId);

                String sig = NetworkUtils.getSigByParamMap(params, "YOUR_SIG_KEY");
                params.put("sig", sig);
                PGLog.i("ApiRefuseInvitation", "---------------->params:" + params.toString());
                return params;
            }

            @Override
            protected void onResponse(BaseResponse<Data> response) {
                if (response.status == BaseResponse.STATUS_OK) {
                    PGLog.i("ApiRefuseInvitation", "---------------->data:" + response.data);
                    postResponse(result, response.data);
                } else {
                    postError(result, new Fault(response.status, response.message));
                }
            }

            @Override
            protected void onErrorResponse(Exception error) {
                postError(result, error);
            }
        });
    }
}
