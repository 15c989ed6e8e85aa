/*
 * Deletes a photo of a baby with a signed POST and parses the reply itself. parseNetworkResponse
 * decodes the body, rejects an empty one, and hands the rest to fromJson. fromJson builds a
 * Response from the status, message and data fields and accepts data as an object or an array.
 * onResponse does nothing with a parsed reply, and onErrorResponse only passes failures to the
 * parent class, so this class adds no result handling of its own.
 */
package us.renbenix.baby360.album.api;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.renbenix.lib.log.GLogger;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import us.renbenix.baby360.RemoteConstants;
import us.renbenix.baby360.login.api.BaseResponse;
import us.renbenix.lib.network.HttpJsonRequest;
import us.renbenix.lib.network.NetworkUtils;

public class ApiDeletePhoto extends HttpJsonRequest<ApiDeletePhoto.Response> {

    private static final String URL = "/baby/pic/delPic";
    private Context mContext;
    private String mPicId;
    private String mBabyId;

    public ApiDeletePhoto(Context context, String picId , String babyId) {
        super(Request.Method.POST, "https://album-service.example/baby/pic/delPic");
        mContext = context;
        mPicId = picId;
        mBabyId = babyId;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Common parameters come first, then picId and babyId, and the signature is computed over
        // all of them before sig is added.
        Map<String,String> params = new HashMap<String, String>();
        RemoteConstants.prepareCommonParams(mContext, params);
        params.put("picId", mPicId);
        params.put("babyId" , mBabyId);
        //做签名
        String sig = NetworkUtils.getSigByParamMap(params, "YOUR_API_SECRET");
        params.put("sig", sig);

        return params;
    }

    /**
     * An empty override: a successfully parsed reply is accepted with no further action here.
     */
    @Override
    protected void onResponse(Response response) {

    }

    @Override
    protected void onErrorResponse(Exception e) {
        super.onErrorResponse(e);
    }

    @Override
    protected com.android.volley.Response<Response> parseNetworkResponse(NetworkResponse response) {
        String json;
        try {
            // The body is decoded with the charset named in the response headers; if that charset
            // is not supported, the platform default is used instead.
            json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            json = new String(response.data);
        }

        GLogger.i("ApiDeletePhoto", "json response:" + json);
        // A body that decodes to nothing becomes a VolleyError wrapping a no-content exception
        // instead of being parsed.
        if (TextUtils.isEmpty(json)) {
            return com.android.volley.Response.error(new VolleyError(new Exception("no-content")));
        }

        try {
            Response obj = fromJson(json);
            // The reply's cache headers are kept with the success result.
            return com.android.volley.Response.success(obj, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JsonSyntaxException e) {
            return com.android.volley.Response.error(new VolleyError(e));
        }
    }
    /**
     * Has no fields, so a parsed data value carries no content; whether data is null only shows
     * whether the reply held a data object or a non-empty array.
     */
    public static class Data {

    }

    public static class Response extends BaseResponse<Data> {

    }

    // "data" may arrive as a single object or as an array; only the first element is kept
    private Response fromJson(String json) {
        JsonParser parser=new JsonParser();
        JsonObject rootObejct; // JsonObject是具体类型，都应该继承JsonELement
        rootObejct = parser.parse(json).getAsJsonObject();
        JsonElement projectElement = rootObejct.get("data");
        Gson gson = new Gson();
        Response response = new Response();
        // Missing data, a JSON null or a primitive value leaves response.data null.
        if (projectElement != null && projectElement.isJsonObject()) {
            response.data = gson.fromJson(projectElement, Data.class);
        } else if (projectElement != null && projectElement.isJsonArray()) {
            Type projectListType = new TypeToken<List<Data>>(){}.getType();
            List<Data> dataList = gson.fromJson(projectElement, projectListType);
            // An empty or null list also leaves data null.
            if ( dataList != null && dataList.size() > 0 ) {
                response.data = dataList.get(0);
            }
        }

        // message and status are read separately from the root object, whatever form data took.
        response.message = gson.fromJson(rootObejct.get("message"), String.class);
        response.status = gson.fromJson(rootObejct.get("status"), Integer.class);
        return response;
    }
}
