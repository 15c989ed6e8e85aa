/*
 * Posts a request for message-center entries, sending the caller's access time, a count and an
 * action, and parses a reply whose data carries a new access time and a list of BabyMessage. The
 * constructor stores the three values. getParams adds them to the inherited parameter map and then
 * signs the whole map.
 */
package us.renbenix.baby360.album.api;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.renbenix.album.common.PGLog;

import java.util.List;
import java.util.Map;

import us.renbenix.baby360.login.api.BaseResponse;
import us.renbenix.baby360.timeline.model.BabyMessage;
import us.renbenix.baby360.utils.ApiBaby360JsonTask;
import us.renbenix.lib.network.NetworkUtils;

public class ApiMessageCenterV2 extends ApiBaby360JsonTask<BaseResponse<ApiMessageCenterV2.Data>> {
    public static class Data {
        public long accessTime;
        public List<BabyMessage> message;
    }

    public static final String URL = "/v2/baby/messageCenter/message";
    public static final String ACTION_REFRESH = "down";
    public static final String ACTION_LOAD_MORE = "up";

    private long mAccessTime;
    private int mCount;
    private String mAction;

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = super.getParams();
        params.put("accessTime", String.valueOf(mAccessTime));
        params.put("num", String.valueOf(mCount));
        params.put("action", mAction);

        // The signature is computed after the other parameters are in the map. A parameter added
        // below this line would be left out of the signed set.
        String sig = NetworkUtils.getSigByParamMap(params, "YOUR_SIG_KEY");
        params.put("sig", sig);
        PGLog.i("ApiGetBabyMember", "---------------->params:" + params.toString());
        return params;
    }

    public ApiMessageCenterV2(Context context, long accessTime, int count, String action) {
        super(context, Method.POST ,"http://api.example/v2/baby/messageCenter/message");
        mAccessTime = accessTime;
        mCount = count;
        mAction = action;
    }
}
