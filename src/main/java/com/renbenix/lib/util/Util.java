package com.renbenix.lib.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.OrientationEventListener;
import android.view.Surface;

import java.net.URLConnection;
import java.util.UUID;

import us.renbenix.baby360.Baby360Application;

/**
 * Camera and gallery helpers: pixel sizes, orientation and the focus area's coordinates.
 */
public final class Util {

    /**
     * An orientation must move this many degrees past a 45 degree boundary before it changes.
     */
    private static final int ORIENTATION_HYSTERESIS = 5;

    /**
     * Density of the system's display until {@link #initialize(Context)} reads the app's own.
     */
    private static float sPixelDensity = Resources.getSystem().getDisplayMetrics().density;

    private Util() {
    }

    public static void initialize(Context context) {
        sPixelDensity = context.getResources().getDisplayMetrics().density;
    }

    public static int dpToPixel(int dp) {
        return Math.round(sPixelDensity * dp);
    }

    /**
     * A length in meters in pixels at 160 dp per inch (39.37 inches per meter).
     */
    public static int meterToPixel(float meter) {
        return Math.round(sPixelDensity * meter * 39.37f * 160);
    }

    public static int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }

    /**
     * Rounds a sensor orientation to 0, 90, 180 or 270. The previous value is kept until the new
     * one is at least 50 degrees away from it; an unknown previous value is always replaced.
     */
    public static int roundOrientation(int orientation, int orientationHistory) {
        boolean changeOrientation;
        if (orientationHistory == OrientationEventListener.ORIENTATION_UNKNOWN) {
            changeOrientation = true;
        } else {
            int dist = Math.abs(orientation - orientationHistory);
            dist = Math.min(dist, 360 - dist);
            changeOrientation = (dist >= 45 + ORIENTATION_HYSTERESIS);
        }
        if (changeOrientation) {
            return ((orientation + 45) / 90 * 90) % 360;
        }
        return orientationHistory;
    }

    /**
     * The display's rotation in degrees: 0, 90, 180 or 270.
     */
    public static int getDisplayRotation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Builds the matrix from camera driver coordinates, (-1000,-1000) to (1000,1000), to view
     * coordinates, (0,0) to (viewWidth,viewHeight). Mirroring is for the front camera.
     */
    public static void prepareMatrix(Matrix matrix, boolean mirror, int displayOrientation,
                                     int viewWidth, int viewHeight) {
        matrix.setScale(mirror ? -1 : 1, 1);
        matrix.postRotate(displayOrientation);
        matrix.postScale(viewWidth / 2000f, viewHeight / 2000f);
        matrix.postTranslate(viewWidth / 2f, viewHeight / 2f);
    }

    public static void rectFToRect(RectF rectF, Rect rect) {
        rect.left = Math.round(rectF.left);
        rect.top = Math.round(rectF.top);
        rect.right = Math.round(rectF.right);
        rect.bottom = Math.round(rectF.bottom);
    }

    /**
     * The MIME type named by the path's file extension, or null if it is unknown.
     */
    public static String getMimeType(String path) {
        return URLConnection.guessContentTypeFromName(path);
    }

    /**
     * 32 random hex digits.
     */
    public static String getRandomString() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * The app's versionCode, or 0 if the package can't be read.
     */
    public static int getVersionCode() {
        Context context = Baby360Application.getAppContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
