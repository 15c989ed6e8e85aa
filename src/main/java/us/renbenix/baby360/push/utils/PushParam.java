/*
 * Builds the parameter map for a version-check request: it reads the installed package's version
 * code, the default locale, the device codename and OS release, an identifier from PushUtils and
 * the cloud user id. It returns them as strings under fixed keys. getUpdateParam throws
 * NameNotFoundException if the package manager cannot resolve the calling package.
 */
package us.renbenix.baby360.push.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import us.renbenix.cloudshare.support.HelperConsole;

public final class PushParam {

    /**
     * Sent as "packagename" in place of the real Android package name read below.
     */
    public final static String PACK_NAME = "Camera360";
    public final static String UPDATE_URL = "http://update.photo-vendor.example/VersionCheck/VersionCheck.aspx";

    private PushParam() {
    }

    /**
     * Get update parameters
     */
    public static Map<String, String> getUpdateParam(Context context, PushPreference mPreferences) throws PackageManager.NameNotFoundException {
        PackageInfo mPackageInfo;
        String packname = context.getPackageName();

        // Flags 0 request no extra package details; only versionCode is read.
        mPackageInfo = context.getPackageManager().getPackageInfo(packname, 0);
        int versionCode = mPackageInfo.versionCode;

        // For example "en-US"; a locale with no country gives "en-".
        String language = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
        // For example a device codename followed by "_" and the release, such as "xyz_4.4.2".
        String rom = Build.DEVICE + "_" + Build.VERSION.RELEASE;

        String imei = PushUtils.getIMEI(context, mPreferences);

        String channel = "Camera360官方";

        String apkPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "Camera360-v5.4.apk";
        String oldAPKMd5 = "cc43e9ceccb114201935f111cf00ed68";

        Map<String, String> map = new HashMap<String, String>();
        map.put("cuid", HelperConsole.getCloudUserId(context));
        map.put("packagename", PACK_NAME);
        map.put("versionCode", String.valueOf(versionCode));
        map.put("LanguageSimple", language);
        map.put("channelSimple", channel);
        map.put("IMEI", imei);
        map.put("rom", rom);
        // Sent as the fixed constant above; no hash is computed at runtime.
        map.put("apk_md5", oldAPKMd5);
        return map;
    }

}
