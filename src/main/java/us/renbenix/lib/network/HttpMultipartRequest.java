package us.renbenix.lib.network;

import com.android.volley.AuthFailureError;

import java.io.ByteArrayOutputStream;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * A JSON request whose body is the multipart entity of getMultipartEntity. The entity is built
 * once and kept, so the body, its length (getSafeMultipartEntity().getContentLength()) and the
 * progress of a ProgressMultipartEntity all refer to the same entity.
 */
public abstract class HttpMultipartRequest<T> extends HttpJsonRequest<T> {

    private MultipartEntity mMultipartEntity;

    public HttpMultipartRequest(int method, String url) {
        super(method, url);
    }

    protected abstract MultipartEntity getMultipartEntity() throws Exception;

    public synchronized MultipartEntity getSafeMultipartEntity() throws Exception {
        if (mMultipartEntity == null) {
            mMultipartEntity = getMultipartEntity();
        }
        return mMultipartEntity;
    }

    @Override
    public String getBodyContentType() {
        try {
            return getSafeMultipartEntity().getContentType().getValue();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            getSafeMultipartEntity().writeTo(out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
