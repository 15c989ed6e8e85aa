package com.renbenix.lib.network;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.renbenix.lib.log.GLogger;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Default request for json with {@code com.google.gson} to parse response ,it help to map json
 * to object automatically.
 *
 * @param <T> Object type.
 */
public abstract class HttpGsonRequest<T> extends HttpRequestBase<T> {

    private static final String TAG = HttpGsonRequest.class.getSimpleName();

    public HttpGsonRequest(final String requestURL) {
        super(requestURL);
    }

    /**
     * constructor.
     * To instance an {@code HttpGsonRequest}, you should assign request method.
     * eg:{@code Method.GET},{@code Method.POST},etc.
     *
     * @param method     Request method.
     * @param requestURL Request url.
     */
    public HttpGsonRequest(final int method, final String requestURL) {
        super(method, requestURL);
    }

    @Override
    protected Response<T> parseNetworkResponse(final NetworkResponse response) {
        String json = null;
        try {
            // Decodes using the charset from the response headers, or Volley's default when none
            // is given.
            json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform default charset if the named charset is unknown.
            json = new String(response.data);
        }
        GLogger.i(TAG, "json response:" + json);

        // A null or empty body becomes a "no-content" error instead of a null result.
        if (TextUtils.isEmpty(json)) {
            return Response.error(new VolleyError(new Exception("no-content")));
        }

        // T is read from the direct superclass, so the concrete class must extend HttpGsonRequest
        // with a fixed type, such as an anonymous HttpGsonRequest<User>. A raw subclass makes this
        // cast fail.
        final Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        final Gson gosn = new Gson();
        try {
            final T t = gosn.fromJson(json, type);
            return Response.success(t, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JsonSyntaxException e) {
            return Response.error(new VolleyError(e));
        }
    }
}
