package com.renbenix.album.common;

import android.os.Build;

/**
 * Platform checks of the album code, read once when the class loads.
 */
public class ApiHelper {

    /**
     * Honeycomb (API 11) and later: BitmapFactory.Options.inBitmap, so decodes can reuse pooled
     * bitmaps.
     */
    public static final boolean AT_LEAST_11 = Build.VERSION.SDK_INT >= 11;

    /**
     * View.SYSTEM_UI_FLAG_LAYOUT_STABLE and the other layout flags came with Jelly Bean (API 16).
     */
    public static final boolean HAS_VIEW_SYSTEM_UI_FLAG_LAYOUT_STABLE = Build.VERSION.SDK_INT >= 16;
}
