/*
 * Fetches a page of message-center entries with a signed POST and delivers either the parsed
 * Baby360Message or a fault to the caller's AsyncResult. The constructor stores the paging inputs.
 * get builds the request, whose getParams merges the common parameters with the push client id,
 * access time, count and direction before signing. A status other than STATUS_OK becomes a Fault
 * carrying the server's status and message, and transport errors are passed on unchanged.
 */
package us.renbenix.baby360.album.api;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.renbenix.album.common.PGLog;
import com.renbenix.album.data.download.BaseResponse;
import us.renbenix.lib.network.HttpGsonRequest;
import us.renbenix.lib.network.NetworkUtils;
import us.renbenix.lib.async.AsyncResult;
import us.renbenix.lib.async.Fault;

import java.util.Map;

import us.renbenix.baby360.push.utils.PushPreference;
import us.renbenix.baby360.timeline.model.Baby360Message;
import us.renbenix.baby360.utils.ApiBaby360AsyncTask;

public class ApiMessageCenter extends ApiBaby360AsyncTask<Baby360Message>{

    public static final String URL = "/baby/messageCenter/message";
    /**
     * These are the two values sent as the action parameter: "up" for loading more and "down" for
     * refreshing.
     */
    public static final String ACTION_LOAD_MORE = "up";
    public static final String ACTION_REFRESH = "down";
    /**
     * The access time, count and action are sent as accessTime, num and action.
     */
    private long mAccessTime;
    private int mCount;
    private String mAction;

    public ApiMessageCenter(Context context, long accessTime,int count,String action) {
        super(context);
        mAccessTime=accessTime;
        mCount=count;
        mAction=action;
    }

    public static class Response extends BaseResponse<Baby360Message>{

    }

    @Override
    public void get(final AsyncResult<Baby360Message> result) {
        execute(new HttpGsonRequest<Response>(Request.Method.POST, "http://babylife-api.example" + URL) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = getCommonParams();
                PushPreference mPushPreference = new PushPreference(mContext);
                // An empty cid is sent when no client id has been saved.
                String clientId = mPushPreference.getString("clientId", "");
                params.put("cid", clientId);
                params.put("accessTime", String.valueOf(mAccessTime));
                params.put("num", String.valueOf(mCount));
                params.put("action", mAction);
                // The signature is computed over every other parameter and only then added under
                // sig, so sig is never part of its own input.
                String sig = NetworkUtils.getSigByParamMap(params, "YOUR_SIGN_KEY");
                params.put("sig", sig);
                PGLog.i("ApiGetBabyMember", "---------------->params:" + params.toString());
                return params;
            }

            @Override
            protected void onResponse(Response response) {
                if (response.status == BaseResponse.STATUS_OK) {
                    PGLog.i("ApiGetBabyMember", "---------------->babyMember:" + String.valueOf(response.data));
                    postResponse(result, response.data);
                } else {
                    postError(result, new Fault(response.status, response.message));
                }
            }

            @Override
            protected void onErrorResponse(Exception e) {
                postError(result, e);
            }
        });
    }
}
