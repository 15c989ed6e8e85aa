/*
 * Fetches one story of a baby with a signed POST, parsing the reply into a BabyStory envelope.
 */
package us.renbenix.baby360.album.api;

import android.content.Context;

import com.android.volley.AuthFailureError;

import java.util.HashMap;
import java.util.Map;

import us.renbenix.baby360.RemoteConstants;
import us.renbenix.baby360.login.api.BaseResponse;
import us.renbenix.baby360.timeline.model.BabyStory;
import us.renbenix.lib.network.HttpJsonRequest;
import us.renbenix.lib.network.NetworkUtils;

public class ApiGetStory extends HttpJsonRequest<BaseResponse<BabyStory>> {
    public static final String URL = "/baby/story/getStory";
    private Context mContext;
    private String mStoryId;
    private String mBabyId;

    /**
     * The argument order is baby id, then story id, matching the ApiGetVideo constructor.
     */
    public ApiGetStory(Context c, String babyId, String storyId) {
        super(Method.POST, "http://api.service.example" + URL);
        mContext = c;
        mBabyId = babyId;
        mStoryId = storyId;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = new HashMap<String, String>();
        RemoteConstants.prepareCommonParams(mContext, params);
        params.put("babyId", mBabyId);
        params.put("storyId", mStoryId);
        // The signature is computed over the common parameters, babyId and storyId, and only then
        // added under sig, so it never covers itself.
        String sig = NetworkUtils.getSigByParamMap(params, "YOUR_SIG_SECRET");
        params.put("sig", sig);

        return params;
    }
}
