/*
 * Checks whether QQ and WeChat are installed, sends album shares on their way, and runs a
 * background country lookup. Each local share writes a ShareType into the caller's CloudShareInfo,
 * so the passed object is changed, and then hands it to a new LocalCloudShareModel. The website
 * share instead saves the thumbnail to a file and opens the website share screen with the info as
 * an extra. The country lookup uses two static fields, a pending count and a flag, both changed
 * under the class lock, so the flag stays true while any lookup thread is still running.
 */
package com.renbenix.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.renbenix.camera360.lib.camera.lib.parameters.PGCameraPreferences;
import com.renbenix.share.local.LocalCloudShareModel;

/**
 * Entry points of the share sheet (ShareListView): which local apps are installed, and the
 * share actions the album screens call with a CloudShareInfo.
 */
public class ShareManager {

    private static final String QQ_PACKAGE_NAME = "com.tencent.mobileqq";
    private static final String WECHAT_PACKAGE_NAME = "com.tencent.mm";

    /**
     * Volatile so that duringReqNationForBeeTalk can read it without the lock; it is only written
     * inside the class lock.
     */
    private static volatile boolean sDuringReqNation = false;
    /**
     * Number of lookup threads started and not yet finished, read and changed only under the class
     * lock. For example, two quick calls give 2, and the flag clears only when the second thread
     * to finish brings the count back to 0.
     */
    private static int sPendingReqNation = 0;

    /**
     * An unknown package name ends in the catch and gives false.
     */
    public static boolean validateLocalAppInstall(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean validateQQInstall(Context context) {
        return validateLocalAppInstall(context, QQ_PACKAGE_NAME);
    }

    public static boolean validateWeChatInstall(Context context) {
        return validateLocalAppInstall(context, WECHAT_PACKAGE_NAME);
    }

    public static boolean duringReqNationForBeeTalk() {
        return sDuringReqNation;
    }

    /**
     * Looks up the user's country (SIM, then network) and stores it as the user country code,
     * which ShareListView reads to show the BeeTalk rows.
     */
    public static void reqNationForBeeTalk(final Context context) {
        // The count and the flag are raised before the thread starts, so a caller that checks
        // right after this call already sees the lookup in progress.
        synchronized (ShareManager.class) {
            sPendingReqNation++;
            sDuringReqNation = true;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    String country = null;
                    // The SIM's country comes first; the network's country is used only when the
                    // SIM gives null or an empty string.
                    if (tm != null) {
                        country = tm.getSimCountryIso();
                        if (country == null || country.length() == 0) {
                            country = tm.getNetworkCountryIso();
                        }
                    }
                    // Nothing is stored when both are empty, so an earlier stored country code
                    // stays.
                    if (country != null && country.length() > 0) {
                        PGCameraPreferences.get().setUserCountryCode(country);
                    }
                } finally {
                    // This runs in finally, so the count drops even if the lookup throws;
                    // otherwise the flag would stay true for good.
                    synchronized (ShareManager.class) {
                        if (--sPendingReqNation == 0) {
                            sDuringReqNation = false;
                        }
                    }
                }
            }
        }).start();
    }

    public static void qqShare(Activity activity, CloudShareInfo cloudShareInfo) {
        // The type is written into the caller's object before it is handed on, so the same object
        // reused for another share carries the last type set.
        cloudShareInfo.shareType = ShareType.LOCAL_QQ;
        new LocalCloudShareModel(cloudShareInfo).share(activity);
    }

    public static void weChatShare(Activity activity, CloudShareInfo cloudShareInfo) {
        cloudShareInfo.shareType = ShareType.LOCAL_WX_CHATS;
        new LocalCloudShareModel(cloudShareInfo).share(activity);
    }

    public static void weChatFriendsShare(Activity activity, CloudShareInfo cloudShareInfo) {
        cloudShareInfo.shareType = ShareType.LOCAL_WX_FRIENDS;
        new LocalCloudShareModel(cloudShareInfo).share(activity);
    }

    public static void smsShare(Activity activity, CloudShareInfo cloudShareInfo) {
        cloudShareInfo.shareType = ShareType.LOCAL_SMS;
        new LocalCloudShareModel(cloudShareInfo).share(activity);
    }

    public static void websiteShare(Activity activity, CloudShareInfo cloudShareInfo) {
        cloudShareInfo.shareType = ShareType.WEBSITE_SHARE;
        // The thumbnail Bitmap can't travel in the Serializable extra: save it as the local file.
        cloudShareInfo.genImagePathFromThumbnailBitmap();
        Intent intent = new Intent();
        // The screen is named by a string, so renaming that activity class breaks this call
        // without any compile error.
        intent.setClassName(activity, "com.renbenix.share.website.WebSiteShareMainActivity");
        intent.putExtra("cloudshareinfo", cloudShareInfo);
        activity.startActivity(intent);
    }
}
