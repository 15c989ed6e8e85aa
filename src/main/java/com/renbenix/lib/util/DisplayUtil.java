/*
 * Static pixel conversions that scale by a DisplayMetrics density, plus reads of the screen size;
 * the dpToPx overloads without Resources delegate to the Resources form.
 */
package com.renbenix.lib.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * Converts dp and sp to pixels and reads the screen size. The forms without a Context or
 * Resources use the system's display metrics.
 */
public final class DisplayUtil {

    private DisplayUtil() {
    }

    public static int dpToPx(float dp) {
        return dpToPx(Resources.getSystem(), dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dpToPx(context.getResources(), dp);
    }

    public static int dpToPx(Resources resources, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive values: 10 dp at
        // density 2.75 gives 27.5 + 0.5, so 28 px.
        return (int) (dp * resources.getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(Resources resources, float px) {
        return (int) (px / resources.getDisplayMetrics().density + 0.5f);
    }

    public static int spToPx(Resources resources, float sp) {
        // scaledDensity also carries the user's font size setting, so sp values grow with it while
        // dp values do not.
        return (int) (sp * resources.getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
