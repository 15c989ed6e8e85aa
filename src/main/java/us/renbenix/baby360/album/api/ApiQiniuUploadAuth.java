/*
 * Asks the server for an upload token for one kind of upload, passed as one of the TYPE_
 * constants. It extends HttpJsonRequest directly rather than a task base class, so getParams
 * builds a fresh map itself. It fills that map from RemoteConstants.prepareCommonParams using the
 * stored context, adds the type, and signs the result. The reply carries token, url, expires and
 * exist, plus a serverTime beside them.
 */
package us.renbenix.baby360.album.api;

import android.content.Context;

import com.android.volley.AuthFailureError;

import java.util.HashMap;
import java.util.Map;

import us.renbenix.baby360.RemoteConstants;
import us.renbenix.baby360.login.api.BaseResponse;
import us.renbenix.lib.network.HttpJsonRequest;
import us.renbenix.lib.network.NetworkUtils;

public class ApiQiniuUploadAuth extends HttpJsonRequest<ApiQiniuUploadAuth.Response> {

    public static final String TYPE_IMAGE = "image";
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_DIRECT = "direct";
    private static final String URL = "/baby/PhotoUploadAuth";

    public static class Data {
        public String token;
        public String url;
        public String expires;
        public String exist;
    }

    public static class Response extends BaseResponse<Data> {
        /**
         * Parsed next to the BaseResponse fields and held as a double, not a long.
         */
        public double serverTime;
    }

    private Context mContext;
    private String mType;

    public ApiQiniuUploadAuth(Context context, String type) {
        super(Method.POST, "http://api.example/baby/PhotoUploadAuth");
        mContext = context;
        mType = type;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = new HashMap<String, String>();
        RemoteConstants.prepareCommonParams(mContext, params);
        params.put("type", mType);

        String sig = NetworkUtils.getSigByParamMap(params, "YOUR_SIG_KEY");
        params.put("sig", sig);
        return params;
    }

}
