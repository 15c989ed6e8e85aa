package us.renbenix.uilext.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.io.IOException;

import us.renbenix.uilext.CenterCropDecoder;

/**
 * Bitmap helpers around the image loader: centre cropping, cache lookups and drawing views into
 * bitmaps.
 */
public final class PhotoUtil {
    /**
     * The largest bitmap side that every device's hardware-accelerated canvas draws (the smallest
     * GL_MAX_TEXTURE_SIZE OpenGL ES 2 devices report).
     */
    private static final int MAX_SUPPORTED_BITMAP_SIZE = 2048;

    private PhotoUtil() {
    }

    /**
     * Options for loading a bundled "drawable://" resource with the same settings as options:
     * such an image is decoded as the image loader always does, never cropped or read as a
     * video.
     */
    public static DisplayImageOptions getResDisplayImageOptions(DisplayImageOptions options) {
        return new DisplayImageOptions.Builder()
                .cloneFrom(options)
                .extraForDownloader(new CenterCropDecoder.CenterCropDecoderOptions().setUseDefault(true))
                .build();
    }

    public static int getMaxSupportedBitmapSize() {
        return MAX_SUPPORTED_BITMAP_SIZE;
    }

    /**
     * Sets matrix to draw a bitmapWidth x bitmapHeight bitmap over a width x height area "centre
     * crop": scaled evenly until it covers the area, and centred, so the overflow on one axis is
     * cut equally from both sides. For example, 400x200 into 100x100 scales by 0.5 and shifts
     * left by 50.
     */
    public static void getCenterCropMatrix(Matrix matrix, int bitmapWidth, int bitmapHeight, int width, int height) {
        float scale = Math.max((float) width / bitmapWidth, (float) height / bitmapHeight);
        matrix.setScale(scale, scale);
        matrix.postTranslate((width - bitmapWidth * scale) / 2f, (height - bitmapHeight * scale) / 2f);
    }

    /**
     * A new width x height bitmap holding the centre crop of source (see getCenterCropMatrix).
     */
    public static Bitmap cropCenter(Bitmap source, int width, int height) {
        Bitmap.Config config = source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap result = Bitmap.createBitmap(width, height, config);
        Matrix matrix = new Matrix();
        getCenterCropMatrix(matrix, source.getWidth(), source.getHeight(), width, height);
        new Canvas(result).drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /**
     * The image file at path, centre cropped to width x height. It is decoded at the largest
     * power-of-two reduction that still covers that size. With considerExifParams the picture is
     * first turned upright by its EXIF orientation. Null when the file cannot be decoded.
     */
    public static Bitmap getCenterCropBitmap(String path, int width, int height, boolean considerExifParams) {
        int rotation = 0;
        if (considerExifParams) {
            try {
                int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    rotation = 90;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    rotation = 180;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    rotation = 270;
                }
            } catch (IOException e) {
                rotation = 0;
            }
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Sides as shown, after the EXIF turn.
        int shownWidth = rotation % 180 == 0 ? options.outWidth : options.outHeight;
        int shownHeight = rotation % 180 == 0 ? options.outHeight : options.outWidth;
        int sampleSize = 1;
        while (shownWidth / (sampleSize * 2) >= width && shownHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.setRotate(rotation);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            bitmap.recycle();
            bitmap = rotated;
        }
        Bitmap cropped = cropCenter(bitmap, width, height);
        bitmap.recycle();
        return cropped;
    }

    /**
     * Whether the image loader holds uri decoded for a width x height target in memory.
     */
    public static boolean hasMemoryCache(String uri, int width, int height) {
        String key = MemoryCacheUtils.generateKey(uri, new ImageSize(width, height));
        return ImageLoader.getInstance().getMemoryCache().get(key) != null;
    }

    /**
     * Whether the image loader's disk cache holds the file of uri.
     */
    public static boolean hasDiscCache(String uri) {
        File file = ImageLoader.getInstance().getDiskCache().get(uri);
        return file != null && file.exists();
    }

    /**
     * The view as it is drawn now, at its laid-out size; null when memory runs out.
     */
    public static Bitmap getViewBitmap(View view) {
        Bitmap bitmap = createBitmapOrNull(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        if (bitmap != null) {
            view.draw(new Canvas(bitmap));
        }
        return bitmap;
    }

    /**
     * A new bitmap, or null when memory runs out.
     */
    public static Bitmap createBitmapOrNull(int width, int height, Bitmap.Config config) {
        try {
            return Bitmap.createBitmap(width, height, config);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
