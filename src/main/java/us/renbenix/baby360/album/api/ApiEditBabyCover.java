/*
 * Builds a signed multipart POST that changes a baby's cover, either by uploading an image file or
 * by resetting the cover to the server default. getMultipartEntity gathers the common parameters
 * plus the baby id, signs that map, and turns every entry into a plain-text part. Only after that
 * does it append the image file part, so the file never enters the signature. Which constructor
 * was used decides the mode, through whether mCoverUri is null.
 */
package us.renbenix.baby360.album.api;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.renbenix.lib.util.Util;

import java.io.File;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

import us.renbenix.baby360.RemoteConstants;
import us.renbenix.baby360.album.model.BabyInfo;
import us.renbenix.baby360.login.api.BaseResponse;
import us.renbenix.lib.network.HttpMultipartRequest;
import us.renbenix.lib.network.NetworkUtils;

public class ApiEditBabyCover extends HttpMultipartRequest<BaseResponse<BabyInfo>> {
    public static final String URL = "/baby/baby/editBaby";
    private Context mContext;
    private String mBabyId;
    /**
     * Null selects the reset-to-default mode; otherwise the URI's path is read as a local file
     * when the entity is built.
     */
    private Uri mCoverUri;

    public ApiEditBabyCover(Context context, String babyId, Uri coverUri) {
        super(Request.Method.POST, "http://api.service.example" + URL);
        mContext = context;
        mBabyId = babyId;
        mCoverUri = coverUri;
    }

    /**
     * Reset variant: with no URI, the request sends cover=default instead of a file part.
     */
    public ApiEditBabyCover(Context context, String babyId) {
        super(Request.Method.POST, "http://api.service.example" + URL);
        mContext = context;
        mBabyId = babyId;
        mCoverUri = null;
    }

    @Override
    protected MultipartEntity getMultipartEntity() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        RemoteConstants.prepareCommonParams(mContext, params);

        params.put("babyId", mBabyId);
        if (mCoverUri == null) {
            params.put("cover", "default");
        }
        // The signature covers only the text parameters collected so far. It has to be computed
        // after every text field is put and before sig itself is added, or the signed set would
        // differ from the sent set.
        String sig = NetworkUtils.getSigByParamMap(params, "YOUR_SIG_SECRET");
        params.put("sig", sig);

        MultipartEntity entity = new MultipartEntity();
        for (Map.Entry<String, String> param : params.entrySet()) {
            entity.addPart(param.getKey(),
                    StringBody.create(param.getValue(), "text/plain", Charset.defaultCharset()));
        }

        if (mCoverUri != null) {
            // The MIME type comes from the whole URI string, while the file part reads only the
            // URI's path component as a local file.
            String mimeType = Util.getMimeType(mCoverUri.toString());
            entity.addPart("cover", new FileBody(new File(mCoverUri.getPath()), mimeType));
        }
        return entity;
    }
}
