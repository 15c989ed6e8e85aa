/*
 * Uploads one local file as a multipart POST to a fixed upload host, sending an upload token, the
 * file and any extra string fields. getMultipartEntity uses a ProgressMultipartEntity when a
 * listener is set and a plain MultipartEntity otherwise. setProgressListener must therefore be
 * called before the entity is built to receive progress. The reply is parsed into Data, whose
 * getImageAve turns the imageAve string into an int.
 */
package us.renbenix.baby360.album.api;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

import us.renbenix.baby360.login.api.BaseResponse;
import us.renbenix.baby360.utils.Statistics;
import us.renbenix.lib.network.HttpMultipartRequest;
import us.renbenix.lib.network.ProgressMultipartEntity;

public class ApiUploadFile extends HttpMultipartRequest<ApiUploadFile.Response> {

    private static final String URL = "http://up.qiniu.com";

    private Context mContext;
    private String mToken;
    private String mPhotoUri;
    private String mMimeType;
    private Map<String, String> mParams;
    private ProgressMultipartEntity.ProgressListener mProgressListener;

    public ApiUploadFile(Context context, String token, String fileUri, String mimeType, Map<String, String> params) {
        super(Method.POST, URL);
        mContext = context;
        mToken = token;
        // The value is passed straight to new File, so it must be a plain file-system path.
        mPhotoUri = fileUri;
        mMimeType = mimeType;
        mParams = params;
    }

    public void setProgressListener(ProgressMultipartEntity.ProgressListener progressListener) {
        mProgressListener = progressListener;
    }

    @Override
    protected MultipartEntity getMultipartEntity() throws Exception {
        MultipartEntity entity = null;
        if (mProgressListener == null) {
            entity = new MultipartEntity();
        } else {
            entity = new ProgressMultipartEntity(mProgressListener);
        }

        entity.addPart("token", StringBody.create(mToken, "text/plain", Charset.defaultCharset()));
        entity.addPart("file", new FileBody(new File(mPhotoUri), mMimeType));
        // Each extra field becomes a text/plain part in the platform default charset. mParams is
        // iterated directly, so it must not be null.
        for (Map.Entry<String, String> entry : mParams.entrySet()) {
            entity.addPart(entry.getKey(), StringBody.create(entry.getValue(), "text/plain", Charset.defaultCharset()));
        }

        return entity;
    }

    public static class Response extends BaseResponse<Data> {
    }

    public static class Data {
        public long createTime;
        public long updateTime;
        public long exifTime;
        public String url;
        public String vId;
        public String etag;
        public String babyId;
        public String imageAve;
        public String picId;
        public int status;

        public int getImageAve() {
            int ave = 0;

            if (!TextUtils.isEmpty(imageAve)) {
                try {
                    // Integer.decode accepts decimal, hex with 0x or # and octal with a leading 0,
                    // so "0x1F" yields 31 and "010" yields 8. Unparsable text is reported and
                    // leaves ave at 0.
                    ave = Integer.decode(imageAve);
                } catch (NumberFormatException e) {
                    Statistics.onThrowable(e);
                }
            }
            return ave;
        }
    }
}
