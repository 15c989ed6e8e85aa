/*
 * Turns a Volley network response into an object of the subclass's generic type by decoding the
 * body to text and parsing it with Gson. An empty body becomes a "no-content" error, and malformed
 * JSON becomes an error wrapping the JsonSyntaxException. A successful parse carries cache headers
 * taken from the response.
 */
package us.renbenix.lib.network;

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

@Deprecated
public abstract class HttpGsonRequest<T> extends HttpRequestBase<T> {
    private static final String TAG = HttpGsonRequest.class.getSimpleName();

    public HttpGsonRequest(String url) {
        super(url);
    }

    public HttpGsonRequest(int method, String url) {
        super(method, url);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // The charset comes from the Content-Type header; if the JVM rejects that name, the
            // fallback decodes with the platform default charset.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        GLogger.i(TAG,"json response:" + parsed);
        Response result;
        if (TextUtils.isEmpty(parsed)) {
            result = Response.error(new VolleyError(new Exception("no-content")));
        } else {
            // This needs a concrete class that directly extends HttpGsonRequest with a type
            // argument, such as Foo extends HttpGsonRequest<User>. A raw subclass, or one that is
            // a further level down, has no ParameterizedType superclass here, so the cast throws
            // ClassCastException.
            Type entityType = ((ParameterizedType) getClass().getGenericSuperclass())
                    .getActualTypeArguments()[0];
            Gson gosn = new Gson();
            try {
                T t = gosn.fromJson(parsed, entityType);
                result = Response.success(t, HttpHeaderParser.parseCacheHeaders(response));
            } catch (JsonSyntaxException e) {
                // Only JsonSyntaxException becomes an error response; any other runtime exception
                // from Gson propagates out of parseNetworkResponse.
                result = Response.error(new VolleyError(e));
            }
        }
        return result;
    }
}
