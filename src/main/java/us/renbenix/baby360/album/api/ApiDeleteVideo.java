/*
 * Deletes a video of a baby with a signed POST of vId and babyId. The reply's data type, Data, has
 * no fields, so the outcome lies in the status and message of the BaseResponse. Parameters are
 * built only when the request asks for them, and sig is computed over the common fields and both
 * ids.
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
 * @describe 删除视频
 */
public class ApiDeleteVideo extends HttpJsonRequest<BaseResponse<ApiDeleteVideo.Data> > {

    private static final String URL = "https://album-service.example/baby/video/deleteVideo";
    private Context mContext;
    private String mVId;
    private String mBabyId;

    public ApiDeleteVideo(Context context, String vId, String babyId) {
        super(Request.Method.POST, URL);
        mContext = context;
        mVId = vId;
        // A null babyId is stored the same way as an empty one, so the parameter map never
        // receives a null babyId.
        mBabyId = TextUtils.isEmpty(babyId) ? "" : babyId;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String,String> params = new HashMap<String, String>();
        RemoteConstants.prepareCommonParams(mContext, params);
        params.put("vId", mVId);
        params.put("babyId", mBabyId);
        //做签名
        String sig = NetworkUtils.getSigByParamMap(params, "YOUR_API_SECRET");
        params.put("sig", sig);

        return params;
    }

    public static class Data {

    }

}
