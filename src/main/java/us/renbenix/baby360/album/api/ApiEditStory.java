/*
 * Builds a signed multipart POST that edits an existing story for a baby, changing either its text
 * or its day value. Each constructor fills one of mWish and mDay and leaves the other empty.
 * getMultipartEntity adds only the non-empty one, next to the common parameters, baby id and story
 * id. It then signs the map and sends every entry as a plain-text part. The response is parsed
 * into Resp, a status envelope around the story data.
 */
package us.renbenix.baby360.album.api;

import android.content.Context;
import android.text.TextUtils;

import com.renbenix.album.common.PGLog;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

import us.renbenix.baby360.RemoteConstants;
import us.renbenix.baby360.album.model.ResponseStoryData;
import us.renbenix.baby360.login.api.BaseResponse;
import us.renbenix.lib.network.HttpMultipartRequest;
import us.renbenix.lib.network.NetworkUtils;

public class ApiEditStory extends HttpMultipartRequest<ApiEditStory.Resp> {
    public static final String URL = "/baby/story/editStory";
    private Context mContext;
    private String mBabyId;
    private String mWish;
    private String mDay;
    private String mStoryId;

    /**
     * Named subclass, so the generic response type has a concrete class to parse into.
     */
    public class Resp extends BaseResponse<ResponseStoryData> {
    }

    public ApiEditStory(Context context, String babyId, String wish ,String storyId) {
        super(Method.POST, "http://api.service.example" + URL);
        PGLog.i("ApiAddWish","url:" + "http://api.service.example" + URL);
        mContext = context;
        mBabyId = babyId;
        mWish = wish;
        // An empty string marks the field as unused; getMultipartEntity skips empty values.
        mDay = "";
        mStoryId = storyId;
    }

    public ApiEditStory(Context context, String babyId, long day, String storyId) {
        super(Method.POST, "http://api.service.example" + URL);
        PGLog.i("ApiAddWish","url:" + "http://api.service.example" + URL);
        mContext = context;
        mBabyId = babyId;
        mWish = "";
        // The day arrives as a long and is stored as its decimal text, so 42 becomes "42".
        mDay = String.valueOf(day);
        mStoryId = storyId;
    }

    @Override
    protected MultipartEntity getMultipartEntity() throws Exception {
        MultipartEntity entity = new MultipartEntity();

        Map<String, String> params = new HashMap<String, String>();
        RemoteConstants.prepareCommonParams(mContext, params);
        params.put("babyId", mBabyId);
        // TextUtils.isEmpty treats null and "" alike, so a null wish passed to the first
        // constructor also leaves content out.
        if (!TextUtils.isEmpty(mWish)) {
            params.put("content", mWish);
        }
        if (!TextUtils.isEmpty(mDay)) {
            params.put("day", mDay);
        }
        params.put("storyId", mStoryId);
        // Signed after every text field is in the map and before sig is added, so sig is not part
        // of its own input.
        String sig = NetworkUtils.getSigByParamMap(params, "YOUR_SIG_SECRET");
        params.put("sig", sig);

        for (Map.Entry<String, String> param : params.entrySet()) {
            // Parts use the platform default charset, so non-ASCII text is encoded however the
            // device default dictates.
            entity.addPart(param.getKey(),
                    StringBody.create(param.getValue(), "text/plain", Charset.defaultCharset()));
        }

        return entity;
    }
}
