/*
 * Builds a signed POST that edits a video's capture time or description. Each constructor sets one
 * flag in mFields. getParams adds the matching field to the common parameters, baby id and video
 * id, then signs the map. The reply is parsed into Resp, an envelope whose data holds the update
 * time.
 */
package us.renbenix.baby360.album.api;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.google.gson.Gson;
import com.renbenix.album.common.PGLog;

import java.util.HashMap;
import java.util.Map;

import us.renbenix.baby360.RemoteConstants;
import us.renbenix.baby360.login.api.BaseResponse;
import us.renbenix.baby360.timeline.model.BabyDescription;
import us.renbenix.baby360.utils.ApiBaby360JsonTask;
import us.renbenix.lib.network.NetworkUtils;

public class ApiEditVideo extends ApiBaby360JsonTask<ApiEditVideo.Resp> {
    public static final String URL = "/baby/video/editVideo";
    /**
     * Bit flags for mFields. Unlike ApiEditPic, getParams tests them independently, so both fields
     * would be sent if both bits were set.
     */
    private static final int F_TIME = 1;
    private static final int F_DESC = 1 << 1;
    private Context mContext;
    private String mBabyId;
    private String mVId;
    /**
     * Only the time constructor sets this; the description constructor leaves it at 0. It is not
     * sent in that case because F_TIME is clear.
     */
    private long mExifTime;
    private BabyDescription mDesc;
    private int mFields;

    public ApiEditVideo(Context context, String babyId, long exifTime, String videoId) {
        super(context, Method.POST, "http://api.service.example" + URL);
        PGLog.i("ApiAddWish", "url:" + "http://api.service.example" + URL);
        mContext = context;
        mBabyId = babyId;
        mExifTime = exifTime;
        mVId = videoId;
        mFields = F_TIME;
    }

    public ApiEditVideo(Context context, String babyId, String videoId, BabyDescription desc) {
        super(context, Method.POST, "http://api.service.example" + URL);
        PGLog.i("ApiAddWish", "url:" + "http://api.service.example" + URL);
        mContext = context;
        mBabyId = babyId;
        mVId = videoId;
        mDesc = desc;
        mFields = F_DESC;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = new HashMap<String, String>();
        RemoteConstants.prepareCommonParams(mContext, params);
        params.put("babyId", mBabyId);
        if ((mFields & F_TIME) == F_TIME) {
            params.put("exifTime", String.valueOf(mExifTime));
        }
        if ((mFields & F_DESC) == F_DESC) {
            // Serialised to JSON text by a fresh Gson instance; a null description becomes the
            // string "null".
            params.put("desc", new Gson().toJson(mDesc));
        }
        params.put("vId", mVId);
        // Signing happens after every field, including vId, is in the map, so all of them are
        // covered.
        String sig = NetworkUtils.getSigByParamMap(params, "YOUR_SIG_SECRET");
        params.put("sig", sig);
        return params;
    }

    /**
     * Concrete subclass of the envelope, so the response has a type to parse into.
     */
    public class Resp extends BaseResponse<Data> {
    }

    public class Data {
        public long updateTime;
    }
}
