/*
 * Unbinds a user from the current baby's album and reports the result through an AsyncResult. Only
 * the target user id is passed in. The baby id is read from BabyInfoCache each time the request
 * builds its parameters. The anonymous request given to execute delivers a STATUS_OK body's data
 * through postResponse and turns any other status into a Fault. A transport failure goes straight
 * to postError.
 */
package us.renbenix.baby360.album.api;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.renbenix.album.common.PGLog;

import java.util.Map;

import us.renbenix.baby360.album.archive.BabyInfoCache;
import us.renbenix.baby360.login.api.BaseResponse;
import us.renbenix.baby360.utils.ApiBaby360AsyncTask;
import us.renbenix.lib.async.AsyncResult;
import us.renbenix.lib.async.Fault;
import us.renbenix.lib.network.HttpGsonRequest;
import us.renbenix.lib.network.NetworkUtils;

public class ApiUnbindAlbum extends ApiBaby360AsyncTask<ApiUnbindAlbum.Data> {

    public class Data {
        public String babyId;
        public String mobile;
        public String userId;
    }

    private String mToUserId;
    private Context mContext;
    public static final String URL = "/baby/album/unbind";

    public ApiUnbindAlbum(Context context, String toUserId) {
        super(context);
        mContext = context;
        mToUserId = toUserId;
    }

    @Override
    public void get(final AsyncResult<Data> result) {
        execute(new HttpGsonRequest<BaseResponse<Data>>(Method.POST, "http://api.example/baby/album/unbind") {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = getCommonParams();

                params.put("toUserId", mToUserId);
                // The baby id is looked up when getParams runs, not when the task is created. It
                // therefore follows whatever baby the cache holds at send time.
                BabyInfoCache babyInfoCache = new BabyInfoCache(mContext);
                String babyId = babyInfoCache.getBabyInfo().babyId;
                params.put("babyId", babyId);
                // Signing comes after babyId is added, so the cached id is covered by the
                // signature.
                String sig = NetworkUtils.getSigByParamMap(params, "YOUR_SIG_KEY");
                params.put("sig", sig);
                PGLog.i("ApiUnbindAlbum", "---------unbind------->params:" + params.toString());
                return params;
            }

            @Override
            protected void onResponse(BaseResponse<Data> response) {
                if (response.status == BaseResponse.STATUS_OK) {
                    PGLog.i("ApiUnbindAlbum", "---------------->data:" + response.data);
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
