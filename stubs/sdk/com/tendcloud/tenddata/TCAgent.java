// Stand-in for the TalkingData analytics SDK (com.tendcloud.tenddata.TCAgent), which Maven Central
// does not serve. Only the calls the app makes; nothing is sent anywhere: each call writes one log
// line. The SDK's event and error calls take a Context first; the app's Statistics front holds
// none, so these take only the event data.
package com.tendcloud.tenddata;

import android.app.Activity;
import android.util.Log;

import java.util.Map;

public final class TCAgent {

    private static final String TAG = "TCAgent";

    private TCAgent() {
    }

    /** Start of an activity's session. */
    public static void onResume(Activity activity) {
        Log.d(TAG, "resume " + activity.getClass().getSimpleName());
    }

    /** End of an activity's session. */
    public static void onPause(Activity activity) {
        Log.d(TAG, "pause " + activity.getClass().getSimpleName());
    }

    /** One event with its label and optional parameters (may be null). */
    public static void onEvent(String eventId, String label, Map<String, Object> params) {
        Log.d(TAG, "event " + eventId + " [" + label + "]" + (params == null ? "" : " " + params));
    }

    /** An error the app caught. */
    public static void onError(Throwable throwable) {
        Log.d(TAG, "error " + throwable);
    }
}
