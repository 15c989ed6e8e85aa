/*
 * Static helpers that describe the app and device. They return a fixed version string, turn an
 * exception's stack trace into text, build a package and build info string, and return the
 * telephony device id with the Wi-Fi MAC address as a fallback.
 */
package us.renbenix.cloudshare.support;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ToolUtil {

    /**
     * 获取当前版本号
     */
    public static String getMyVersion(Context context) {
        // Returns this constant whatever context is passed.
        return "camera360_android_5.0.0";
    }


    /**
     * 把异常信息转为字符串
     */
    public static String getString(Exception ex) {
        // Stays null and is returned as null if printing the trace throws.
        String str = null;
        StringWriter sw = null;
        PrintWriter pw = null;
        try {
            sw = new StringWriter();
            pw = new PrintWriter(sw);
            // 将出错的栈信息输出到printWriter中
            ex.printStackTrace(pw);
            str = sw.toString();
            pw.flush();
            sw.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * 获取设备信息
     */
    public static String getParmater(Context mContext) {
        PackageInfo pack = null;
        StringBuilder builder = new StringBuilder();

        try {
            pack = mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // If the package lookup fails, the result is the empty string. Fields are joined with no
        // separator, for example "versionName=1.0model=XSDK=19ID=...".
        if (pack != null) {
            builder.append("versionName="+pack.versionName);


            builder.append("model=" + Build.MODEL);
            builder.append("SDK=" + Build.VERSION.SDK);
            builder.append("ID=" + Build.ID);
        }
        return builder.toString();
    }

    public static String getIMEI(Context mContext) {

        //唯一的设备ID：
        //GSM手机的 IMEI 和 CDMA手机的 MEID.
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId();
        // When the device id is null, falls back to the Wi-Fi MAC address, and then to "" if that
        // is null too.
        if (imei == null) {
            WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            String mac = info.getMacAddress();
            imei = (mac == null) ? "" : mac;
        }

        return imei;
    }
}
