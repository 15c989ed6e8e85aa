/*
 * Requests upload authorization for an image by sending a signed POST with the common parameters
 * plus type=image. Response wraps a Data payload along with a serverTime value.
 */
package us.renbenix.baby360.album.api;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import us.renbenix.lib.network.HttpGsonRequest;
import us.renbenix.lib.network.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import us.renbenix.baby360.RemoteConstants;
import us.renbenix.baby360.login.api.BaseResponse;

public class ApiPhotoUploadAuth  extends HttpGsonRequest<ApiPhotoUploadAuth.Response> {
    private static final String URL = "/baby/PhotoUploadAuth";
    private Context mContext;

    public ApiPhotoUploadAuth(Context context) {
        super(Request.Method.POST, "http://babylife-api.example" + URL);
        mContext = context;
    }
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        HashMap<String, String> paramsData = new HashMap<String, String>();
        // The common parameters are added first so that the signature below covers them together
        // with type.
        RemoteConstants.prepareCommonParams(mContext, paramsData);
        paramsData.put("type", "image");
        // The signature is computed before sig is inserted, so it excludes itself.
        String sig = NetworkUtils.getSigByParamMap(paramsData, "YOUR_SIGN_KEY");
        paramsData.put("sig", sig);

        return paramsData;
    }

    @Override
    protected void onResponse(Response response) {

    }

    @Override
    protected void onErrorResponse(Exception exception) {

    }


    public static class Response extends BaseResponse<Data> {
        public double serverTime;
    }

    /**
     * Payload fields, all typed as String, including token, url, expires and exist.
     */
    public static class Data {
        public String token;
        public String url;
        public String expires;
        public String exist;
    }
}
