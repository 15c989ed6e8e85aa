/*
 * Static helpers switch a view between VISIBLE and GONE, and GONE also removes it from layout.
 */
package us.renbenix.baby360.album.utils;

import android.view.View;

public class ViewUtils {

    /**
     * 显示View
     */
    public static void showView(View view){
        view.setVisibility(View.VISIBLE);
    }
    /**
     * 隐藏View
     */
    public static void clearView(View view){
        view.setVisibility(View.GONE);
    }
}
