package com.renbenix.lib.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.view.View;

import com.renbenix.camera360.lib.camera.lib.parameters.SizeInfo;
import com.renbenix.lib.util.DisplayUtil;

import java.io.IOException;

/**
 * Scales, rotates and draws bitmaps for previews, thumbnails, shares and watermarks.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * The bitmap scaled to width x height; a height of 0 or less keeps the aspect ratio.
     */
    public static Bitmap scaleBitmap(Bitmap src, int width, int height) {
        if (height <= 0) {
            height = Math.max(1, Math.round((float) src.getHeight() * width / src.getWidth()));
        }
        return Bitmap.createScaledBitmap(src, width, height, true);
    }

    /**
     * Draws the view into a new bitmap. A view that has not been laid out yet is first laid out
     * at the screen's width and its own height.
     */
    public static Bitmap createBitmap(View view) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            int width = DisplayUtil.getScreenWidth(view.getContext());
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Loads the picture file with its longer side at most maxLength, turned upright by its EXIF
     * orientation when adjustOrientation is set.
     *
     * @return null if the file can't be decoded
     */
    public static Bitmap scalePicture(String path, int maxLength, boolean adjustOrientation) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = sampleSizeFor(Math.max(options.outWidth, options.outHeight), maxLength);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        bitmap = scaleDown(bitmap, maxLength);
        if (adjustOrientation) {
            bitmap = rotateBitmap(bitmap, getExifRotation(path));
        }
        return bitmap;
    }

    /**
     * The clockwise rotation in degrees that the file's EXIF orientation asks for; 0 when it has
     * none or can't be read.
     */
    private static int getExifRotation(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * Decodes the JPEG with its longer side at most length, then rotates it by rotation degrees.
     *
     * @return null if the bytes can't be decoded
     */
    public static Bitmap scalePreviewJpegData(byte[] jpeg, int length, int rotation) {
        if (jpeg == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = sampleSizeFor(Math.max(options.outWidth, options.outHeight), length);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        if (bitmap == null) {
            return null;
        }
        return rotateBitmap(scaleDown(bitmap, length), rotation);
    }

    /**
     * A square thumbnail of size x size cut from the middle of the bitmap, rotated by rotation
     * degrees.
     */
    public static Bitmap makeThumbnail(Bitmap src, int size, int rotation) {
        return rotateBitmap(ThumbnailUtils.extractThumbnail(src, size, size), rotation);
    }

    /**
     * The text drawn in white with a dark shadow on a transparent bitmap that just holds it.
     */
    public static Bitmap makeTextBitmap(String text, float textSize) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(textSize);
        float shadow = Math.max(1f, textSize / 10f);
        paint.setShadowLayer(shadow, shadow / 2f, shadow / 2f, Color.argb(160, 0, 0, 0));
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int width = (int) Math.ceil(paint.measureText(text) + shadow * 2);
        int height = (int) Math.ceil(metrics.descent - metrics.ascent + shadow * 2);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(text, shadow, shadow - metrics.ascent, paint);
        return bitmap;
    }

    /**
     * The image's size as stored, without decoding its pixels.
     *
     * @return null if the bytes are no image
     */
    public static SizeInfo getPictureSize(byte[] data) {
        if (data == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        return new SizeInfo(options.outWidth, options.outHeight);
    }

    /**
     * The bitmap turned clockwise by degree. A multiple of 360 returns the same instance.
     */
    public static Bitmap rotateBitmap(Bitmap src, int degree) {
        if (src == null || degree % 360 == 0) {
            return src;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(degree);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    /**
     * The largest power of two that still leaves the longer side at least maxLength.
     */
    private static int sampleSizeFor(int longer, int maxLength) {
        int sampleSize = 1;
        while (longer / (sampleSize * 2) >= maxLength) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /**
     * The bitmap scaled so its longer side is maxLength, or the same one if it is not longer.
     */
    private static Bitmap scaleDown(Bitmap bitmap, int maxLength) {
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer <= maxLength) {
            return bitmap;
        }
        float scale = (float) maxLength / longer;
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }
}
