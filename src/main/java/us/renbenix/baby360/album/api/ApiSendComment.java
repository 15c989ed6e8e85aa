/*
 * Posts a comment on one data item of a given type for a baby, optionally as a reply to another
 * comment. The constructor keeps every value. getParams builds a new map from
 * RemoteConstants.prepareCommonParams and adds the comment fields. It includes the reply pair only
 * when both parts are present, adds the client time, and signs the map last.
 */
package us.renbenix.baby360.album.api;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;

import java.util.HashMap;
import java.util.Map;

import us.renbenix.baby360.RemoteConstants;
import us.renbenix.baby360.login.api.BaseResponse;
import us.renbenix.baby360.timeline.model.BabyComment;
import us.renbenix.lib.network.HttpJsonRequest;
import us.renbenix.lib.network.NetworkUtils;

public class ApiSendComment extends HttpJsonRequest<BaseResponse<BabyComment>> {

    private static final String URL = "http://api.example/v2/baby/comment/sendComment";

    private Context mContext;
    private String mDataId;
    private int mDataType;
    private String mBabyId;
    private String mContent;
    private String mRoleName;
    private String mReplyId;
    private String mReplyRoleName;
    private long mCreateTime;

    /**
     * @param context Caller context
     */
    public ApiSendComment(Context context, String dataId, int dataType, String babyId, String content, String roleName, String replyId, String replyRoleName, long createTime) {
        super(Method.POST, URL);
        this.mContext = context;
        this.mDataId = dataId;
        this.mDataType = dataType;
        this.mBabyId = babyId;
        this.mContent = content;
        this.mRoleName = roleName;
        this.mReplyId = replyId;
        this.mReplyRoleName = replyRoleName;
        this.mCreateTime = createTime;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = new HashMap<String, String>();
        RemoteConstants.prepareCommonParams(mContext, params);

        params.put("dataId", mDataId);
        params.put("dataType", String.valueOf(mDataType));
        params.put("babyId", mBabyId);
        // String.valueOf turns a null content into the text "null" instead of leaving a null value
        // in the map.
        params.put("content", String.valueOf(mContent));
        params.put("roleName", mRoleName);
        // The reply id and reply role name travel together. If either is null or empty, neither is
        // sent and the request carries no reply fields at all.
        if (!TextUtils.isEmpty(mReplyId) && !TextUtils.isEmpty(mReplyRoleName)) {
            params.put("replyId", mReplyId);
            params.put("replyRoleName", mReplyRoleName);
        }
        // clientTime is the createTime given to the constructor, not the clock reading when the
        // request is sent.
        params.put("clientTime", String.valueOf(mCreateTime));

        String sig = NetworkUtils.getSigByParamMap(params, "YOUR_SIG_KEY");
        params.put("sig", sig);
        return params;
    }
}
