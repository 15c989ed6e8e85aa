/*
 * Base for the app's older asynchronous API tasks: subclasses call getCommonParams to get a new
 * map that RemoteConstants has already filled with the shared request parameters.
 */
package us.renbenix.baby360.utils;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import us.renbenix.baby360.RemoteConstants;
import us.renbenix.lib.network.ApiAsyncTaskBase;

@Deprecated
public abstract class ApiBaby360AsyncTask<V> extends ApiAsyncTaskBase<V> {

    protected ApiBaby360AsyncTask(Context context) {
        super(context);
    }

    protected Map<String,String> getCommonParams() {
        Map<String,String> params = new HashMap<String,String>();
        RemoteConstants.prepareCommonParams(mContext, params);
        return params;
    }

}
