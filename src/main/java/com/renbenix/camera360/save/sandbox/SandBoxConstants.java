/*
 * Holds shared constants for the sandbox. These are the camera-mode and effect codes that
 * SandBoxModel.getCameraModel switches on, the picture kinds whose lowercased names become image
 * file names, and the external-storage paths where sandbox images and the sandbox database live.
 */
package com.renbenix.camera360.save.sandbox;

import android.os.Environment;

public class SandBoxConstants {
    /**
     * The effect codes are 21, 22 and 23, clear of the camera-mode codes 0 to 9, so both sets can
     * share one switch statement.
     */
    public static final int emC360AddEffect = 21; // For Camera360 add Effect
    public static final int emSystemAddEffect = emC360AddEffect + 1;
    public static final int emSystemChangeEffect = emC360AddEffect + 2;

    public static final int emCamModeEffect = 0; // 特效模式
    public static final int emCamModeScene = 1; // 场景模式
    public static final int emCamModeFunny = 2; // 搞怪模式
    public static final int emCamModeGhost = 3; // 鬼影模式
    public static final int emCamModeColorShift = 4; // 错位模式
    public static final int emCamModeTiltShift = 5; // 移轴模式
    public static final int emCamModeSelfShoot = 6; // 自拍模式
    public static final int emCamModeZeroShoot = 7; // 快速模式
    public static final int emCamModeMultiGrid = 8; // 拼图模式
    public static final int emCamModeSnapSwitch = 9;

    /**
     * 沙盒中各种保存图像的图像.
     */
    public enum SandBoxPictureType {
        /**
         * Each name, lowercased, is the file name of that image inside a sandbox entry's folder,
         * for example share_org.jpg.
         */
        share, // 分享图像
        share_org, // 分享图像原图
        thumb, // 缩略图
        photo,
        photo_org, // 原图
    }

    /**
     * Read once when the class is initialized, so a later change of external storage location is
     * not reflected in any of these paths.
     */
    public static final String SDCARD_ROOT = Environment
            .getExternalStorageDirectory().getAbsolutePath();

    public static final String BABY360_ROOT = SandBoxConstants.SDCARD_ROOT
            + "/Baby360";
    /**
     * The leading dot makes .sandbox a hidden folder by Unix convention. SAND_B0X_ROOT adds the
     * trailing slash that getSandBoxPath relies on.
     */
    public static final String SAND_BOX = BABY360_ROOT + "/TempData/.sandbox";
    public static final String SAND_B0X_ROOT = SAND_BOX + "/";
    public static final String SAND_B0X_DB_PATH = SAND_B0X_ROOT + "sandbox.db";

    public static final int SANDBOX_LINE_COUNT = 4; // 沙盒一行的图像个数.
    public static final int SAND_BOX_PREVIEW_QULITY = 95;
    public static final String SUFFIX_JPG = ".jpg";
}
