package com.renbenix.share.bind;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * Binds a QQ / Qzone account by SSO in the QQ app (keys from the site's "ssoable" entry);
 * BindManager falls back to the web login when SSO is not possible or fails.
 */
public class QQBinder {

    private static final String QQ_SITE = "qzone";
    private static final String QQ_PACKAGE_NAME = "com.tencent.mobileqq";

    /** Whether the current QQ bind goes through SSO. */
    public static boolean mSSOLogin = false;

    private static String sAppKey;
    private static String sAppSecret;

    public static boolean isQQSite(String site) {
        return QQ_SITE.equals(site);
    }

    /**
     * SSO needs the QQ app.
     */
    public static boolean validateQzone(Activity activity) {
        try {
            activity.getPackageManager().getPackageInfo(QQ_PACKAGE_NAME, 0);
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

    /**
     * Starts the SSO sign-in; the callback gets the access token, which the server binds.
     */
    public void ssoLogin(Activity activity, final IQQSSOLoginCallback callback) {
        QQAuth auth = QQAuth.createInstance(sAppKey, activity.getApplicationContext());
        auth.login(activity, "all", new IUiListener() {
            @Override
            public void onComplete(Object response) {
                String token = null;
                if (response instanceof JSONObject) {
                    token = ((JSONObject) response).optString("access_token", null);
                }
                if (token != null && token.length() > 0) {
                    callback.onSuccessed(token);
                } else {
                    callback.onFailed(String.valueOf(response));
                }
            }

            @Override
            public void onError(UiError error) {
                callback.onFailed(error == null ? null : error.errorMessage);
            }

            @Override
            public void onCancel() {
                callback.onCancelled();
            }
        });
    }

    public interface IQQSSOLoginCallback {
        void onSuccessed(String code);

        void onFailed(String msg);

        void onCancelled();
    }
}
