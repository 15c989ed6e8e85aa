// Stand-in for WXAPIFactory of the WeChat open SDK (sign-in and share service), which no registry
// serves. The WeChat app can't be had here, so the API it creates reports honestly that WeChat is
// not installed and sends nothing. What WeChat sends to this app (a request in an intent's extras,
// in the form a request's toBundle writes) reaches the app's handler.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.ShowMessageFromWX;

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
            Bundle bundle = new Bundle();
            req.toBundle(bundle);
            Log.i(TAG, "sendReq " + bundle + ": WeChat is not installed, nothing sent");
            return false;
        }

        /** Hands WeChat's request to show a message (command 4) to the handler. */
        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            Bundle extras = intent == null ? null : intent.getExtras();
            if (extras == null || extras.getInt(BaseReq.KEY_TYPE) != 4) {
                Log.i(TAG, "handleIntent: the intent carries no request from WeChat");
                return false;
            }
            ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
            req.fromBundle(extras);
            handler.onReq(req);
            return true;
        }
    }
}
