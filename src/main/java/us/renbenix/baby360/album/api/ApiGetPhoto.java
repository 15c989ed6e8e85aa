/*
 * Fetches a single picture by id with a signed POST and parses it into a BabyPhoto envelope.
 */
package us.renbenix.baby360.album.api;

import android.content.Context;

import com.android.volley.AuthFailureError;

import java.util.HashMap;
import java.util.Map;

import us.renbenix.baby360.RemoteConstants;
import us.renbenix.baby360.login.api.BaseResponse;
import us.renbenix.baby360.timeline.model.BabyPhoto;
import us.renbenix.lib.network.HttpJsonRequest;
import us.renbenix.lib.network.NetworkUtils;

public class ApiGetPhoto extends HttpJsonRequest<BaseResponse<BabyPhoto>> {
    public static final String URL = "/baby/pic/getPic";
    private Context mContext;
    private String mPicId;

    public ApiGetPhoto(Context c, String picId) {
        super(Method.POST, "http://api.service.example" + URL);
        mContext = c;
        mPicId = picId;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = new HashMap<String, String>();
        // Unlike ApiGetStory and ApiGetVideo, no baby id is sent; the picture id alone names the
        // item.
        RemoteConstants.prepareCommonParams(mContext, params);
        params.put("picId", mPicId);
        // Signed after the picture id is added, so that value is covered by the signature.
        String sig = NetworkUtils.getSigByParamMap(params, "YOUR_SIG_SECRET");
        params.put("sig", sig);
        return params;
    }
}
