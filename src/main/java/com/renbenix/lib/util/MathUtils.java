package com.renbenix.lib.util;

import com.renbenix.camera360.lib.camera.lib.parameters.SizeInfo;
import com.renbenix.lib.log.GLogger;

/**
 * Math functions are in this class
 */
public class MathUtils {
    private static final String TAG = MathUtils.class.getSimpleName();

    /**
     * Scale the src size to fit the bound size. Only one of the dimensions equals with bound.
     * <p> otherwise, the return size maybe contains some blank area, for example:
     * Preferred src size: 640 * 480
     * Bound: 320 * 320
     * Result size: 320 * 240, the other part will keep invisible.
     *
     * @param src   src size
     * @param bound bound size
     * @return The scaled size
     */
    public static SizeInfo scaleSizeToBound(SizeInfo src, SizeInfo bound) {

        GLogger.i(TAG, "srcSize:" + src.getWidth() + "/" + src.getHeight() + ", boundSize:" + bound.getWidth()
                + "/" + bound.getHeight());

        // A zero src width or height gives an infinite scale rather than an exception, since this
        // is float division.
        float widthScale = bound.getWidth() / (float) src.getWidth();
        float heightScale = bound.getHeight() / (float) src.getHeight();

        GLogger.i(TAG, "Compute scale:" + widthScale + "/" + heightScale);

        int showWidth;
        int showHeight;
        // The smaller scale lets both sides fit: 640x480 into 320x320 gives 0.5 and 0.667, so
        // 320x240. Equal scales take the else branch with the same result.
        if (widthScale < heightScale) {
            showWidth = bound.getWidth();
            // The int cast truncates, so the derived side can be one pixel short.
            showHeight = (int) (src.getHeight() * widthScale);

            GLogger.i(TAG, "Compute size according to width:" + showWidth + "/" + showHeight);
        } else {
            showHeight = bound.getHeight();
            showWidth = (int) (src.getWidth() * heightScale);

            GLogger.i(TAG, "Compute size according to height:" + showWidth + "/" + showHeight);
        }

        return new SizeInfo(showWidth, showHeight);
    }

    /**
     * Scale the src size to fill the bound size. Only one of the dimensions equals with bound.
     * <p> Maybe, it will be bigger than bounds, for example:
     * Preferred src size: 640 * 480
     * Bound: 320 * 320
     * Result size: 426 * 320, the part outside the bound will keep invisible.
     *
     * @param src   src size
     * @param bound bound size
     * @return The scaled size
     */
    public static SizeInfo scaleSizeByCenterCrop(SizeInfo src, SizeInfo bound) {

        GLogger.i(TAG, "srcSize:" + src.getWidth() + "/" + src.getHeight() + ", boundSize:" + bound.getWidth()
                + "/" + bound.getHeight());

        float widthScale = bound.getWidth() / (float) src.getWidth();
        float heightScale = bound.getHeight() / (float) src.getHeight();

        GLogger.i(TAG, "Compute scale:" + widthScale + "/" + heightScale);

        int showWidth;
        int showHeight;
        // The larger scale covers the bound: 640x480 into 320x320 uses 0.667, and 640 * 0.667
        // truncates to 426, giving 426x320.
        if (widthScale > heightScale) {
            showWidth = bound.getWidth();
            showHeight = (int) (src.getHeight() * widthScale);

            GLogger.i(TAG, "Compute size according to width:" + showWidth + "/" + showHeight);
        } else {
            showHeight = bound.getHeight();
            showWidth = (int) (src.getWidth() * heightScale);

            GLogger.i(TAG, "Compute size according to height:" + showWidth + "/" + showHeight);
        }

        return new SizeInfo(showWidth, showHeight);
    }
}
