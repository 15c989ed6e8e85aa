package us.renbenix.baby360.album.utils;

import android.content.Context;
import android.content.res.Configuration;

public class CommonUtils {

    /**
     * True on a large or extra-large screen (a tablet), whose apps are the pad variants.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
