/*
 * Wraps a Volley POST request around a MultipartEntity and passes its outcome to two abstract
 * callbacks. The constructor builds the request, which reads its body and content type from the
 * entity when Volley asks for them. execute first adds the subclass's getParams as UTF-8 text
 * parts, then queues the request on the shared HttpRequestQueue. Replies are decoded to text for
 * onResponse; failures go to onErrorResponse.
 */
package com.renbenix.Camera360Lib.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import org.apache.http.entity.mime.content.StringBody;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Map;

import us.renbenix.lib.network.HttpRequestQueue;

/**
 * A POST of a multipart body, with getParams() added as text parts, on the shared request queue.
 * The reply's text goes to onResponse, a failure to onErrorResponse, both on the main thread.
 */
public abstract class HttpMultipartRequest {

    private final MultipartEntity mEntity;
    private final Request<String> mRequest;

    public HttpMultipartRequest(String url, MultipartEntity entity) {
        mEntity = entity;
        mRequest = new Request<String>(Request.Method.POST, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                HttpMultipartRequest.this.onErrorResponse(error);
            }
        }) {
            @Override
            public String getBodyContentType() {
                // The entity's Content-Type carries the multipart boundary, so this header matches
                // the bytes that getBody writes.
                return mEntity.getContentType().getValue();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // The whole body is built in memory each time Volley asks for it; any write error
                // is rethrown as AuthFailureError, the only checked error getBody may throw.
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    mEntity.writeTo(out);
                    return out.toByteArray();
                } catch (Exception e) {
                    throw new AuthFailureError(e.getMessage());
                }
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // Decodes with the charset named in the reply's Content-Type header, or Volley's
                // default charset when none is given.
                String charset = HttpHeaderParser.parseCharset(response.headers);
                return Response.success(new String(response.data, Charset.forName(charset)),
                        HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            protected void deliverResponse(String response) {
                onResponse(response);
            }
        };
    }

    protected Map<String, String> getParams() {
        return null;
    }

    protected abstract void onResponse(String response);

    protected abstract void onErrorResponse(Exception e);

    /**
     * Parts go into the entity this object keeps, so each call appends the params again. They are
     * added before queuing because getBody reads the entity only when the request is sent.
     */
    public void execute() {
        Map<String, String> params = getParams();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                mEntity.addPart(entry.getKey(), StringBody.create(entry.getValue(), "text/plain", Charset.forName("UTF-8")));
            }
        }
        HttpRequestQueue.getInstance().add(mRequest);
    }

    public void cancel() {
        mRequest.cancel();
    }
}
