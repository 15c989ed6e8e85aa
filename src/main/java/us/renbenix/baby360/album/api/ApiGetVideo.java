/*
 * Fetches one video of a baby with a signed POST, parsing the reply into a BabyVideo envelope.
 */
package us.renbenix.baby360.album.api;

import android.content.Context;

import com.android.volley.AuthFailureError;

import java.util.HashMap;
import java.util.Map;

import us.renbenix.baby360.RemoteConstants;
import us.renbenix.baby360.login.api.BaseResponse;
import us.renbenix.baby360.timeline.model.BabyVideo;
import us.renbenix.lib.network.HttpJsonRequest;
import us.renbenix.lib.network.NetworkUtils;

public class ApiGetVideo extends HttpJsonRequest<BaseResponse<BabyVideo>> {
    public static final String URL = "/baby/video/getVideo";
    private Context mContext;
    /**
     * Sent under the key vId, the same key ApiEditVideo uses.
     */
    private String mVId;
    private String mBabyId;

    public ApiGetVideo(Context c, String babyId, String videoId) {
        super(Method.POST, "http://api.service.example" + URL);
        mContext = c;
        mBabyId = babyId;
        mVId = videoId;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = new HashMap<String, String>();
        RemoteConstants.prepareCommonParams(mContext, params);
        params.put("babyId", mBabyId);
        params.put("vId", mVId);
        // Computed last, over the common parameters, babyId and vId, then stored under sig.
        String sig = NetworkUtils.getSigByParamMap(params, "YOUR_SIG_SECRET");
        params.put("sig", sig);

        return params;
    }
}
