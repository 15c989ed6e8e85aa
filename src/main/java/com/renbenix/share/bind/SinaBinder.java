package com.renbenix.share.bind;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Binds a Sina Weibo account by SSO in the Weibo app (keys from the site's "ssoable" entry);
 * BindManager falls back to the web login when SSO is not possible or fails.
 */
public class SinaBinder {

    private static final String SINA_SITE = "sina";
    private static final String WEIBO_PACKAGE_NAME = "com.sina.weibo";

    /** Whether the current Sina bind goes through SSO (then the activity result is ours). */
    public static boolean mBindBySso = false;

    private static String sAppKey;
    private static String sAppSecret;
    private static String sRedirectUrl;
    private static SsoHandler sSsoHandler;

    public static boolean isSinaSite(String site) {
        return SINA_SITE.equals(site);
    }

    /**
     * SSO needs the Weibo app.
     */
    public static boolean validateSina(Context context) {
        try {
            context.getPackageManager().getPackageInfo(WEIBO_PACKAGE_NAME, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void setAppKey(String appKey) {
        sAppKey = appKey;
    }

    public static void setAppSecret(String appSecret) {
        sAppSecret = appSecret;
    }

    public static void setRedirectUrl(String redirectUrl) {
        sRedirectUrl = redirectUrl;
    }

    /**
     * Hands the Weibo app's answer to the running sign-in.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (sSsoHandler != null) {
            sSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Starts the SSO sign-in; the callback gets the access token, which the server binds.
     */
    public void ssoLogin(Activity activity, final ISinaSSOLoginCallback callback) {
        AuthInfo authInfo = new AuthInfo(activity, sAppKey, sRedirectUrl, "");
        sSsoHandler = new SsoHandler(activity, authInfo);
        sSsoHandler.authorizeClientSso(new WeiboAuthListener() {
            @Override
            public void onComplete(Bundle values) {
                sSsoHandler = null;
                Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
                if (token != null && token.isSessionValid()) {
                    callback.onSuccessed(token.getToken());
                } else {
                    callback.onFailed(values == null ? null : values.getString("code"));
                }
            }

            @Override
            public void onCancel() {
                sSsoHandler = null;
                callback.onCancelled();
            }

            @Override
            public void onWeiboException(WeiboException e) {
                sSsoHandler = null;
                callback.onFailed(e.getMessage());
            }
        });
    }

    public interface ISinaSSOLoginCallback {
        void onSuccessed(String code);

        void onFailed(String msg);

        void onCancelled();
    }
}
