/*
 * Builds diagnostic strings: the stack trace of an exception, the app version plus a build
 * description, a device identifier with fallbacks, and a fixed version label. Each method is
 * stateless and works independently of the others.
 */
package org.renbenix.cloudshare.support;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 获取设备信息
 * 
 * @ClassName: ToolUtil
 */
public class ToolUtil {

    /**
     * 获取异常的堆栈信息
     * 
     * @Title: getString
     * @param exception
     * @return String
     */
    public static String getString(Exception exception) {
        // The result stays null if printing the trace throws, so a null result means the trace
        // could not be captured.
        String result = null;
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            // printStackTrace writes the full trace, including causes, into the in-memory writer,
            // and toString on the next line reads it back.
            exception.printStackTrace(pw);
            result = sw.toString();
            pw.flush();
            sw.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取软件版本及设备信息
     * 
     * @Title: getParmater 
     * @param context
     * @return String
     */
    public static String getParmater(Context context) {
        PackageInfo pi = null;
        PackageManager pm = context.getPackageManager();
        StringBuilder sb = new StringBuilder();

        try {
            pi = pm.getPackageInfo(context.getPackageName(), 1);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // If the package lookup fails, the string stays empty. The fields are appended with no
        // separators, e.g. versionName=2.1model=XSDK=19ID=ABC.
        if (pi != null) {
            sb.append("versionName=").append(pi.versionName);
            sb.append("model=").append(Build.MODEL);
            sb.append("SDK=").append(Build.VERSION.SDK);
            sb.append("ID=").append(Build.ID);
        }
        return sb.toString();
    }

    /**
     * 根据IMEI号或mac地址判断用户
     * 
     * @Title: getIMEI
     * @param context
     * @return String
     */
    public static String getIMEI(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // When no device ID is returned, this falls back to the Wi-Fi MAC address and then to "",
        // so the result is never null.
        String imei = tm.getDeviceId();
        if (imei == null) {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm.getConnectionInfo();
            imei = info.getMacAddress();
            if (imei == null) {
                imei = "";
            }
        }
        return imei;
    }

    /**
     * 获取版本号
     * 
     * @param context
     * @return My Camera Version
     */
    public static String getMyVersion(Context context) {
        // This ignores context and always returns the same fixed label.
        return "camera360_android_5.0.0";
    }
}
