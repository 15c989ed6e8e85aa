/*
 * Shares a picture, or a video as a link, to the QQ app through the Tencent QQ SDK and reports the
 * outcome through IQQShareCallback. Each share method builds a Bundle of QQShare keys and hands it
 * to shareToQQ. Before that, checkQQShareInstance lazily creates a QQAuth and then a QQShare,
 * which are kept for later calls. BaseUiListener turns SDK results into callback calls, and on
 * success it shows a toast using the activity field. The six-argument sharePicture, shareVideo and
 * sharePurePicture store that field. validateInstall lets callers check for a QQ installation
 * first.
 */
package com.renbenix.share.local;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import com.renbenix.lib.log.GLogger;
import com.renbenix.share.ShareConstants;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import us.renbenix.baby360.R;
import us.renbenix.baby360.album.view.CommonToast;
import us.renbenix.baby360.utils.Statistics;

public class LocalQQShare {

    /**
     * Each share path checks that the callback is non-null before calling it, so passing null is
     * allowed.
     */
    public interface IQQShareCallback {
        void onSuccessed();

        void onCancelled();

        void onFailed(String msg);
    }

    private QQAuth mQQAuth;
    private QQShare mQQShare;
    /**
     * Read by BaseUiListener.onComplete for its toast.
     */
    private Activity activity;

    /**
     * Returns true only when "com.tencent.mobileqq" is installed with a versionCode of at least
     * 50. When it is not installed, the NameNotFoundException is swallowed and the method returns
     * false.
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
     * Takes summary, imageUrl, targetUrl in that order and forwards them in the seven-argument
     * order: targetUrl, summary, imageUrl. It fills the app name from resources.
     */
    public void sharePicture(final Activity activity, final IQQShareCallback callback, String title,
                             String summary, String imageUrl, String targetUrl) {
        String appName = activity.getResources().getString(
                R.string.app_name);
        this.activity = activity;
        sharePicture(activity, callback, title, targetUrl, summary, imageUrl, appName);
    }

    /**
     * Builds a default (link) share. The instance check comes after the bundle is built; on
     * failure the callback gets onFailed and nothing is sent.
     */
    public void sharePicture(final Activity activity, final IQQShareCallback callback, String title,
                             String targetUrl, String summary, String imageUrl, String appName) {
        // Starts at 0, and clearing bits of 0 keeps it 0, so neither Qzone flag is set.
        int extarFlag = 0;
        extarFlag &= ~QQShare.SHARE_TO_QQ_FLAG_QZONE_ITEM_HIDE;
        extarFlag &= ~QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN;
        Bundle params = new Bundle();
        params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, targetUrl);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, summary);
        if (imageUrl.startsWith("file://")) {
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, imageUrl.substring(7));
        } else {
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrl);
        }
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, appName);
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, extarFlag);
        if (checkQQShareInstance(activity) == false) {
            if (callback != null) {
                callback.onFailed("Failed to create QQShare instance!");
            }
            return;
        }
        // shareToQQ runs on a new thread, so this method returns before the share starts.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mQQShare.shareToQQ(activity, params, new BaseUiListener(callback));
            }
        }).start();
    }

    /**
     * QQ takes no video message, so the video goes as a link: its page url as the target and the
     * cover as the picture.
     */
    public void shareVideo(final Activity activity, String videoUrl, String coverUrl, final IQQShareCallback callback,
                           String title, String summary) {
        String appName = activity.getResources().getString(
                R.string.app_name);
        this.activity = activity;
        sharePicture(activity, callback, title, videoUrl, summary, coverUrl, appName);
    }

    public void sharePurePicture(final Activity activity, final String imageUrl, final IQQShareCallback callback) {
        this.activity = activity;
        if (checkQQShareInstance(activity) == false) {
            if (callback != null) {
                callback.onFailed("Failed to create QQShare instance!");
            }
        } else {
            int extarFlag = 0;
            extarFlag &= ~QQShare.SHARE_TO_QQ_FLAG_QZONE_ITEM_HIDE;
            extarFlag &= ~QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN;
            String appName = activity.getResources().getString(
                    R.string.app_name);
            Bundle params = new Bundle();

            params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, imageUrl.substring(7));
            params.putString(QQShare.SHARE_TO_QQ_APP_NAME, appName);
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
            params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, extarFlag);
            mQQShare.shareToQQ(activity, params, new BaseUiListener(callback));
        }
    }

    /**
     * Creates QQAuth once with the app key and keeps it; returns false only if createInstance gave
     * null.
     */
    private boolean checkQQAuthInstance(Activity activity) {
        if (mQQAuth == null) {
            mQQAuth = QQAuth.createInstance(ShareConstants.QQ_APPKEY, activity);
        }
        return (mQQAuth != null);
    }

    /**
     * Builds QQShare from the activity of the first call and the auth token, then reuses it for
     * later calls made with any activity.
     */
    private boolean checkQQShareInstance(Activity activity) {
        if (mQQAuth == null && checkQQAuthInstance(activity) == false) {
            return false;
        }
        if (mQQShare == null) {
            mQQShare = new QQShare(activity, mQQAuth.getQQToken());
        }
        return true;
    }

    /**
     * Inner class, so onComplete can reach the outer activity field.
     */
    class BaseUiListener implements IUiListener {
        private final IQQShareCallback callback;

        BaseUiListener(IQQShareCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onComplete(Object o) {
            // Shows a success toast before the callback; it uses the stored activity, not the one
            // passed to the share call.
            CommonToast.makeText(activity, R.string.share_success, Toast.LENGTH_SHORT).show();
            if (callback != null) {
                callback.onSuccessed();
            }
        }

        @Override
        public void onError(UiError uiError) {
            GLogger.i("QQShare", uiError.errorMessage);
            // Errors are also reported to Statistics as an Exception built from the SDK message.
            Statistics.onThrowable(new Exception(uiError.errorMessage));
            if (callback != null) {
                callback.onFailed(uiError.errorMessage);
            }
        }

        @Override
        public void onCancel() {
            if (callback != null) {
                callback.onCancelled();
            }

        }
    }
}
