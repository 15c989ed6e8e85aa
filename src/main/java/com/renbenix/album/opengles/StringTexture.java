package com.renbenix.album.opengles;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint.FontMetricsInt;
import android.text.TextPaint;

import com.renbenix.album.utils.PGAlbumUtils;

import java.util.ArrayList;

/**
 * One line of text drawn with a TextPaint into a bitmap just large enough for it: as wide as the
 * measured text and as high as the font's top-to-bottom extent (at least 1 x 1).
 */
public class StringTexture extends BitmapTexture {

    private StringTexture(Bitmap bitmap) {
        super(bitmap);
    }

    public static StringTexture newInstance(String text, TextPaint paint) {
        if (text == null) text = "";
        FontMetricsInt metrics = paint.getFontMetricsInt();
        int width = (int) Math.ceil(paint.measureText(text));
        int height = metrics.bottom - metrics.top;
        if (width <= 0) width = 1;
        if (height <= 0) height = 1;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(0, -metrics.top);
        canvas.drawText(text, 0, 0, paint);
        return new StringTexture(bitmap);
    }

    /**
     * The text in the default paint: the size and colour given, bold or not, with a soft dark
     * shadow so that it reads on photos.
     */
    public static StringTexture newInstance(String text, float textSize, int color, boolean isBold) {
        TextPaint paint = PGAlbumUtils.getTextPaint(textSize, color, isBold);
        paint.setShadowLayer(2f, 0f, 0f, Color.BLACK);
        return newInstance(text, paint);
    }

    public static TextPaint getPaintNoShadow(float textSize, int color) {
        return PGAlbumUtils.getTextPaint(textSize, color, false);
    }

    /**
     * Pieces of text, each with its own size and colour, in the order added.
     */
    public static class StringArray {

        private final ArrayList<Piece> mPieces = new ArrayList<Piece>();

        private static class Piece {
            final String text;
            final float textSize;
            final int color;

            Piece(String text, float textSize, int color) {
                this.text = text;
                this.textSize = textSize;
                this.color = color;
            }
        }

        public void add(String text, float textSize, int color) {
            mPieces.add(new Piece(text, textSize, color));
        }
    }
}
