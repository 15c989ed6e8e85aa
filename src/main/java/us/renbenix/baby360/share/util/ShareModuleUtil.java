package us.renbenix.baby360.share.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.renbenix.lib.util.SystemUtils;
import com.renbenix.share.website.WebSiteInfoBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Locale;

import us.renbenix.lib.network.NetworkUtils;

/**
 * Network state as the share and album screens ask for it.
 */
public class ShareModuleUtil {

    private ShareModuleUtil() {
    }

    /**
     * Whether a network is connected.
     */
    public static boolean hasNet(Context context) {
        return NetworkUtils.hasInternet(context);
    }

    /**
     * The name of the active network's type ("WIFI", "MOBILE", ...), "" when there is none.
     */
    public static String getNetType(Context context) {
        return NetworkUtils.getNetworkType(
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    /**
     * The app's versionName; the context may be null (the application's is used).
     */
    public static String getMyVersion(Context context) {
        if (context == null) {
            return SystemUtils.getVersionName();
        }
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The current locale as "language-COUNTRY", e.g. "zh-CN", "en-US".
     */
    public static String getLocationInfo() {
        Locale locale = Locale.getDefault();
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    /**
     * Whether the current language is Chinese.
     */
    public static boolean isZhForNow() {
        return "zh".equals(Locale.getDefault().getLanguage());
    }

    public static String getIMEI(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = null;
        try {
            imei = tm == null ? null : tm.getDeviceId();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return imei == null ? "" : imei;
    }

    /**
     * The active network's name ("WIFI", or the mobile subtype like "LTE"), "" when there is none.
     */
    public static String getNetName(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return info.getSubtypeName();
        }
        return info.getTypeName();
    }

    /**
     * The bound sites as Base64 of [{site_code, site_uid, site_token}].
     */
    public static String getEncodeSiteInfo(List<WebSiteInfoBean> list) {
        JSONArray array = new JSONArray();
        try {
            for (WebSiteInfoBean bean : list) {
                JSONObject obj = new JSONObject();
                obj.put("site_code", bean.site_code);
                obj.put("site_uid", bean.getUid());
                obj.put("site_token", bean.getToken());
                array.put(obj);
            }
            return new String(com.renbenix.share.util.Base64.encode(array.toString().getBytes("UTF-8")), "UTF-8");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The local file name of a downloaded theme picture: the last part of its url.
     */
    public static String getNewThemeFileName(String url) {
        if (url == null) {
            return null;
        }
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /**
     * Decodes the file at about the given size (power-of-two sampling), null if it can't be read.
     */
    public static Bitmap getBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Turns the bitmap upright by the EXIF orientation of the file it came from.
     */
    public static Bitmap getRotateBitmap(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return null;
        }
        int degree = 0;
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degree = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degree = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degree = 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Writes the bytes to the stream and closes it.
     */
    public static void saveFiles(FileOutputStream fos, byte[] data) throws IOException {
        try {
            fos.write(data);
            fos.flush();
        } finally {
            fos.close();
        }
    }
}
