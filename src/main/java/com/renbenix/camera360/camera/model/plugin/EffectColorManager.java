/*
 * Picks display colors for effect types and derives a set of related colors from one base color.
 * getEffectTypeColor returns a fixed color per type name and hands unknown names backup colors in
 * rotation, advancing a static cursor shared by all callers. getEffectColors spreads hue,
 * saturation and value over a small window around the base color. It then reorders the result with
 * a fixed table, so the same inputs always yield the same order.
 */
package com.renbenix.camera360.camera.model.plugin;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EffectColorManager {
    public static final String C360_Enhance = "C360_Enhance";
    public static final String C360_Skin = "C360_Skin";
    public static final String C360_LightColor = "C360_LightColor";
    public static final String C360_LOMO = "C360_LOMO";
    public static final String C360_HDR = "C360_HDR";
    public static final String C360_BW = "C360_BW";
    public static final String C360_Retro = "C360_Retro";
    public static final String C360_Funny = "C360_Funny";
    public static final String C360_Haze = "C360_Haze";
    public static final String C360_ShiftColor = "C360_ShiftColor";
    public static final String C360_Sketch = "C360_Sketch";
    public static final String C360_Loft = "C360_Loft";
    public static final String C360_FilmFlex = "C360_FilmFlex";
    public static final String C360_BigHead = "C360_BigHead";
    public static final String C360_Ghost = "C360_Ghost";
    public static final String C360_Dream = "C360_Dream";
    public static final String C360_Colorful = "C360_Colorful";
    public static final String C360_Old = "C360_Old";
    public static final String C360_Timer = "C360_Timer";
    public static final String C360_Las = "C360_Las";
    public static final String C360_WorldCup = "C360_WorldCup";
    public static final String C360_Night = "C360_Night";
    public static final String C360_V2 = "C360_V2";
    public static final String C360_TiltShift = "C360_TiltShift";
    public static final String C360_Cartoon = "C360_Cartoon";


    /**
     * Window bounds for getEffectColors: hue offsets run from -5 to +5 degrees, saturation and
     * value offsets from -0.1 to +0.1.
     */
    private static final float MAX_H = 5;
    private static final float MIN_H = -5;
    private static final float MAX_S = 0.1f;
    private static final float MIN_S = -0.1f;
    private static final float MAX_V = 0.1f;
    private static final float MIN_V = -0.1f;
    /**
     * Fixed table of 100 values that drives the reordering in getEffectColors; editing it changes
     * the color order for every caller.
     */
    private static final int[] STATIC_RANDOM_LIST = new int[]{95, 24, 92, 13,  3, 5,  50, 72,  8, 85,
            23, 37, 77,  7, 58, 63,  73, 59, 41, 48,
            94, 11, 57, 45, 76, 96,  17, 70, 93, 30,
            29, 90, 22, 88,  6, 39,  61, 14, 97, 18,
            79, 65, 82, 84, 36, 32,  42, 28, 55, 26,
            34,  2, 27, 98, 89, 31,   4,  1, 86, 47,
            62, 53, 78, 81,  9, 10,  40, 33, 44, 19,
            0,  46, 87, 68, 51, 64,  35, 54, 43, 66,
            49, 91, 80, 12, 38, 15,  52, 75, 60, 25,
            21, 74, 56, 83, 67, 71,  69, 99, 20, 16};

    /**
     * 获取滤镜类型的颜色
     *
     * @param type
     * @return
     */
    public static int getEffectTypeColor(String type) {
        // Types absent from sColorMap fall through to the backup list, including null and the
        // constants C360_WorldCup, C360_V2, C360_TiltShift and C360_Cartoon. The same unknown type
        // can therefore get a different color on each call.
        Integer color = sColorMap.get(type);
        if (color == null) {
            color = sBackupColorList.get(backupUseIndex);
            backupUseIndex++;
            // Wraps the cursor after the fifth backup color, so the sixth unknown lookup gets the
            // first color again.
            backupUseIndex = backupUseIndex >= sBackupColorList.size() ? 0 : backupUseIndex;
        }

        return color;
    }

    /**
     * 获取滤镜颜色
     *
     * @param color
     * @param effectCount
     * @return
     */
    public static int[] getEffectColors(int color, int effectCount) {

        // Converts the base color to HSV so each component can be offset separately.
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);

        float h = hsv[0];
        float s = hsv[1];
        float v = hsv[2];

        // An effectCount of 0 returns an empty array, and both loops are skipped; a negative count
        // makes this allocation throw.
        int[] effectColors = new int[effectCount];
        // Clamped to at least 1 so one color does not divide by zero; that single color gets the
        // minimum offsets (h-5, s-0.1, v-0.1).
        int steps = Math.max(effectCount - 1, 1);
        for (int i = 0; i < effectCount; i++) {
            // Offsets step evenly from minimum to maximum; with effectCount 3 (steps 2), hue
            // offsets are -5, 0, +5 and saturation offsets are -0.1, 0, +0.1.
            float tmpH = MIN_H + h + (MAX_H - MIN_H) * i / steps;
            float tmpS = MIN_S + s + (MAX_S - MIN_S) * i / steps;
            float tmpV = MIN_V + v + (MAX_V - MIN_V) * i / steps;

            float[] hsvTmp = new float[]{tmpH, tmpS, tmpV};
            int colorTmp = Color.HSVToColor(hsvTmp);

            effectColors[i] = colorTmp;
        }

        // 再打散顺序
        for (int i = 0; i < effectCount * 2; i++) {
            // Makes 2*effectCount swaps: index0 reads the table from its start, and index1 reads
            // it from the end, wrapping. At i=0 both read the first entry; at i=1 index1 reads the
            // last. Math.abs keeps index1 valid once i passes 100. Example with effectCount 3: i=0
            // maps 95 to slot 2 and swaps it with itself; i=1 maps 24 to slot 0 and 16 to slot 1,
            // swapping them.
            int index0 = i % STATIC_RANDOM_LIST.length;
            int index1 = Math.abs(STATIC_RANDOM_LIST.length - i) % STATIC_RANDOM_LIST.length;

            index0 = STATIC_RANDOM_LIST[index0] % effectCount;
            index1 = STATIC_RANDOM_LIST[index1] % effectCount;

            int colorTmp = effectColors[index0];
            effectColors[index0] = effectColors[index1];
            effectColors[index1] = colorTmp;
        }

        return effectColors;
    }


    /**
     * Rotation colors for effect types with no fixed entry, consumed in order via backupUseIndex.
     */
    private static List<Integer> sBackupColorList = new ArrayList<>();

    static {
        sBackupColorList.add(0xff2c52c1);
        sBackupColorList.add(0xff83baaa);
        sBackupColorList.add(0xffe8bb31);
        sBackupColorList.add(0xffc62925);
        sBackupColorList.add(0xff888888);

    }

    /**
     * Static cursor into sBackupColorList shared by all callers; it stays within 0..size-1.
     */
    private static int backupUseIndex = 0;

    /**
     * Fixed colors per effect type name; type names not listed here fall back to the backup
     * rotation.
     */
    private static Map<String, Integer> sColorMap = new HashMap<>();

    static {

        sColorMap.put(C360_Skin, 0xffeba5c6);
        sColorMap.put(C360_LightColor, 0xff87c9bc);
        sColorMap.put(C360_Enhance, 0xffc68d60);
        sColorMap.put(C360_LOMO, 0xffa1d078);
        sColorMap.put(C360_Retro, 0xff67b98e);
        sColorMap.put(C360_Haze, 0xff9388fa);
        sColorMap.put(C360_Funny, 0xff8380bd);
        sColorMap.put(C360_HDR, 0xff5d92ea);
        sColorMap.put(C360_Sketch, 0xffc1b4e4);
        sColorMap.put(C360_ShiftColor, 0xffe68652);
        sColorMap.put(C360_BW, 0xff666666);
        sColorMap.put(C360_Loft, 0xffa2d8f1);
        sColorMap.put(C360_FilmFlex, 0xffdf8e88);
        sColorMap.put(C360_Dream, 0xffe9b4e2);
        sColorMap.put(C360_Colorful, 0xfff262a6);
        sColorMap.put(C360_Old, 0xffc7ab90);
        sColorMap.put(C360_Ghost, 0xffc171c4);
        sColorMap.put(C360_BigHead, 0xff6b6995);
        sColorMap.put(C360_Timer, 0xffa5deb9);
        sColorMap.put(C360_Las, 0xffdab698);
        sColorMap.put(C360_Night, 0xff589fff);


    }

}
