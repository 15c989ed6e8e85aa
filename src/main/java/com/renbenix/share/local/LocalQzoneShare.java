/*
 * Shares a titled link with one picture to Qzone through the Tencent QQ SDK's QzoneShare and
 * reports the result through IQQZoneShareCallback. sharePicture packs the title, target URL,
 * summary, a one-item image list and the app name into a Bundle. checkQQShareInstance lazily
 * creates and caches QQAuth and QzoneShare. The share then calls shareToQzone on a new thread with
 * a listener that forwards completion, error and cancel to the callback. validateInstall checks
 * for the QQ app.
 */
package com.renbenix.share.local;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.renbenix.share.ShareConstants;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QzoneShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import us.renbenix.baby360.R;
import us.renbenix.baby360.utils.Statistics;

public class LocalQzoneShare {

    public interface IQQZoneShareCallback {
        void onSuccessed();

        void onCancelled();

        void onFailed(String msg);
    }

    private QQAuth mQQAuth;
    /**
     * Holds a QzoneShare despite the name; it is created once by checkQQShareInstance and then
     * reused.
     */
    private QzoneShare mQQShare;

    /**
     * Returns true only when "com.tencent.mobileqq" is installed with a versionCode of at least
     * 50; a missing package gives false.
     */
    public static boolean validateInstall(Context context) {
        PackageInfo p = null;
        boolean ret = false;
        try {
            p = context.getPackageManager().getPackageInfo(
                    "com.tencent.mobileqq", 0);
            if (p != null) {
                if (p.versionCode >= 50) {
                    ret = true;
                }
            } else
                ret = false;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return ret;
    }

    /**
     * Takes summary, imageUrl, targetUrl and reorders them for the seven-argument form, adding the
     * app name from resources.
     */
    public void sharePicture(final Activity activity, final IQQZoneShareCallback callback, String title,
                             String summary, String imageUrl, String targetUrl) {
        String appName = activity.getResources().getString(
                R.string.app_name);
        sharePicture(activity, callback, title, targetUrl, summary, imageUrl, appName);
    }

    public void sharePicture(final Activity activity, final IQQZoneShareCallback callback, String title,
                             String targetUrl, String summary, String imageUrl, String appName) {
        ArrayList<String> imageUrlList = new ArrayList<String>();
        imageUrlList.add(imageUrl);
        Bundle params = new Bundle();
        params.putString(QzoneShare.SHARE_TO_QZONE_KEY_TITLE, title);
        params.putString(QzoneShare.SHARE_TO_QZONE_KEY_TARGET_URL, targetUrl);
        params.putString(QzoneShare.SHARE_TO_QZONE_KEY_SUMMARY, summary);
        if (imageUrl.startsWith("file://")) {
            ArrayList<String> imageLocalUrlList = new ArrayList<String>();
            imageLocalUrlList.add(imageUrl.substring(7));
            params.putStringArrayList(QzoneShare.SHARE_TO_QZONE_KEY_IMAGE_URL, imageLocalUrlList);
        } else {
            params.putStringArrayList(QzoneShare.SHARE_TO_QZONE_KEY_IMAGE_URL, imageUrlList);
        }
        params.putString(QzoneShare.SHARE_TO_QZONE_KEY_APP_NAME, appName);
        params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, 1);
        // On failure, the callback gets onFailed and no thread is started.
        if (checkQQShareInstance(activity) == false) {
            if (callback != null) {
                callback.onFailed("Failed to create QQShare instance!");
            }
            return;
        }
        // shareToQzone runs on a new thread, so this method returns before the share begins.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mQQShare.shareToQzone(activity, params, new IUiListener() {

                    @Override
                    public void onComplete(Object response) {
                        if (callback != null) {
                            callback.onSuccessed();
                        }
                    }

                    @Override
                    public void onError(final UiError e) {
                        if (callback != null) {
                            callback.onFailed(e.errorMessage);
                        }
                        // The callback is told first, then the error is reported to Statistics.
                        Statistics.onThrowable(new Exception(e.errorMessage));
                    }

                    @Override
                    public void onCancel() {
                        if (callback != null) {
                            callback.onCancelled();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Creates QQAuth once; returns false only if createInstance gave null.
     */
    private boolean checkQQAuthInstance(Activity activity) {
        if (mQQAuth == null) {
            mQQAuth = QQAuth.createInstance(ShareConstants.QQ_APPKEY, activity);
        }
        return (mQQAuth != null);
    }

    /**
     * Builds QzoneShare from the first caller's activity and the auth token, then reuses it for
     * later calls.
     */
    private boolean checkQQShareInstance(Activity activity) {
        if (mQQAuth == null && checkQQAuthInstance(activity) == false) {
            return false;
        }
        if (mQQShare == null) {
            mQQShare = new QzoneShare(activity, mQQAuth.getQQToken());
        }
        return true;
    }
}
