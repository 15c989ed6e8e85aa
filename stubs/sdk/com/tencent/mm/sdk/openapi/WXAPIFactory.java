// Stand-in for WXAPIFactory of the WeChat open SDK (sign-in and share service), which no registry
// serves. The WeChat app can't be had here, so the API it creates reports honestly that WeChat is
// not installed and sends nothing.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

    private static final String TAG = "WXAPIFactory";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new NotInstalledWXAPI();
    }

    /**
     * The API as it is when the WeChat app is not installed: registering and sending fail.
     */
    private static class NotInstalledWXAPI implements IWXAPI {

        @Override
        public boolean registerApp(String appId) {
            Log.i(TAG, "registerApp: WeChat is not installed");
            return false;
        }

        @Override
        public boolean isWXAppInstalled() {
            return false;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            Log.i(TAG, "sendReq " + (req == null ? null : req.transaction) + ": WeChat is not installed, nothing sent");
            return false;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            Log.i(TAG, "handleIntent: WeChat is not installed, the intent carries nothing from it");
            return false;
        }
    }
}
