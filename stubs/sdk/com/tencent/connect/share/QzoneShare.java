// Stand-in for QzoneShare of the Tencent open SDK (QQ / Qzone sign-in and share), which no
// registry serves. The QQ app and its share service can't be had here: a share reports honestly to
// its listener that QQ is not installed, and sends nothing. The keys are those the SDK reads.
package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class QzoneShare {

    public static final String SHARE_TO_QZONE_KEY_TYPE = "req_type";
    public static final String SHARE_TO_QZONE_KEY_TITLE = "title";
    public static final String SHARE_TO_QZONE_KEY_SUMMARY = "summary";
    public static final String SHARE_TO_QZONE_KEY_TARGET_URL = "targetUrl";
    public static final String SHARE_TO_QZONE_KEY_IMAGE_URL = "imageUrl";
    public static final String SHARE_TO_QZONE_KEY_APP_NAME = "appName";

    private static final String TAG = "QzoneShare";

    private final QQToken token;

    public QzoneShare(Context context, QQToken token) {
        this.token = token;
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        Log.i(TAG, "shareToQzone " + params + ": QQ is not installed, nothing sent");
        if (listener != null) {
            listener.onError(new UiError("QQ is not installed"));
        }
    }
}
