/*
 * Saves a height and weight for one baby on a given day and expects a BaseResponse with no data.
 * getParams starts from a new map filled by RemoteConstants.prepareCommonParams, adds the four
 * values, and signs the map.
 */
package us.renbenix.baby360.album.api;

import android.content.Context;

import com.android.volley.AuthFailureError;

import java.util.HashMap;
import java.util.Map;

import us.renbenix.baby360.RemoteConstants;
import us.renbenix.baby360.login.api.BaseResponse;
import us.renbenix.lib.network.HttpJsonRequest;
import us.renbenix.lib.network.NetworkUtils;

public class ApiSetBody extends HttpJsonRequest<BaseResponse<Void>> {

    private static final String URL = "http://api.example/baby/baby/setBody";
    private Context mContext;
    private String mBabyId;
    private long mCreateTime;
    private float mHeight;
    private float mWeight;

    /**
     * @param context Caller context
     */
    public ApiSetBody(Context context, String babyId, long createTime, float height, float weight) {
        super(Method.POST, URL);
        this.mContext = context;
        this.mBabyId = babyId;
        this.mCreateTime = createTime;
        this.mHeight = height;
        this.mWeight = weight;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = new HashMap<String, String>();
        RemoteConstants.prepareCommonParams(mContext, params);

        params.put("babyId", mBabyId);
        // The day parameter is the createTime passed in, sent as its decimal long value with no
        // conversion.
        params.put("day", String.valueOf(mCreateTime));
        // Floats go through String.valueOf, so 50 becomes "50.0" and 3.25 becomes "3.25". No
        // rounding or unit conversion happens here.
        params.put("height", String.valueOf(mHeight));
        params.put("weight", String.valueOf(mWeight));

        String sig = NetworkUtils.getSigByParamMap(params, "YOUR_SIG_KEY");
        params.put("sig", sig);
        return params;
    }

}
