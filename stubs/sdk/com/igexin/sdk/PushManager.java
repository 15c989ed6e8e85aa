// Stand-in for the Getui push SDK (com.igexin.sdk.PushManager), which Maven Central does not serve.
// The real SDK starts a service that receives commands from the push servers; this stand-in starts
// nothing and connects nowhere. Only the calls the app makes: initialize writes one log line.
package com.igexin.sdk;

import android.content.Context;
import android.util.Log;

public class PushManager {

    private static final String TAG = "PushManager";

    private static final PushManager sInstance = new PushManager();

    private PushManager() {
    }

    public static PushManager getInstance() {
        return sInstance;
    }

    /** Start of the push service for this app. */
    public void initialize(Context context) {
        Log.d(TAG, "initialize " + context.getPackageName());
    }
}
