/*
 * Asks the backend's /baby/sina/ endpoint to shorten a URL. The constructor stores the long URL,
 * and get builds a POST whose form parameters are that URL, encoded, plus a signature over them.
 * It executes the request and delivers either the Data payload or a Fault to the supplied
 * AsyncResult.
 */
package us.renbenix.baby360.timeline.api;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import us.renbenix.lib.network.ApiAsyncTaskBase;
import us.renbenix.lib.network.HttpGsonRequest;
import us.renbenix.lib.network.NetworkUtils;
import us.renbenix.lib.async.AsyncResult;
import us.renbenix.lib.async.Fault;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import us.renbenix.baby360.login.api.BaseResponse;
import us.renbenix.baby360.utils.Statistics;

/**
 * Sina short url
 */
public class ApiShortUrl extends ApiAsyncTaskBase<ApiShortUrl.Data> {
    private static final String URL = "/baby/sina/";
    private String mUrl;

    /**
     * Gson fills this from the response's data field; url carries the address the server returns.
     */
    public static class Data {
        public String url;
    }

    public ApiShortUrl(Context context, String url) {
        super(context);
        mUrl = url;
    }

    @Override
    public void get(final AsyncResult<Data> result) {

        HttpGsonRequest<BaseResponse<Data>> gsonRquest = new HttpGsonRequest<BaseResponse<Data>>(Request.Method.POST, "http://babylife-api.photo-vendor.example" + URL) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();

                try {
                    // If encoding fails, the error is reported and the map goes on without "url",
                    // so the request is still signed and sent.
                    map.put("url", URLEncoder.encode(mUrl, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    Statistics.onThrowable(e);
                }
                // The signature is computed over the map before "sig" is added, so it covers only
                // the url parameter.
                String token = NetworkUtils.getSigByParamMap(map, "YOUR_APP_SECRET");
                map.put("sig", token);
                return map;
            }

            @Override
            protected void onResponse(BaseResponse<Data> response) {
                // The status field in the response body decides success, separate from the HTTP
                // code. Any value other than 200 becomes a Fault carrying the server's message.
                if (response.status == 200) {
                    postResponse(result, response.data);
                } else {
                    postError(result, new Fault(response.status, response.message));
                }
            }

            @Override
            protected void onErrorResponse(Exception error) {
                // Transport and parse failures are passed through unchanged.
                postError(result, error);
            }
        };

        execute(gsonRquest);
    }
}
