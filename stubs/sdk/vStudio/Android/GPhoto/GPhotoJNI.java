// Stand-in for GPhotoJNI, the Java face of the native photo library vStudio.Android.GPhoto, whose
// .so no registry serves. It does the plain image work the callers need in Java on
// android.graphics: splicing pictures into one JPEG, scaling a JPEG file, writing an effect
// picture (rotation, the mirror effect and the date stamp; other effect commands are a renderer
// this stand-in does not have, so the picture keeps its colours) and making previews. There are
// no scene templates, so no scene image is made.
package vStudio.Android.GPhoto;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.util.Log;
import android.util.SparseArray;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class GPhotoJNI {

    private static final String TAG = "GPhotoJNI";

    private static final String EFFECT_PREFIX = "effect=";
    private static final String MIRROR = "mirror";

    /** JPEG quality of the files written, until set otherwise. */
    private int mQuality = 90;

    /** Pictures to splice, by slot: JPEG bytes and their rotation in degrees. */
    private final SparseArray<byte[]> mGridImages = new SparseArray<byte[]>();
    private final SparseArray<Integer> mGridRotations = new SparseArray<Integer>();

    /** Drawn into the bottom right corner of effect pictures; null for none. */
    private Bitmap mDateBitmap;

    /** The picture being previewed, between beginProcessPreview and EndProcessPrevImage. */
    private Bitmap mPreview;

    /**
     * Sets the splice parameters; only the JPEG quality (first) is used here.
     */
    public void SetParams(int quality, boolean param1, boolean param2, int param3, int param4) {
        mQuality = quality;
    }

    /**
     * Puts a JPEG (its first length bytes) into a slot of the splice, turned by rotation degrees.
     */
    public void setGridImage(int index, byte[] data, int length, int rotation) {
        byte[] copy = new byte[length];
        System.arraycopy(data, 0, copy, 0, length);
        mGridImages.put(index, copy);
        mGridRotations.put(index, rotation);
    }

    /**
     * Writes the pictures of slots 0 to count-1 as one JPEG to path: stacked top to bottom, each
     * scaled to width, with margin pixels of white between them. Empty slots add nothing. False
     * when no picture could be read or the file could not be written.
     */
    public boolean makeSpliceImage(int count, int width, String path, int margin) {
        Bitmap[] parts = new Bitmap[count];
        int height = 0;
        for (int i = 0; i < count; i++) {
            byte[] data = mGridImages.get(i);
            if (data == null) {
                continue;
            }
            Bitmap bitmap = rotate(BitmapFactory.decodeByteArray(data, 0, data.length),
                    mGridRotations.get(i, 0));
            if (bitmap == null || bitmap.getWidth() <= 0) {
                Log.w(TAG, "splice: can't read the picture of slot " + i);
                continue;
            }
            int partHeight = Math.max(1, Math.round(bitmap.getHeight() * (float) width / bitmap.getWidth()));
            parts[i] = Bitmap.createScaledBitmap(bitmap, width, partHeight, true);
            if (parts[i] != bitmap) {
                bitmap.recycle();
            }
            height += (height > 0 ? margin : 0) + partHeight;
        }
        if (height <= 0) {
            return false;
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        int top = 0;
        for (Bitmap part : parts) {
            if (part == null) {
                continue;
            }
            canvas.drawBitmap(part, 0, top, null);
            top += part.getHeight() + margin;
            part.recycle();
        }
        boolean written = writeJpeg(result, path, mQuality);
        result.recycle();
        if (written) {
            // The spliced picture is upright; its EXIF says so, as callers read the orientation.
            try {
                ExifInterface exif = new ExifInterface(path);
                exif.setAttribute(ExifInterface.TAG_ORIENTATION,
                        String.valueOf(ExifInterface.ORIENTATION_NORMAL));
                exif.saveAttributes();
            } catch (IOException e) {
                Log.w(TAG, "can't write the EXIF of " + path, e);
            }
        }
        return written;
    }

    /**
     * Writes the JPEG file src to dst, turned by rotation degrees and scaled down so that its
     * longer side is at most maxSize, at the given JPEG quality. False when src can't be read or
     * dst can't be written.
     */
    public boolean ScaleImageFile(String src, String dst, int rotation, int maxSize, int mode, int quality) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return false;
        }
        int longSide = Math.max(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (maxSize > 0 && longSide / (options.inSampleSize * 2) >= maxSize) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(src, options);
        if (bitmap == null) {
            return false;
        }
        int bitmapLongSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (maxSize > 0 && bitmapLongSide > maxSize) {
            float scale = (float) maxSize / bitmapLongSide;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                    Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        bitmap = rotate(bitmap, rotation);
        boolean written = writeJpeg(bitmap, dst, quality);
        bitmap.recycle();
        return written;
    }

    /**
     * Sets the date stamp drawn into effect pictures; null for none.
     */
    public void SetDateBitmap(Bitmap bitmap, int mode) {
        mDateBitmap = bitmap;
    }

    /**
     * Writes full-size photos at the best JPEG quality.
     */
    public void setPhotoPanoQuality() {
        mQuality = 100;
    }

    /**
     * Writes the JPEG file src to dst with the effect command applied, turned by rotation degrees,
     * with the date stamp, if any, in the bottom right corner. False when src can't be read or dst
     * can't be written.
     */
    public boolean MakeEffectImageEX(String src, String dst, String effect, String extra, int mode, int rotation) {
        Bitmap bitmap = BitmapFactory.decodeFile(src);
        if (bitmap == null) {
            Log.w(TAG, "MakeEffectImageEX: can't read " + src);
            return false;
        }
        bitmap = rotate(applyMirror(bitmap, effect, false), rotation);
        if (mDateBitmap != null && !mDateBitmap.isRecycled()) {
            if (!bitmap.isMutable()) {
                Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                bitmap.recycle();
                bitmap = copy;
            }
            int margin = mDateBitmap.getHeight() / 2;
            new Canvas(bitmap).drawBitmap(mDateBitmap,
                    bitmap.getWidth() - mDateBitmap.getWidth() - margin,
                    bitmap.getHeight() - mDateBitmap.getHeight() - margin, null);
        }
        boolean written = writeJpeg(bitmap, dst, mQuality);
        bitmap.recycle();
        return written;
    }

    /**
     * Starts a preview of a JPEG: scaled to width x height, then turned by rotation degrees. The
     * preview's size is then given by getPreviewWidth/getPreviewHeight.
     */
    public void beginProcessPreview(byte[] data, int length, int rotation, int width, int height,
                                    int left, int top, float animValue) {
        EndProcessPrevImage();
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, length);
        if (bitmap == null || width <= 0 || height <= 0) {
            return;
        }
        mPreview = rotate(scale(bitmap, width, height), rotation);
    }

    /**
     * Starts a preview of a JPEG file: scaled to the given width with its aspect kept, then turned
     * by rotation degrees.
     */
    public void beginProcessPreview(String path, int rotation, int width, int quality) {
        EndProcessPrevImage();
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null || width <= 0) {
            return;
        }
        int height = Math.max(1, Math.round(bitmap.getHeight() * (float) width / bitmap.getWidth()));
        mPreview = rotate(scale(bitmap, width, height), rotation);
    }

    /** Width of the current preview; 0 when there is none. */
    public int getPreviewWidth() {
        return mPreview == null ? 0 : mPreview.getWidth();
    }

    /** Height of the current preview; 0 when there is none. */
    public int getPreviewHeight() {
        return mPreview == null ? 0 : mPreview.getHeight();
    }

    /**
     * Draws the preview, with the effect command applied, into target; flipV 1 turns it upside
     * down.
     */
    public void ProcessPrevImageEX(Bitmap target, String effect, int flipV) {
        if (mPreview == null) {
            return;
        }
        Bitmap effected = applyMirror(mPreview, effect, flipV == 1);
        drawInto(effected, target);
        if (effected != mPreview) {
            effected.recycle();
        }
    }

    /**
     * Draws the preview without effect into target.
     */
    public void GetOrgPrevImageEX(Bitmap target) {
        if (mPreview != null) {
            drawInto(mPreview, target);
        }
    }

    /** Ends the current preview. */
    public void EndProcessPrevImage() {
        if (mPreview != null) {
            mPreview.recycle();
            mPreview = null;
        }
    }

    /** No scene template is loaded: 0. */
    public int GetSceneTemplateWidth() {
        return 0;
    }

    /** No scene template is loaded: 0. */
    public int GetSceneTemplateHeight() {
        return 0;
    }

    /**
     * The picture set into the scene template, as width x height ARGB pixels; null, since no
     * scene template is loaded.
     */
    public int[] MakeSceneImage(byte[] data, int length, int width, int height, String sceneParam, String extra) {
        Log.w(TAG, "MakeSceneImage: no scene template");
        return null;
    }

    /**
     * The bitmap mirrored as the command's "mirror,v,h" says (v 1: top to bottom, h 1: left to
     * right), and turned upside down too when flipV. Returns the bitmap itself when nothing
     * changes, else a new one (the given bitmap is left as it is).
     */
    private static Bitmap applyMirror(Bitmap bitmap, String effect, boolean flipV) {
        boolean vertical = flipV;
        boolean horizontal = false;
        if (effect != null) {
            for (String command : effect.split(";")) {
                String c = command.trim();
                if (c.startsWith(EFFECT_PREFIX)) {
                    c = c.substring(EFFECT_PREFIX.length());
                }
                String[] parts = c.split(",");
                if (parts.length == 3 && MIRROR.equals(parts[0].trim())) {
                    vertical ^= "1".equals(parts[1].trim());
                    horizontal ^= "1".equals(parts[2].trim());
                }
            }
        }
        if (!vertical && !horizontal) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.setScale(horizontal ? -1 : 1, vertical ? -1 : 1);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** The bitmap turned by degrees (a multiple of 90); the old one is recycled if replaced. */
    private static Bitmap rotate(Bitmap bitmap, int degrees) {
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /** The bitmap at width x height; the old one is recycled if replaced. */
    private static Bitmap scale(Bitmap bitmap, int width, int height) {
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    private static void drawInto(Bitmap source, Bitmap target) {
        if (target == null || !target.isMutable()) {
            return;
        }
        new Canvas(target).drawBitmap(source, null,
                new Rect(0, 0, target.getWidth(), target.getHeight()), new Paint(Paint.FILTER_BITMAP_FLAG));
    }

    private static boolean writeJpeg(Bitmap bitmap, String path, int quality) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(new File(path));
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            Log.w(TAG, "can't write " + path, e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.w(TAG, "can't close " + path, e);
                }
            }
        }
    }
}
