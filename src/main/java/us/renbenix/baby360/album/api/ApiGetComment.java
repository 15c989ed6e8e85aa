/*
 * Fetches the comments attached to one item with a signed POST and parses them into a list of
 * BabyComment. The item is named by its id and a numeric type, and the baby id is sent alongside.
 * getParams puts these after the common parameters and signs the whole map last.
 */
package us.renbenix.baby360.album.api;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.renbenix.album.common.PGLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import us.renbenix.baby360.RemoteConstants;
import us.renbenix.baby360.login.api.BaseResponse;
import us.renbenix.baby360.timeline.model.BabyComment;
import us.renbenix.lib.network.HttpJsonRequest;
import us.renbenix.lib.network.NetworkUtils;

public class ApiGetComment extends HttpJsonRequest<BaseResponse<List<BabyComment>>> {
    public static final String URL = "/v2/baby/comment/getComment";
    private Context mContext;
    private String mDataId;
    private int mDataType;
    private String mBabyId;

    public ApiGetComment(Context c, String dataId, int dataType, String babyId) {
        super(Method.POST, "http://api.service.example" + URL);
        mContext = c;
        mDataId = dataId;
        mDataType = dataType;
        mBabyId = babyId;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = new HashMap<String, String>();
        RemoteConstants.prepareCommonParams(mContext, params);
        params.put("dataId", mDataId);
        // The type is sent as decimal text, so 2 becomes "2"; its meaning is not interpreted here.
        params.put("dataType", String.valueOf(mDataType));
        params.put("babyId", mBabyId);
        String sig = NetworkUtils.getSigByParamMap(params, "YOUR_SIG_SECRET");
        params.put("sig", sig);

        // Logs every parameter, including the signature, at info level.
        PGLog.i("ApiGetComment", "---------invite------->params:" + params.toString());

        return params;
    }
}
