/*
 * Posts a new story for a baby as a multipart form whose parts are all plain-text fields. The
 * constructor only stores the inputs. getMultipartEntity runs when the body is needed: it builds
 * the common parameters, adds babyId, content, day and roleName, and signs them. It then turns
 * each entry, sig included, into one part. Replies are read as Resp, a BaseResponse carrying
 * ResponseStoryData.
 */
package us.renbenix.baby360.album.api;

import android.content.Context;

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

/**
 * @describe 添加宝宝故事
 */
public class ApiAddStory extends HttpMultipartRequest<ApiAddStory.Resp> {
    public static final String URL = "/baby/story/addStory";
    private Context mContext;
    private String mBabyId;
    private String mContent;
    private String mDay;
    private String mRoleName;

    public ApiAddStory(Context context, String babyId, String content, String day, String roleName) {
        // Method code 1 is Volley's POST.
        super(1, "https://album-service.example/baby/story/addStory");
        PGLog.i("ApiAddWish", "url:https://album-service.example/baby/story/addStory");
        mContext = context;
        mBabyId = babyId;
        mContent = content;
        mDay = day;
        mRoleName = roleName;
    }

    @Override
    protected MultipartEntity getMultipartEntity() throws Exception {
        MultipartEntity entity = new MultipartEntity();
        // A HashMap gives the parts no fixed order; that cannot affect sig, which is computed from
        // the map before any part exists.
        Map<String,String> params = new HashMap<String, String>();
        RemoteConstants.prepareCommonParams(mContext, params);
        params.put("babyId", mBabyId);
        params.put("content", mContent);
        params.put("day", mDay);
        params.put("roleName", mRoleName);

        //做签名
        String sig = NetworkUtils.getSigByParamMap(params, "YOUR_API_SECRET");
        params.put("sig", sig);
        for(Map.Entry<String, String> entry : params.entrySet()) {
            // Every value goes out as text/plain in the platform default charset, so non-ASCII
            // story text is encoded with whatever that default is on the device.
            entity.addPart(entry.getKey(),
                    StringBody.create(entry.getValue(), "text/plain", Charset.defaultCharset()));
        }

        return entity;
    }

    public class Resp extends BaseResponse<ResponseStoryData> {
    }
}
