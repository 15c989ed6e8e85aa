package us.renbenix.baby360.album.api;

import android.content.Context;

import java.io.File;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

import us.renbenix.lib.network.HttpMultipartRequest;
import us.renbenix.lib.network.ProgressMultipartEntity;

/**
 * Uploads one image of a story to the storage host with a "direct" upload token. The reply is
 * the stored object's key itself (no status envelope); the story's content then refers to the
 * image by that key.
 */
public class ApiUploadStoryPhoto extends HttpMultipartRequest<ApiUploadStoryPhoto.Data> {

    private static final String URL = "http://up.qiniu.com";

    private Context mContext;
    private String mToken;
    private String mPhotoUri;
    private String mMimeType;
    private ProgressMultipartEntity.ProgressListener mProgressListener;

    public ApiUploadStoryPhoto(Context context, String token, String fileUri, String mimeType) {
        super(Method.POST, URL);
        mContext = context;
        mToken = token;
        mPhotoUri = fileUri;
        mMimeType = mimeType;
    }

    public void setProgressListener(ProgressMultipartEntity.ProgressListener progressListener) {
        mProgressListener = progressListener;
    }

    @Override
    protected MultipartEntity getMultipartEntity() throws Exception {
        MultipartEntity entity;
        if (mProgressListener == null) {
            entity = new MultipartEntity();
        } else {
            entity = new ProgressMultipartEntity(mProgressListener);
        }
        entity.addPart("token", StringBody.create(mToken, "text/plain", Charset.defaultCharset()));
        entity.addPart("file", new FileBody(new File(mPhotoUri), mMimeType));
        return entity;
    }

    public static class Data {
        public String key;
    }
}
