// Stand-in for PGRendererMethod of the GPU image SDK us.renbenix.androidsdk, which no registry
// serves. In the vendor SDK a method is a batch of GL work run on a render thread: images are put
// into numbered slots, an effect chain ("Effect=Name;k=v|Effect=...") is set, make() renders it and
// the result goes to the screen, a buffer or a JPEG file. This stand-in holds what it is given and
// does the plain image work on android.graphics: slots hold decoded bitmaps (camera NV21 frames are
// kept as they come and converted only when a result is read), adjustImage crops, mirrors and
// rotates, and make() passes the slot-0 image through unchanged: no effect of the chain is rendered
// (that needs the vendor engine), except a "Effect=DrawBottomObject" step (the time watermark),
// for which the image in slot 4 is drawn into the bottom right corner of the result.
// getMakedImage2Screen draws nothing; it keeps where it was asked to draw.
package us.renbenix.androidsdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class PGRendererMethod {

    public enum EM_MAKE_TYPE {
        RENDER_NORMAL, RENDER_SCENE
    }

    /** One image slot: a decoded bitmap, or a camera frame kept with the adjustments to apply. */
    private static final class Slot {
        Bitmap bitmap;
        byte[] nv21;
        int width;
        int height;
        final List<Adjust> adjusts = new ArrayList<Adjust>();
    }

    private static final class Adjust {
        final int rotation;
        final PGRect crop;
        final boolean mirror;

        Adjust(int rotation, PGRect crop, boolean mirror) {
            this.rotation = rotation;
            this.crop = crop;
            this.mirror = mirror;
        }
    }

    private final Map<Integer, Slot> slots = new HashMap<Integer, Slot>();
    private EM_MAKE_TYPE makeType = EM_MAKE_TYPE.RENDER_NORMAL;
    private String effect = null;
    private Slot made = null;
    private String templatePath = null;
    private String templateParam = null;
    private int templateWidth = 0;
    private int templateHeight = 0;
    private final Rect screenRect = new Rect();
    private int screenMirror = 0;
    private int toldWidth = -1;
    private int toldHeight = -1;

    /** The work of one render pass; run by PGGLSurfaceView on its render thread or by PGImageSDK. */
    public abstract void rendererAction();

    /** Told the size of the surface the method draws on, before it first runs and on each change. */
    protected void setScreenSize(boolean flip, int width, int height) {
    }

    /** Called by PGGLSurfaceView before each run; passes the size on only when it changed. */
    void tellScreenSize(int width, int height) {
        if (width != toldWidth || height != toldHeight) {
            toldWidth = width;
            toldHeight = height;
            setScreenSize(false, width, height);
        }
    }

    /** Asks for the screen to be cleared before drawing; PGGLSurfaceView clears every frame. */
    public void setCleanColor() {
    }

    public void renderType(EM_MAKE_TYPE type) {
        makeType = type;
    }

    /** Drops every image, the effect, the result and the template. */
    public void resetRenderMethod() {
        slots.clear();
        effect = null;
        made = null;
        templatePath = null;
        templateParam = null;
        templateWidth = 0;
        templateHeight = 0;
    }

    /** Puts a camera frame (NV21, width x height) into a slot; the array is kept, not copied. */
    public void setImageFromYUV420SP(int index, byte[] data, int width, int height) {
        Slot slot = new Slot();
        slot.nv21 = data;
        slot.width = width;
        slot.height = height;
        slots.put(index, slot);
    }

    public boolean setImageFromJPEG(int index, byte[] data) {
        return setImageFromJPEG(index, data, -1);
    }

    /** Decodes the JPEG so that its longer side is at most maxLength (-1 or less: full size). */
    public boolean setImageFromJPEG(int index, byte[] data, int maxLength) {
        if (data == null) {
            return false;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = sampleSize(bounds, maxLength);
        return putBitmap(index, BitmapFactory.decodeByteArray(data, 0, data.length, opts), maxLength);
    }

    public boolean setImageFromPath(int index, String path) {
        return setImageFromPath(index, path, -1);
    }

    /** Decodes the file so that its longer side is at most maxLength (-1 or less: full size). */
    public boolean setImageFromPath(int index, String path, int maxLength) {
        if (path == null) {
            return false;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = sampleSize(bounds, maxLength);
        return putBitmap(index, BitmapFactory.decodeFile(path, opts), maxLength);
    }

    /** Loads a PNG with its alpha channel (textures and overlays). */
    public boolean setSupportImageFromPNGPath(int index, String path) {
        return setImageFromPath(index, path, -1);
    }

    public void setImageFromARGB(int index, int[] colors, int width, int height) {
        putBitmap(index, Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888), -1);
    }

    public void clearImage(int index) {
        slots.remove(index);
    }

    /**
     * Changes the image in a slot: crops it to the normalized rect (null: whole image), mirrors it
     * left-right when mirror is set, then turns it by rotation degrees clockwise (swap says the
     * sides change, which the rotation already does). The last three arguments are vendor flags the
     * stand-in does not know; it ignores them.
     */
    public void adjustImage(int index, boolean swap, int rotation, PGRect crop, boolean mirror,
                            boolean vendorFlag1, int vendorValue, boolean vendorFlag2) {
        Slot slot = slots.get(index);
        if (slot != null) {
            slot.adjusts.add(new Adjust(rotation, crop, mirror));
        }
    }

    /** Keeps the effect chain; true when one is given. */
    public boolean setEffect(String effect) {
        this.effect = effect;
        return effect != null && effect.length() > 0;
    }

    /** Makes the result from slot 0: the image passes through as it is (see the file comment). */
    public boolean make() {
        made = slots.get(0);
        return made != null && effect != null;
    }

    /** Where the result would be drawn on the GL surface; the stand-in keeps it and draws nothing. */
    public void getMakedImage2Screen(int mirror, int x, int y, int width, int height) {
        screenMirror = mirror;
        screenRect.set(x, y, x + width, y + height);
    }

    public PGColorBuffer getMakedImage2Buffer() {
        Bitmap bitmap = madeBitmap();
        if (bitmap == null) {
            return new PGColorBuffer(null, 0, 0);
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] colors = new int[w * h];
        bitmap.getPixels(colors, 0, w, 0, 0, w, h);
        return new PGColorBuffer(colors, w, h);
    }

    public boolean getMakedImage2JpegFile(String path, int quality) {
        Bitmap bitmap = madeBitmap();
        if (bitmap == null || path == null) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(path);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** Keeps a scene template: the image file and its parameters; its size is read from the file. */
    public void loadTemplate(String path, String param) {
        templatePath = path;
        templateParam = param;
        templateWidth = 0;
        templateHeight = 0;
        if (path != null) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bounds);
            templateWidth = Math.max(bounds.outWidth, 0);
            templateHeight = Math.max(bounds.outHeight, 0);
        }
    }

    public boolean loadTemplateSuccess() {
        return templateWidth > 0 && templateHeight > 0;
    }

    public int getTemplateWidth() {
        return templateWidth;
    }

    public int getTemplateHeight() {
        return templateHeight;
    }

    private boolean putBitmap(int index, Bitmap bitmap, int maxLength) {
        if (bitmap == null) {
            return false;
        }
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (maxLength > 0 && longer > maxLength) {
            float scale = maxLength / (float) longer;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        Slot slot = new Slot();
        slot.bitmap = bitmap;
        slot.width = bitmap.getWidth();
        slot.height = bitmap.getHeight();
        slots.put(index, slot);
        return true;
    }

    private static int sampleSize(BitmapFactory.Options bounds, int maxLength) {
        int sample = 1;
        int longer = Math.max(bounds.outWidth, bounds.outHeight);
        if (maxLength > 0) {
            while (longer / (sample * 2) >= maxLength) {
                sample *= 2;
            }
        }
        return sample;
    }

    /** The result as a bitmap, with the slot's adjustments applied; null when nothing was made. */
    private Bitmap madeBitmap() {
        if (made == null) {
            return null;
        }
        Bitmap bitmap = made.bitmap != null ? made.bitmap : nv21ToBitmap(made.nv21, made.width, made.height);
        if (bitmap == null) {
            return null;
        }
        for (Adjust adjust : made.adjusts) {
            bitmap = applyAdjust(bitmap, adjust);
        }
        Slot bottom = slots.get(4);
        if (effect != null && effect.contains("Effect=DrawBottomObject") && bottom != null && bottom.bitmap != null) {
            Bitmap object = bottom.bitmap;
            int margin = Math.max(object.getHeight() / 2, 1);
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            new Canvas(bitmap).drawBitmap(object, bitmap.getWidth() - object.getWidth() - margin,
                    bitmap.getHeight() - object.getHeight() - margin, null);
        }
        return bitmap;
    }

    private static Bitmap applyAdjust(Bitmap src, Adjust adjust) {
        int w = src.getWidth();
        int h = src.getHeight();
        int left = 0, top = 0, right = w, bottom = h;
        if (adjust.crop != null) {
            left = clamp(Math.round(adjust.crop.left * w), 0, w - 1);
            top = clamp(Math.round(adjust.crop.top * h), 0, h - 1);
            right = clamp(Math.round(adjust.crop.right * w), left + 1, w);
            bottom = clamp(Math.round(adjust.crop.bottom * h), top + 1, h);
        }
        Matrix matrix = new Matrix();
        if (adjust.mirror) {
            matrix.postScale(-1, 1);
        }
        if (adjust.rotation % 360 != 0) {
            matrix.postRotate(adjust.rotation);
        }
        return Bitmap.createBitmap(src, left, top, right - left, bottom - top, matrix, true);
    }

    private static int clamp(int v, int min, int max) {
        return v < min ? min : (v > max ? max : v);
    }

    /** NV21: a full-size Y plane, then interleaved V/U samples for each 2x2 block. */
    private static Bitmap nv21ToBitmap(byte[] nv21, int width, int height) {
        if (nv21 == null || width <= 0 || height <= 0 || nv21.length < width * height * 3 / 2) {
            return null;
        }
        int[] argb = new int[width * height];
        int frameSize = width * height;
        for (int j = 0; j < height; j++) {
            int uvp = frameSize + (j >> 1) * width;
            int u = 0, v = 0;
            for (int i = 0; i < width; i++) {
                int y = (0xff & nv21[j * width + i]) - 16;
                if (y < 0) {
                    y = 0;
                }
                if ((i & 1) == 0) {
                    v = (0xff & nv21[uvp++]) - 128;
                    u = (0xff & nv21[uvp++]) - 128;
                }
                int y1192 = 1192 * y;
                int r = clamp(y1192 + 1634 * v, 0, 262143);
                int g = clamp(y1192 - 833 * v - 400 * u, 0, 262143);
                int b = clamp(y1192 + 2066 * u, 0, 262143);
                argb[j * width + i] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }
}
