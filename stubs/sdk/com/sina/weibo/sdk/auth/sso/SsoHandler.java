// Stand-in for SsoHandler of the Sina Weibo SDK (weibosdkcore), which no registry serves. A Weibo
// sign-in runs in the Weibo app, which can't be had here, so the sign-in is reported as cancelled
// at once and no result ever comes back through the activity.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

    private static final String TAG = "SsoHandler";

    private final Activity activity;
    private final AuthInfo authInfo;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.activity = activity;
        this.authInfo = authInfo;
    }

    public void authorizeClientSso(WeiboAuthListener listener) {
        Log.i(TAG, "authorizeClientSso: Weibo app is not installed");
        if (listener != null) {
            listener.onCancel();
        }
    }

    /**
     * Nothing to do: no sign-in was started in the Weibo app.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
