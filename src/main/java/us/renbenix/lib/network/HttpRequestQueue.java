/*
 * Holds one process-wide Volley RequestQueue; getInstance returns null until setInstance is
 * called.
 */
package us.renbenix.lib.network;

import com.android.volley.RequestQueue;

public class HttpRequestQueue {
    private static RequestQueue mRequestQueue;

    public static RequestQueue getInstance() {
        return mRequestQueue;
    }

    public static void setInstance(RequestQueue rq) {
        mRequestQueue = rq;
    }
}
