package com.renbenix.lib.util;

/**
 * The definitions of some common math constants
 */
public final class MathConstants {
    /**
     * A circle round
     */
    public static final int DEGREE_ROUND = 360;
    /**
     * Quarter of a circle round
     */
    public static final int DEGREE_QUARTER_ROUND = 90;

    /**
     * The golden segment
     */
    public static final float RATIO_GOLDEN = 0.618f;

    /**
     * The half ratio
     */
    public static final float RATIO_HALF = 0.5f;

    /**
     * Ratio for modern style
     */
    public static final float RATIO_MODERN = 0.7071f;

}
