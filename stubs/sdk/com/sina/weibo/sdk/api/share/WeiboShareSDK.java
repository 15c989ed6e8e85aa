// Stand-in for WeiboShareSDK of the Sina Weibo share SDK (weibosdkcore), which no registry serves.
// The Weibo app and its share service can't be had here, so the API it creates reports honestly
// that the Weibo app is not installed and sends nothing.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class WeiboShareSDK {

    private static final String TAG = "WeiboShareSDK";

    private WeiboShareSDK() {
    }

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new NotInstalledShareAPI();
    }

    /**
     * The API as it is when the Weibo app is not installed: registering and sending fail.
     */
    private static class NotInstalledShareAPI implements IWeiboShareAPI {

        @Override
        public boolean registerApp() {
            Log.i(TAG, "registerApp: Weibo app is not installed");
            return false;
        }

        @Override
        public boolean isWeiboAppInstalled() {
            return false;
        }

        @Override
        public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
            Log.i(TAG, "sendRequest " + (request == null ? null : request.transaction)
                    + ": Weibo app is not installed, nothing sent");
            return false;
        }
    }
}
