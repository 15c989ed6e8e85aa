/*
 * Blurs a bitmap with a separable Gaussian filter. doBlur picks the bitmap to write, builds 2 *
 * radius + 1 normalised weights, then calls blurPass twice: horizontally from the pixel array into
 * a scratch array, then vertically back. The order matters because the second pass must read the
 * first pass's output and leave the result in the array that setPixels reads.
 */
package com.renbenix.share.util;

import android.graphics.Bitmap;

/**
 * Blurs the share preview for the screen background (WebSiteShareMainActivity).
 */
public class GaussianBlurUtil {

    /**
     * Separable Gaussian blur (sigma = radius / 2) over the ARGB pixels.
     *
     * @param canReuseInBitmap true to write into the given bitmap when it is mutable, false to
     *                         blur a copy
     */
    public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        // setPixels needs a mutable bitmap, so the given one is reused only when it is mutable;
        // otherwise a mutable ARGB_8888 copy is blurred.
        Bitmap bitmap;
        if (canReuseInBitmap && sentBitmap.isMutable()) {
            bitmap = sentBitmap;
        } else {
            bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        if (radius < 1 || bitmap == null) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);

        // With radius 4, sigma is 2, and the nine raw weights run from exp(-2) ≈ 0.135 at the ends
        // to 1 at the centre.
        float sigma = radius / 2f;
        float[] kernel = new float[radius * 2 + 1];
        float sum = 0;
        for (int i = -radius; i <= radius; i++) {
            kernel[i + radius] = (float) Math.exp(-(i * i) / (2 * sigma * sigma));
            sum += kernel[i + radius];
        }
        // Dividing by the sum makes the weights add up to 1, so a flat area keeps its colour and
        // alpha.
        for (int i = 0; i < kernel.length; i++) {
            kernel[i] /= sum;
        }

        int[] tmp = new int[w * h];
        blurPass(pix, tmp, w, h, kernel, radius, true);
        blurPass(tmp, pix, w, h, kernel, radius, false);

        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    private static void blurPass(int[] in, int[] out, int w, int h, float[] kernel, int radius,
                                 boolean horizontal) {
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float a = 0, r = 0, g = 0, b = 0;
                for (int k = -radius; k <= radius; k++) {
                    // Taps past an edge are clamped to the edge pixel, so at x = 0 with radius 2
                    // the first pixel is read three times.
                    int sx = horizontal ? Math.min(w - 1, Math.max(0, x + k)) : x;
                    int sy = horizontal ? y : Math.min(h - 1, Math.max(0, y + k));
                    int c = in[sy * w + sx];
                    float f = kernel[k + radius];
                    a += ((c >>> 24) & 0xff) * f;
                    r += ((c >> 16) & 0xff) * f;
                    g += ((c >> 8) & 0xff) * f;
                    b += (c & 0xff) * f;
                }
                out[y * w + x] = (Math.round(a) << 24) | (Math.round(r) << 16)
                        | (Math.round(g) << 8) | Math.round(b);
            }
        }
    }
}
