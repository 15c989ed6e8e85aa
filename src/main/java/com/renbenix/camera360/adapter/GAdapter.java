package com.renbenix.camera360.adapter;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import java.io.File;

/**
 * Device adaptation: flags for phones whose camera, recorder or renderer need special handling,
 * worked out once from the build's manufacturer, model, hardware and ABI. Lists that name no
 * device here are false on every device.
 */
public final class GAdapter {
    private static final String MODEL = Build.MODEL;
    private static final String MANUFACTURER = Build.MANUFACTURER;

    public static final boolean IS_MEIZU = MANUFACTURER.equalsIgnoreCase("Meizu");
    public static final boolean IS_MEIZU_M9 = IS_MEIZU && MODEL.equalsIgnoreCase("M9");
    public static final boolean IS_MEIZU_M032 = IS_MEIZU && MODEL.equalsIgnoreCase("M032");
    public static final boolean IS_MEI_ZU_CAMERA_PERMISSION = IS_MEIZU;

    public static final boolean IS_XIAO_MI_CAMERA_PERMISSION = MANUFACTURER.equalsIgnoreCase("Xiaomi");
    public static final boolean IS_MI_3 = MODEL.startsWith("MI 3");
    public static final boolean IS_MI_PAD = MODEL.equalsIgnoreCase("MI PAD");
    public static final boolean IS_HM = MODEL.startsWith("HM");
    public static final boolean IS_HM_NOTE = MODEL.startsWith("HM NOTE");

    public static final boolean IS_MTK = Build.HARDWARE.toLowerCase().startsWith("mt");
    public static final boolean IS_INTEL_X86 = Build.CPU_ABI.contains("x86");

    public static final boolean IS_LT26I = MODEL.equalsIgnoreCase("LT26i");
    public static final boolean IS_HTC_G11_ALL = MODEL.contains("Incredible S");
    public static final boolean IS_MEITU_KISS = MANUFACTURER.equalsIgnoreCase("Meitu");
    public static final boolean IS_SAMSUNG_S5360 = MODEL.startsWith("GT-S5360");
    public static final boolean IS_SAMSUNG_S5830 = MODEL.startsWith("GT-S5830");
    public static final boolean IS_SAMSUNG_I9100 = MODEL.startsWith("GT-I9100");
    public static final boolean IS_SAMSUNG_S3 = MODEL.startsWith("GT-I9300");
    public static final boolean IS_SAMSUNG_S4 = MODEL.startsWith("GT-I950");
    public static final boolean IS_SAMSUNG_SM_T210 = MODEL.startsWith("SM-T210");
    public static final boolean IS_NEXUS_5 = MODEL.equals("Nexus 5");
    public static final boolean IS_HUAWEI_U8950D = MODEL.equalsIgnoreCase("HUAWEI U8950D");
    public static final boolean IS_LENOVO_K900 = MODEL.equalsIgnoreCase("Lenovo K900");

    /** Zoom on the rendered preview is wrong; no device listed. */
    public static final boolean IS_RENDER_ZOOM_INCURRECT = false;
    /** Video snapshots fail; no device listed. */
    public static final boolean IS_UNSUPPORT_SNAPSHOT = false;
    /** Large previews show mosaics, so the preview is kept at 512; no device listed. */
    public static final boolean IS_PREVIEW_MOSAICS = false;
    /** Audio recording sample rates other than the default; no device listed. */
    public static final boolean RECORD_USE_8000 = false;
    public static final boolean RECORD_USE_11025 = false;
    public static final boolean RECORD_USE_44100 = false;

    private GAdapter() {
    }

    /**
     * The system camera's folder, DCIM/Camera/ on external storage, with a trailing separator.
     */
    public static String getSystemPhotoPath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()
                + File.separator + "Camera" + File.separator;
    }

    /**
     * Whether the user has auto-rotate on.
     */
    public static boolean isAccelerometerRotation(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    /**
     * The orientation indicators use when auto-rotate is off: upright portrait.
     */
    public static int getDefaultSceneRotation() {
        return 0;
    }

    /** Devices that cannot stop and restart the preview; none listed. */
    public static boolean unSupportStopPreview() {
        return false;
    }

    /** Devices whose 1080p recording fails although the profile exists; none listed. */
    public static boolean upSupport_1080_video() {
        return false;
    }

    /** Devices that record with the rotation mirrored; none listed. */
    public static boolean needOppositeVideoRotation() {
        return false;
    }

    /** Devices whose recorder needs the profile's frame size set; none listed. */
    public static boolean needVideoSizeEqualPreviewSize() {
        return false;
    }
}
