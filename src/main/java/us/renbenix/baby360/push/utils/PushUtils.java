/*
 * Helpers for the push code: they build a query URL, locate cache and download folders on external
 * storage, and get a device id with a stored random fallback. They also format dates, test for
 * blank strings and create an APK install intent.
 */
package us.renbenix.baby360.push.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.renbenix.lib.util.DeviceInfo;
import com.renbenix.lib.util.Util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class PushUtils {

    /**
     * Returns the base unchanged for a null or empty map. Otherwise each key and value is encoded
     * with Uri.encode and the trailing '&' is removed, so base and {a="1 2"} give "base?a=1%202".
     * Parameter order follows the map's iteration.
     */
    public static final String getPushUrl(String pushUrl, Map<String, String> param) {
        if (param == null || param.size() == 0) {
            return pushUrl;
        }
        StringBuilder sb = new StringBuilder(pushUrl);
        sb.append('?');
        for (Map.Entry<String, String> entry : param.entrySet()) {
            sb.append(Uri.encode(entry.getKey()));
            sb.append('=');
            sb.append(Uri.encode(entry.getValue()));
            sb.append('&');
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * The path is <external cache>/push/<name>. Returns null when there is no external cache or
     * the folder cannot be created.
     */
    public static String getPushCachePath(Context ctx, String name) {
        File cacheFile = getExternalCacheDir(ctx);
        if (cacheFile == null) {
            return null;
        }
        String tempPath = cacheFile.getAbsolutePath() + File.separator + "push"
                + File.separator + name;
        return FileUtils.folderCheck(tempPath) ? tempPath : null;
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    public static File getExternalCacheDir(Context context) {
        File dataDir = null;
        if (DeviceInfo.hasSDCard(context)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                dataDir = context.getExternalCacheDir();
            } else {
                // Before Froyo, the app cache folder under external storage is built by hand.
                final String cacheDir = "/Android/data/" + context.getPackageName() + "/cache/";
                File extStorageDirectory = Environment.getExternalStorageDirectory();
                if (extStorageDirectory != null) {
                    dataDir = new File(extStorageDirectory.getAbsolutePath() + cacheDir);
                }
            }
        }
        return dataDir;
    }

    /*
     * Returns the device id, falling back to a stored random id when the
     * device id is missing or too short.
     */
    public static String getIMEI(Context context, PushPreference pref) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId();
        // Ids of five characters or fewer count as missing. The random fallback is stored under
        // "random_imei" and committed, so later calls return the same value.
        if (imei == null || imei.length() <= 5) {
            imei = pref.getString("random_imei", "");
            if (isNull(imei) || imei.length() <= 5) {
                imei = "UNKNOWN" + Util.getRandomString();
                pref.putString("random_imei", imei);
                pref.commit();
            }
        }
        return imei;
    }

    public static String getDate(long time, String format) {
        // Locale.ENGLISH keeps month and day names fixed whatever the device language. A new
        // formatter per call means none is shared between threads.
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.ENGLISH);
        return sdf.format(new Date(time));
    }

    public static boolean isNull(String str) {
        // Strings that are only whitespace also count as null.
        return str == null || "".equals(str.trim());
    }

    public static String getDownLoadPath(Context context) {
        String path = null;
        // Returns null when there is no SD card, the memory check fails, or the public Downloads
        // folder cannot be created.
        if (DeviceInfo.hasSDCard(context) && DeviceInfo.isMemoryEnough(context)) {
            File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            if (directory != null && (directory.exists() || directory.mkdirs())) {
                path = directory.getAbsolutePath();
            }
        }
        return path;
    }

    public static Intent getInstallIntent(String fileName) {
        File file = new File(fileName);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the intent start from a non-activity context, and the APK MIME type routes
        // the file Uri to the package installer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String type = "application/vnd.android.package-archive";

        intent.setDataAndType(Uri.fromFile(file), type);
        return intent;
    }

}
