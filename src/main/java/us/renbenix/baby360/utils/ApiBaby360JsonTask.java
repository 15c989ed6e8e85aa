/*
 * Volley-based JSON request that keeps the Context passed at construction, so each request's
 * parameters can be built from it.
 */
package us.renbenix.baby360.utils;

import android.content.Context;

import com.android.volley.AuthFailureError;

import java.util.HashMap;
import java.util.Map;

import us.renbenix.baby360.RemoteConstants;
import us.renbenix.lib.network.HttpJsonRequest;

public class ApiBaby360JsonTask<T> extends HttpJsonRequest<T> {
    private Context mContext;

    public ApiBaby360JsonTask(Context context, String aUrl) {
        super(aUrl);
        mContext = context;
    }

    public ApiBaby360JsonTask(Context context, int method, String aUrl) {
        super(method, aUrl);
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Each call returns a new map filled by RemoteConstants, so the request carries only the
     * common parameters unless a subclass overrides this again.
     */
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = new HashMap<String, String>();
        RemoteConstants.prepareCommonParams(mContext, params);
        return params;
    }

}
