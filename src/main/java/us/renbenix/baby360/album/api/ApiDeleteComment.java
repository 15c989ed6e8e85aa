/*
 * Deletes a comment on a photo with a signed POST of commentId and picId, and reads the reply as a
 * BaseResponse carrying a BabyComment. Parameters are built only when the request asks for them,
 * from the common parameters plus these two ids.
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
import us.renbenix.baby360.timeline.model.BabyComment;
import us.renbenix.lib.network.HttpJsonRequest;
import us.renbenix.lib.network.NetworkUtils;

/**
 * @describe 删除照片评论
 */
public class ApiDeleteComment extends HttpJsonRequest<BaseResponse<BabyComment> > {

    private static final String URL = "https://album-service.example/baby/comment/deleteComment";
    private Context mContext;
    private String mCommentId;
    private String mPicId;

    public ApiDeleteComment(Context context, String commentId, String picId) {
        super(Request.Method.POST, URL);
        mContext = context;
        mCommentId = commentId;
        // A null picId is stored the same way as an empty one, so the map always receives a
        // non-null string for picId.
        mPicId = TextUtils.isEmpty(picId) ? "" : picId;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String,String> params = new HashMap<String, String>();
        RemoteConstants.prepareCommonParams(mContext, params);
        params.put("commentId", mCommentId);
        params.put("picId", mPicId);
        //做签名
        String sig = NetworkUtils.getSigByParamMap(params, "YOUR_API_SECRET");
        // Signing happens before sig is added, over commentId, picId and the common fields.
        params.put("sig", sig);

        return params;
    }

}
