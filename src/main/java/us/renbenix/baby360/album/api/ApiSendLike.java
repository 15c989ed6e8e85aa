/*
 * Records a like on one data item of a given type for a baby. getParams adds the baby id, type and
 * item id to the inherited parameters and signs them. The reply is parsed into a Data holding the
 * like id, baby id and role name.
 */
package us.renbenix.baby360.album.api;

import android.content.Context;

import com.android.volley.AuthFailureError;

import java.util.Map;

import us.renbenix.baby360.login.api.BaseResponse;
import us.renbenix.baby360.utils.ApiBaby360JsonTask;
import us.renbenix.lib.network.NetworkUtils;

public class ApiSendLike extends ApiBaby360JsonTask<BaseResponse<ApiSendLike.Data>> {

    public class Data {
        public String likeId;
        public String babyId;
        public String roleName;
    }

    public static final String URL = "/baby/like/sendLike";

    private String mDataId;
    private int mDataType;
    private String mBabyId;

    public ApiSendLike(Context context, String dataId, int dataType, String babyId) {
        super(context, Method.POST, "http://api.example/baby/like/sendLike");
        mDataId = dataId;
        mDataType = dataType;
        mBabyId = babyId;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = super.getParams();
        params.put("babyId", mBabyId);
        // The numeric type is sent as its decimal string, so 2 becomes "2".
        params.put("dataType", String.valueOf(mDataType));
        params.put("dataId", mDataId);

        String sig = NetworkUtils.getSigByParamMap(params, "YOUR_SIG_KEY");
        params.put("sig", sig);
        return params;
    }
}
