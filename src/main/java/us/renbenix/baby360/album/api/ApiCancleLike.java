/*
 * Withdraws a like on an item in a baby's album by posting babyId, dataType and dataId with a
 * signature. The JSON reply is read as a BaseResponse whose data type is left open. The base task
 * supplies the common parameters through super.getParams.
 */
package us.renbenix.baby360.album.api;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;

import java.util.Map;

import us.renbenix.baby360.login.api.BaseResponse;
import us.renbenix.baby360.utils.ApiBaby360JsonTask;
import us.renbenix.lib.network.NetworkUtils;

public class ApiCancleLike extends ApiBaby360JsonTask<BaseResponse<Object>> {
    public static final String URL = "/baby/like/cancelLike";
    private String mDataId;
    private int mDataType;
    private String mBabyId;

    public ApiCancleLike(Context context, String dataId, int dataType ,String babyId) {
        super(context, Request.Method.POST, "https://album-service.example/baby/like/cancelLike");
        mDataId = dataId;
        mDataType = dataType;
        mBabyId = babyId;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = super.getParams();
        params.put("babyId", mBabyId);
        // dataType is sent as its decimal string, for example 2 becomes "2".
        params.put("dataType", String.valueOf(mDataType));
        params.put("dataId", mDataId);
        String sig = NetworkUtils.getSigByParamMap(params, "YOUR_API_SECRET");
        params.put("sig", sig);
        return params;
    }
}
