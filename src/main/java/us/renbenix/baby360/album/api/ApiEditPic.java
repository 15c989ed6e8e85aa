/*
 * Builds a signed POST that edits one picture, changing either its capture time or its
 * description. Each constructor sets mFields to a single flag. getParams uses that flag to decide
 * which extra field joins the common parameters, picture id and baby id before the map is signed.
 * The parsed response carries the new update time.
 */
package us.renbenix.baby360.album.api;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import us.renbenix.baby360.RemoteConstants;
import us.renbenix.baby360.login.api.BaseResponse;
import us.renbenix.baby360.timeline.model.BabyDescription;
import us.renbenix.lib.network.HttpJsonRequest;
import us.renbenix.lib.network.NetworkUtils;

public class ApiEditPic extends HttpJsonRequest<BaseResponse<ApiEditPic.Data>> {
    private static final String URL = "http://api.service.example/baby/pic/editPic";
    /**
     * Bit flags for mFields; each constructor sets exactly one of them.
     */
    private static final int F_TIME = 1;
    private static final int F_DESC = 1 << 1;
    private Context mContext;
    private String mPicId;
    private String mBabyId;
    private long mNewTime;
    private BabyDescription mDesc;
    private int mFields;

    public ApiEditPic(Context c, String babyId, String picId, long newTime) {
        super(Method.POST, URL);
        mContext = c;
        mPicId = picId;
        mNewTime = newTime;
        mBabyId = babyId;
        mFields = F_TIME;
    }

    public ApiEditPic(Context c, String babyId, String picId, BabyDescription desc) {
        super(Method.POST, URL);
        mContext = c;
        mPicId = picId;
        mNewTime = 0l;
        mBabyId = babyId;
        mDesc = desc;
        mFields = F_DESC;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = new HashMap<String, String>();
        RemoteConstants.prepareCommonParams(mContext, params);
        params.put("picId", mPicId);
        params.put("babyId", mBabyId);
        // The checks are exclusive: when F_TIME is set, the description is skipped even if F_DESC
        // is also set, so mFields 3 would send only exifTime.
        if ((mFields & F_TIME) == F_TIME) {
            params.put("exifTime", String.valueOf(mNewTime));
        } else if ((mFields & F_DESC) == F_DESC) {
            // The description object is serialised to a JSON string and sent as one form field.
            params.put("desc", new Gson().toJson(mDesc));
        }
        String sig = NetworkUtils.getSigByParamMap(params, "YOUR_SIG_SECRET");
        params.put("sig", sig);
        return params;
    }

    public static class Data {
        /**
         * Timestamp the server reports for the edit.
         */
        public long updateTime;
    }
}
