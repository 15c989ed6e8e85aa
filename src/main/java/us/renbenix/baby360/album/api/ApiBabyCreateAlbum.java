/*
 * Creates a baby album with a signed multipart POST, can upload an avatar image, and returns the
 * created BabyInfo through an AsyncResult. get builds the request body from the common parameters
 * overlaid with the caller's map, signs it and writes it as text parts, then appends the avatar
 * file last. A STATUS_OK reply hands its data to postResponse. Other statuses become a Fault with
 * the server's status and message, and request failures go to postError unchanged.
 */
package us.renbenix.baby360.album.api;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.renbenix.album.common.PGLog;
import com.renbenix.lib.util.Util;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

import us.renbenix.baby360.album.model.BabyInfo;
import us.renbenix.baby360.login.api.BaseResponse;
import us.renbenix.baby360.utils.ApiBaby360AsyncTask;
import us.renbenix.lib.async.AsyncResult;
import us.renbenix.lib.async.Fault;
import us.renbenix.lib.network.HttpMultipartRequest;
import us.renbenix.lib.network.NetworkUtils;

public class ApiBabyCreateAlbum extends ApiBaby360AsyncTask<BabyInfo> {
    public static final String URL = "/baby/baby/addBaby";
    /**
     * Caller-supplied form fields; the map is read only when the body is built, so entries changed
     * before then are what gets sent.
     */
    private Map<String, String> mMap;
    /**
     * Null means no avatar part is sent.
     */
    private Uri mAvatarUri;

    public ApiBabyCreateAlbum(Context ctx, Map<String, String> map, Uri uri) {
        super(ctx);
        mContext = ctx;
        mMap = map;
        mAvatarUri = uri;
    }

    @Override
    public void get(final AsyncResult<BabyInfo> result) {
        execute(new HttpMultipartRequest<BaseResponse<BabyInfo> >(Request.Method.POST, "https://album-service.example/baby/baby/addBaby") {
            @Override
            protected void onResponse(BaseResponse<BabyInfo> s) {
                if (s.status == BaseResponse.STATUS_OK) {
                    postResponse(result, s.data);
                } else {
                    postError(result, new Fault(s.status, s.message));
                }
            }

            @Override
            protected void onErrorResponse(Exception e) {
                postError(result, e);
            }

            @Override
            protected MultipartEntity getMultipartEntity() throws Exception {
                Map<String, String> params = getCommonParams();
                // Caller entries are put after the common ones, so a caller key equal to a common
                // key replaces its value.
                Iterator<Map.Entry<String, String>> iterator = mMap.entrySet().iterator();
                while(iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    params.put(entry.getKey(), entry.getValue());
                }
                //做签名
                String sig = NetworkUtils.getSigByParamMap(params, "YOUR_API_SECRET");
                // The sig is derived from the merged map before the sig entry exists, so it covers
                // caller and common fields but neither itself nor the avatar file.
                params.put("sig", sig);
                PGLog.i("ApiBabyCreateAlbum", "---------------->params:" + params.toString());

                MultipartEntity entity = new MultipartEntity();

                for(Map.Entry<String, String> entry : params.entrySet()) {
                    entity.addPart(entry.getKey(),
                            StringBody.create(entry.getValue(), "text/plain", Charset.defaultCharset()));
                }

                // The avatar is added after signing and so is never part of the signature; its
                // MIME type is taken from the file path.
                if (mAvatarUri != null) {
                    String mimeType = Util.getMimeType(mAvatarUri.getPath());
                    entity.addPart("avatar", new FileBody(new File(mAvatarUri.getPath()), mimeType));
                }

                return entity;
            }
        });
    }
}
