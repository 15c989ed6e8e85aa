package com.renbenix.lib.util;

import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;

/**
 * Facts about the device: its IMEI's serial number and its external storage.
 */
public final class DeviceInfo {

    /**
     * Free bytes on external storage below which it counts as full: 10 MB.
     */
    private static final long MIN_FREE_SPACE = 10 * 1024 * 1024;

    private DeviceInfo() {
    }

    /**
     * The serial number (SNR) of the IMEI: its digits 9 to 14, after the 8-digit type allocation
     * code. 0 when the device has no IMEI of 14 digits or more.
     */
    public static long getSnrFromIMEI(Context context) {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm == null ? null : tm.getDeviceId();
        } catch (SecurityException e) {
            imei = null;
        }
        if (imei == null || imei.length() < 14) {
            return 0;
        }
        try {
            return Long.parseLong(imei.substring(8, 14));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean hasSDCard(Context context) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Whether external storage has at least 10 MB free.
     */
    public static boolean isMemoryEnough(Context context) {
        return Environment.getExternalStorageDirectory().getUsableSpace() >= MIN_FREE_SPACE;
    }
}
