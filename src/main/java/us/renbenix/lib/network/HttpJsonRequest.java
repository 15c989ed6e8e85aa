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
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.Map;

/**
 * A request whose JSON reply is parsed by Gson into T. T is the type argument that the concrete
 * class gives, directly (ApiGetPhoto extends HttpJsonRequest&lt;BaseResponse&lt;BabyPhoto&gt;&gt;)
 * or through a generic subclass (ApiSendLike extends ApiBaby360JsonTask&lt;...&gt;). onResponse and
 * onErrorResponse do nothing unless overridden: used as an AsyncFuture the outcome goes to the
 * callback of get(AsyncResult).
 */
public abstract class HttpJsonRequest<T> extends HttpRequestBase<T> {
    private static final String TAG = HttpJsonRequest.class.getSimpleName();

    public HttpJsonRequest(String url) {
        super(url);
    }

    public HttpJsonRequest(int method, String url) {
        super(method, url);
    }

    @Override
    protected void onResponse(T response) {
    }

    @Override
    protected void onErrorResponse(Exception e) {
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        String json;
        try {
            json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            json = new String(response.data);
        }
        GLogger.i(TAG, "json response:" + json);
        if (TextUtils.isEmpty(json)) {
            return Response.error(new VolleyError(new Exception("no-content")));
        }
        try {
            T t = new Gson().fromJson(json, getEntityType());
            return Response.success(t, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JsonSyntaxException e) {
            return Response.error(new VolleyError(e));
        }
    }

    /**
     * Walks up from the concrete class to HttpJsonRequest, resolving each type variable to the
     * argument given below it.
     */
    private Type getEntityType() {
        Map<TypeVariable<?>, Type> resolved = new HashMap<TypeVariable<?>, Type>();
        Class<?> c = getClass();
        while (c != HttpJsonRequest.class) {
            Type superType = c.getGenericSuperclass();
            if (superType instanceof ParameterizedType) {
                ParameterizedType p = (ParameterizedType) superType;
                Class<?> raw = (Class<?>) p.getRawType();
                TypeVariable<?>[] vars = raw.getTypeParameters();
                Type[] args = p.getActualTypeArguments();
                for (int i = 0; i < vars.length; i++) {
                    Type arg = args[i];
                    resolved.put(vars[i], arg instanceof TypeVariable ? resolved.get(arg) : arg);
                }
                c = raw;
            } else {
                c = c.getSuperclass();
            }
        }
        return resolved.get(HttpJsonRequest.class.getTypeParameters()[0]);
    }
}
