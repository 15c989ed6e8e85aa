/*
 * Computes the largest centered square inside a width-by-height area, returned as a ClipInfo
 * holding its top-left offset and side length.
 */
package com.renbenix.lib.util;

/**
 * The useful utilities targeting integer, currently includes:
 *  1) Getting the specified part of photo
 */
public class MathUitls {
    public static class ClipInfo {
        public int x;
        public int y;

        public int size;

        public void set(int _x, int _y, int _size) {
            size = _size;
            x = _x;
            y = _y;
        }
    }

    public static ClipInfo getCenterClipInfo(int width, int height) {
        ClipInfo clipCenter = new ClipInfo();
        // Half the side difference, e.g. 640x480 gives clip 80, so the square is x=80, y=0,
        // size=480; equal sides take the else branch with clip 0.
        int clip = Math.abs(height - width) >> 1;

        if (width < height) {
            clipCenter.set(0, clip, width);
        } else {
            clipCenter.set(clip, 0, height);
        }

        return clipCenter;
    }
}
