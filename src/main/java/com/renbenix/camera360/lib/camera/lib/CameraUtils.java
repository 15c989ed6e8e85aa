/*
 * Static helpers for the camera count, the display rotation in degrees and the rotation to apply
 * to JPEG output. getJpegRotation reads sensor orientation and facing from CameraManager's cached
 * camera info.
 */
package com.renbenix.camera360.lib.camera.lib;

import android.annotation.TargetApi;
import android.app.Activity;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.os.Build;
import android.view.Surface;

import com.renbenix.lib.ApiHelper;
import com.renbenix.lib.log.GLogger;

/**
 * 相机操作工具类
 */
public final class CameraUtils {

    private static final String TAG = CameraUtils.class.getSimpleName();


    /**
     * 相机角度未知值
     */
    public static final int ORIENTATION_UNKNOWN = -1;

    private CameraUtils() {
        // DO NOT CREATE OBJECT ACCESS THIS CLASS DIRECTLY
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static int getCameraNumber() {
        if (ApiHelper.AFTER_GINGERBREAD) {
            // Before Gingerbread a single camera is assumed.
            return Camera.getNumberOfCameras();
        } else {
            return 1;
        }
    }

    // 获取系统角度
    public static int getDisplayRotation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        // Maps Surface rotation constants to degrees; an unrecognized value yields 0.
        switch (rotation) {
            case Surface.ROTATION_0:
                return 0;
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
        }
        return 0;
    }

    public static int getJpegRotation(int orientation, int cameraId) {

        // 角度未知时返回0
        int rotation = 0;

        // The camera driver can tell the camera how to rotate the image,
        // assuming we tell it the orientation of the display relative to the
        // camera's default orientation.

        if (orientation != ORIENTATION_UNKNOWN) {
            // cameraId must be a valid index into the CameraManager info array, or this access
            // throws.
            CameraInfo info = CameraManager.instance().getCameraInfo()[cameraId];

            GLogger.i(TAG, "cameraId:" + cameraId + ",CameraInfo.rotation:" + info.orientation + ",uiOrientation:" + orientation);

            if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
                // Front cameras subtract the UI orientation, and adding 360 keeps the result
                // non-negative: sensor 270 with orientation 90 gives 180. Back cameras add it:
                // sensor 90 with orientation 90 gives 180, and 90 with 270 gives 0.
                rotation = (info.orientation - orientation + 360) % 360;
            } else { // back-facing
                rotation = (info.orientation + orientation) % 360;
            }
        }
        return rotation;
    }
}
