/*
 * Builds a signed POST request for one baby's timeline and defines the reply shape it is parsed
 * into. The constructors only store the query inputs, and getParams turns them into form fields
 * when the request is sent. It adds the shared common parameters first, then this request's
 * fields, and finally a signature computed over all of them. The reply's Data splits banners,
 * videos, photos and stories into valid items and invalid records, and it holds body and comment
 * as plain lists.
 */
package us.renbenix.baby360.timeline.api;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import us.renbenix.baby360.RemoteConstants;
import us.renbenix.baby360.login.api.BaseResponse;
import us.renbenix.baby360.timeline.model.BabyBanner;
import us.renbenix.baby360.timeline.model.BabyBody;
import us.renbenix.baby360.timeline.model.BabyComment;
import us.renbenix.baby360.timeline.model.BabyPhoto;
import us.renbenix.baby360.timeline.model.BabyStory;
import us.renbenix.baby360.timeline.model.BabyVideo;
import us.renbenix.lib.network.HttpJsonRequest;
import us.renbenix.lib.network.NetworkUtils;

public class ApiBabyTimeLine extends HttpJsonRequest<BaseResponse<ApiBabyTimeLine.Data>> {

    /**
     * Sent as the "num" field.
     */
    private int mCount = 0;

    /**
     * Codes for the "action" field. The constructors accept any int, and getParams sends it
     * unchanged.
     */
    public static final int ACTION_TIMELINE = 1;
    public static final int ACTION_PHASED_TIMELINE = 2;
    public static final int ACTION_FAVORITE = 3;
    /**
     * Stays 0 when the first constructor is used, and 0 means no "exifTime" field is sent.
     */
    private long mLastExifTime;
    private String mBabyId;
    private Context mContext;
    private boolean mVisited = false;
    private int mAction = ACTION_TIMELINE;


    private static final String URL = "/baby/timeLine/getTimeLine";

    /**
     * Leaves mLastExifTime at 0, so the request carries no exifTime field.
     */
    public ApiBabyTimeLine(Context context, int num, String babyId, boolean visited, int action) {
        super(Request.Method.POST, "http://timeline.example" + URL);
        mContext = context;
        mCount = num;
        mBabyId = babyId;
        mVisited = visited;
        mAction = action;
    }

    public ApiBabyTimeLine(Context context,long lastExifTime, int num, String babyId, boolean visited, int action) {
        super(Request.Method.POST, "http://timeline.example" + URL);
        mContext = context;
        mLastExifTime = lastExifTime;
        mCount = num;
        mBabyId = babyId;
        mVisited = visited;
        mAction = action;
    }

    /**
     * The signature is computed after every other field is in the map and is added last. A field
     * put after the sig step would not be covered by it. "visit" is sent only when mVisited is
     * true. "exifTime" is sent only when it is non-zero: a value of 0 leaves the field out, and
     * 1500 sends "1500".
     */
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = new HashMap<String, String>();
        RemoteConstants.prepareCommonParams(mContext, params);
        params.put("babyId", mBabyId);
        params.put("num", String.valueOf(mCount));
        params.put("action",String.valueOf(mAction));
        if (mVisited) {
            params.put("visit", "1");
        }
        if (mLastExifTime != 0) {
            params.put("exifTime",String.valueOf(mLastExifTime));
        }
        String sig = NetworkUtils.getSigByParamMap(params, "YOUR_SIG_SECRET");
        params.put("sig", sig);
        return params;
    }

    /**
     * Reply payload carried inside BaseResponse.
     */
    public static class Data {
        public Banners banner;
        public List<BabyBody> body;
        public Video videos;
        public Pictures pics;
        public List<BabyComment> comment;
        public Stories stories;
    }

    /**
     * Invalid video entries carry only an id. The banner, photo and story invalid records also
     * carry a status.
     */
    public static class Video{
        public List<VideoInvalidRecord> invalid;
        public List<BabyVideo> valid;
    }
    public static class VideoInvalidRecord{
        public String vId;
    }

    public static class Banners{
        public List<BannerInvalidRecord> invalid;
        public List<BabyBanner> valid;
    }
    public static class BannerInvalidRecord{
        public String bannerId;
        public int status;
    }


    public static class Pictures{
        public List<BabyPhoto> valid;
        public List<PhotoInvalidRecord> invalid;
    }

    public static class PhotoInvalidRecord{
        public String picId;
        public int status;
    }

    public static class Stories{
        public List<BabyStory> valid;
        public List<StoryInvalidRecord> invalid;
    }

    public static class StoryInvalidRecord{
        public String storyId;
        public int status;
    }
}
