/*
 * Deletes a story of a baby with a signed POST of storyId and babyId. The reply's data type, Data,
 * has no fields, so only the BaseResponse status and message carry information. Parameters are
 * assembled when the request asks for them, from the common parameters plus the two ids, and sig
 * is computed over those before being added.
 */
package us.renbenix.baby360.album.api;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

import us.renbenix.baby360.RemoteConstants;
import us.renbenix.baby360.login.api.BaseResponse;
import us.renbenix.lib.network.HttpJsonRequest;
import us.renbenix.lib.network.NetworkUtils;

/**
 * @describe 删除宝宝故事
 */
public class ApiDeleteStory extends HttpJsonRequest<BaseResponse<ApiDeleteStory.Data>> {

    private static final String URL = "https://album-service.example/baby/story/deleteStory";
    private Context mContext;
    private String mStoryId;
    private String mBabyId;

    public ApiDeleteStory(Context context, String storyId, String babyId) {
        super(Request.Method.POST, URL);
        mContext = context;
        mStoryId = storyId;
        // A null babyId is stored the same way as an empty one, so the map never receives a null
        // babyId.
        mBabyId = TextUtils.isEmpty(babyId) ? "" : babyId;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String,String> params = new HashMap<String, String>();
        RemoteConstants.prepareCommonParams(mContext, params);
        params.put("storyId", mStoryId);
        params.put("babyId", mBabyId);
        //做签名
        String sig = NetworkUtils.getSigByParamMap(params, "YOUR_API_SECRET");
        params.put("sig", sig);

        return params;
    }

    public static class Data {

    }

}
