package com.renbenix.album.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Looper;
import android.text.TextPaint;
import android.util.DisplayMetrics;

import com.renbenix.album.views.GLRenderView;
import com.renbenix.lib.util.Util;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Helpers of the album and gallery screens: pixel sizes, text paints, the GL eye matrix, colours,
 * thread checks, dates and files.
 */
public final class PGAlbumUtils {

    private PGAlbumUtils() {
    }

    public static int dpToPixel(int dp) {
        return Util.dpToPixel(dp);
    }

    public static int dpToPixel(Context context, int dp) {
        return Math.round(getDisplayMetrics(context).density * dp);
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static TextPaint getTextPaint(float textSize, int color, boolean isBold) {
        TextPaint paint = new TextPaint();
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        paint.setColor(color);
        if (isBold) {
            paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        return paint;
    }

    /**
     * A perspective matrix (column-major, as GLESCanvas.multiplyMatrix takes it) for an eye at
     * (x, y) and the distance -z in front of the screen: the plane z = 0 maps to itself, points
     * behind it shrink towards (x, y).
     *
     * <pre>
     * -z  0  x  0
     *  0 -z  y  0
     *  0  0  1  0
     *  0  0  1 -z
     * </pre>
     */
    public static void setViewPointMatrix(float[] matrix, float x, float y, float z) {
        Arrays.fill(matrix, 0, 16, 0);
        matrix[0] = matrix[5] = matrix[15] = -z;
        matrix[8] = x;
        matrix[9] = y;
        matrix[10] = matrix[11] = 1;
    }

    public static float[] intColorToFloatARGBArray(int color) {
        return Utils.intColorToFloatARGBArray(color);
    }

    /**
     * Database and file work must not run in the render pass of the GL views; the main thread
     * renders them here, and its own calls outside the pass are fine.
     */
    public static void assertNotInRenderThread() {
        if (Looper.myLooper() == Looper.getMainLooper() && GLRenderView.isInRenderPass()) {
            throw new AssertionError("should not do this in render thread");
        }
    }

    /**
     * A server date ("2014-03-05", "2014/3/5" or "20140305") as the number 20140305, the form the
     * album tables store and sort by. Null, empty or unreadable dates give 0.
     */
    public static long changeToTimeStamp(String date) {
        if (date == null) return 0;
        String[] parts = date.trim().split("[^0-9]+");
        try {
            if (parts.length >= 3) {
                return Long.parseLong(parts[0]) * 10000 + Long.parseLong(parts[1]) * 100
                        + Long.parseLong(parts[2]);
            }
            String digits = date.replaceAll("[^0-9]", "");
            return digits.length() == 0 ? 0 : Long.parseLong(digits);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Deletes the file, or the directory with everything in it. Returns whether it is gone.
     */
    public static boolean deleteDir(File dir) {
        if (dir == null) return false;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        return dir.delete() || !dir.exists();
    }

    /**
     * Midnight at the start of today, in milliseconds.
     */
    public static long getThisDayMorningTime() {
        return getMorning(Calendar.getInstance()).getTimeInMillis();
    }

    /**
     * Midnight at the start of this week (its first day in the current locale), in milliseconds.
     */
    public static long getTimesWeekmorning() {
        Calendar cal = getMorning(Calendar.getInstance());
        cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
        return cal.getTimeInMillis();
    }

    /**
     * Midnight at the start of the first day of this month, in milliseconds.
     */
    public static long getTimesMonthmorning() {
        Calendar cal = getMorning(Calendar.getInstance());
        cal.set(Calendar.DAY_OF_MONTH, 1);
        return cal.getTimeInMillis();
    }

    private static Calendar getMorning(Calendar cal) {
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }
}
