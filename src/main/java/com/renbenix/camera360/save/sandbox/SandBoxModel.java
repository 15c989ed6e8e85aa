/*
 * Builds sandbox file paths and camera-model labels, and wraps saving and database calls for
 * sandbox entries. Each entry's images sit in a folder named by its numeric id under the sandbox
 * root, one JPEG per picture kind. Bitmap saving is retried a few times. Database insert errors
 * are turned into -1, while replace updates pass their exceptions up to the caller.
 */
package com.renbenix.camera360.save.sandbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;

import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.save.processer.PhotoProcesserItem;
import com.renbenix.lib.log.GLogger;
import com.renbenix.lib.util.FileUtils;
import com.renbenix.lib.util.TimeUtils;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * 此文件负责沙盒文件各种帮教类的Model.
 *
 */
public class SandBoxModel {

    private static final String TAG = SandBoxModel.class.getSimpleName();

    /**
     * For id 42 and thumb this yields SAND_B0X_ROOT followed by "42/thumb.jpg", a file inside the
     * folder that getSandBoxDir(42) names.
     */
    public static String getSandBoxPath(SandBoxConstants.SandBoxPictureType pictureType, long id) {
        StringBuffer path = new StringBuffer();
        path.append(SandBoxConstants.SAND_B0X_ROOT)
                .append(String.valueOf(id)).append("/")
                .append(pictureType.toString().toLowerCase(Locale.ENGLISH))
                .append(SandBoxConstants.SUFFIX_JPG);

        return path.toString();
    }

    /**
     * A missing trailing separator is added first, so "/pics" and "/pics/" give the same result.
     * The name is "Baby360_" plus the capture time down to the millisecond, so two captures within
     * the same second still get distinct names.
     */
    public static String getPictureSavePath(long captureTime, String savePath) {
        String textTime = TimeUtils.getStringDate(captureTime, "yyyy-MM-dd-HH-mm-ss-SSS");
        if(!savePath.endsWith(File.separator)) {
            savePath += File.separator;
        }
        return savePath + "Baby360_" + textTime + SandBoxConstants.SUFFIX_JPG;
    }

    public static String getPictureSavePath(long captureTime) {
        // Uses the picture save folder from the camera business settings.
        return getPictureSavePath(captureTime, CameraBusinessSettingModel.instance().getPictureSavePath());
    }

    /**
     * Makes up to three attempts, logging a false result or printing an IOException, and sleeps
     * 100 ms after each failed attempt, including the last, before returning false.
     */
    public static boolean saveBitmapToSandBox(String path, Bitmap share, int quility) {
        for (int i = 0; i < 3; i++) {
            try {
                boolean ret = FileUtils.saveBitmap(path, share, quility);
                if (ret) {
                    return true;
                }

                GLogger.e(TAG, "Save bitmap to sandbox failed, count = " + i + ", path:" + path);
            } catch (IOException e) {
                e.printStackTrace();
            }
            SystemClock.sleep(100);
        }
        return false;
    }

    public static long insertIntoSandBoxDB(Context context, PhotoProcesserItem msg) {
        long modelId = -1;
        try {
            // Any exception from the insert is printed and swallowed, leaving -1 as the failure
            // value for callers.
            modelId = SandBoxSql.getInstance().insert(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return modelId;
    }

    /**
     * Joined with File.separator and without a trailing separator, unlike SAND_B0X_ROOT.
     */
    public static String getSandBoxDir(long id) {
        return SandBoxConstants.SAND_BOX + File.separator + id;
    }

    /* 拍照类型的宏定义 */
    private static final String MODEL_EFFECT_PREFIX = "effect_";
    /**
     * Prefixes are combined with the effect name in getCameraModel; the other constants are fixed
     * labels.
     */
    private static final String MODEL_SCENE_PREFIX = "scene_";
    private static final String MODEL_TILT_SHIFT = "tilt_shift";

    private static final String MODEL_IMPORT = "import";
    private static final String MODEL_NORMAL = "normal";

    /**
     * Modes not listed, such as self-shoot or multi-grid, fall through to the default and report
     * "import". For example, mode 0 with effect "sepia" gives "effect_sepia", the same mode with
     * "none" gives "normal", and tilt-shift ignores the effect entirely.
     */
    public static String getCameraModel(String effect, int cameraMode) {
        String cameraModel = MODEL_IMPORT;
        switch (cameraMode) {
            case SandBoxConstants.emCamModeEffect:
            case SandBoxConstants.emC360AddEffect:
            case SandBoxConstants.emSystemAddEffect:
            case SandBoxConstants.emSystemChangeEffect:
                cameraModel = MODEL_EFFECT_PREFIX + effect;
                if ("none".equals(effect)) {
                    cameraModel = MODEL_NORMAL;
                }
                break;
            case SandBoxConstants.emCamModeTiltShift:
                cameraModel = MODEL_TILT_SHIFT;
                break;
            case SandBoxConstants.emCamModeScene:
                cameraModel = MODEL_SCENE_PREFIX + effect;
                break;
            case SandBoxConstants.emCamModeGhost:
                cameraModel = MODEL_EFFECT_PREFIX + effect;
                break;
            case SandBoxConstants.emCamModeFunny:
                cameraModel = MODEL_EFFECT_PREFIX + effect;
                break;
            default:
                break;
        }

        return cameraModel;
    }

    /**
     * Unlike insertIntoSandBoxDB, this lets failures reach the caller.
     */
    public static void updateForReplaceEffect(PhotoProcesserItem info) throws Exception {
        SandBoxSql.getInstance().updateForReplace(info);
    }
}
