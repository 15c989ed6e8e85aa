// Stand-in for QQAuth of the Tencent open SDK (QQ / Qzone sign-in and share), which no registry
// serves: holds the app's QQ token. No one is signed in here, so the token carries only the app id.
package com.tencent.connect.auth;

import android.app.Activity;
import android.content.Context;

import com.tencent.tauth.IUiListener;

public class QQAuth {

    private final QQToken token;

    private QQAuth(String appId) {
        token = new QQToken(appId);
    }

    public static QQAuth createInstance(String appId, Context context) {
        return new QQAuth(appId);
    }

    public QQToken getQQToken() {
        return token;
    }

    /**
     * A QQ sign-in runs in the QQ app, which can't be had here: reported as cancelled at once.
     */
    public int login(Activity activity, String scope, IUiListener listener) {
        if (listener != null) {
            listener.onCancel();
        }
        return 0;
    }
}
