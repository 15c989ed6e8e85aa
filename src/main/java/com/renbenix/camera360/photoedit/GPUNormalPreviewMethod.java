/*
 * Renders one preview of a picture on the GPU. setPreview stores the picture description, optional
 * JPEG bytes and a callback. rendererAction then loads and rotates the source image into slot 0,
 * loads the effect's texture when the effect changed, applies the effect command, makes the image
 * and hands the resulting bitmaps to the callback. The last effect and its texture slot persist
 * across calls, so an unchanged effect skips texture reloading. Picture, callback and JPEG data
 * are cleared only at the end of a successful run, so setPreview must be called before every
 * render.
 */
package com.renbenix.camera360.photoedit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renbenix.camera360.effect.model.entity.Effect;
import com.renbenix.camera360.effect.model.entity.texture.Texture;
import com.renbenix.camera360.photoedit.callback.IPreviewCallback;
import com.renbenix.camera360.photoedit.effect.EffectAppend;
import com.renbenix.lib.log.GLogger;

import us.renbenix.androidsdk.PGColorBuffer;
import us.renbenix.androidsdk.PGRendererMethod;

public class GPUNormalPreviewMethod extends PGRendererMethod {

    private static final String TAG = GPUNormalPreviewMethod.class.getSimpleName();

    private PictureInfo pictureInfo = null;
    private byte[] jpegData = null;

    /**
     * Slot holding the texture loaded for lastEffect, or -1 when none is loaded; that slot is
     * cleared before a different effect's texture is loaded.
     */
    private int lastTextureIndex = -1;
    private IPreviewCallback callback = null;
    /**
     * Starts as the no-filter effect, so a first call with that effect skips texture loading
     * entirely.
     */
    private Effect lastEffect = Effect.EFFECT_FILTER_NONE;

    /**
     * When true, rendererAction keeps the image already in slot 0 instead of reloading and
     * rotating it.
     */
    private boolean mUseLastData = false;

    /**
     * When true, a second make with the plain Normal effect produces an unfiltered bitmap passed
     * alongside the effect bitmap.
     */
    private boolean needOrgPreview = false;

    protected GPUNormalPreviewMethod() {
        super();
    }

    /**
     * JPEG bytes are dropped when reusing last data, because slot 0 is not reloaded then;
     * otherwise null jpegData makes rendererAction load from the original path.
     */
    public void setPreview(PictureInfo pictureInfo, byte[] jpegData, IPreviewCallback preCallback, boolean needUseLastData, boolean needOrgPreview) {
        this.pictureInfo = pictureInfo;
        mUseLastData = needUseLastData;
        this.needOrgPreview = needOrgPreview;

        if (!needUseLastData) {
            this.jpegData = jpegData;
        } else {
            this.jpegData = null;
        }

        callback = preCallback;
    }

    @Override
    public void rendererAction() {
        long time01 = System.currentTimeMillis();
        boolean success = false;

        final int previewLength = pictureInfo.getPreviewLength();

        // The preview size is checked before any image work; for example 4000 passes, while 8 or
        // 6000 throws.
        if (previewLength < 10 || previewLength > 5000) {
            throw new IllegalArgumentException("previewLength must [10, 5000], but previewLength=" + previewLength);
        }

        //Load from file
        int degree = pictureInfo.getRotation();

        // Superimpose-effect pictures flagged as coming from the camera are not rotated.
        if (pictureInfo.getPictureType() == PictureInfo.PIC_TYPE_SUPERIMPOSE_EFFECT
                && pictureInfo.isFromCamera360()) {
            degree = 0;
        }

        // Stays true when slot 0 is reused, so that path goes straight on to the effect.
        success = true;//Already make

        if (!mUseLastData) {
            // Slot 0 is cleared first because the loaders below set the image without clearing it.
            clearImage(0);//Following set image from path without clear image

            if (jpegData == null) {
                success = setImageFromPath(0, pictureInfo.getOrgPath(), previewLength);
            } else {
                success = setImageFromJPEG(0, jpegData, previewLength);
            }

            if (degree != 0) {
                // The second argument is true for quarter turns: 90 % 180 is 90, so width and
                // height swap, while 180 % 180 is 0, so they don't.
                adjustImage(0, (degree % 180 != 0), degree, null, false, false, 0, true);
            }
        }

        renderType(EM_MAKE_TYPE.RENDER_NORMAL);

        GLogger.v(TAG, "setImageFromJPEG time:" + (System.currentTimeMillis() - time01));
        // On a load failure the callback gets null bitmaps, and the stored picture, callback and
        // data are not cleared.
        if (!success) {
            GLogger.i(TAG, "setImageFromJPEG failed!");
            callback.onPreviewMaked(pictureInfo, null, null);
            return;
        }

        final Effect effect = pictureInfo.getEffect();

        // Null-safe inequality test: texture work happens only when the effect differs from the
        // last one, including a change to or from null.
        if (lastEffect == null ? effect != null : !lastEffect.equals(effect)) {
            if (lastTextureIndex != -1) {
                clearImage(lastTextureIndex);
            }

            Texture texture = effect != null ? effect.getTexture() : null;
            if (Texture.isLegal(texture)) {
                String texturePath = TextureManager.getTexturePath(texture);

                if (texturePath != null) {
                    // The first texture item's index picks the slot that receives the texture.
                    int textureIdx = texture.items.get(0).index;

                    // Only .jpg and .png paths are loaded; any other extension, a null path or an
                    // illegal texture leaves no slot recorded.
                    if (texturePath.endsWith(".jpg")) {
                        setImageFromPath(textureIdx, texturePath);
                        lastTextureIndex = textureIdx;
                    } else if (texturePath.endsWith(".png")) {
                        setSupportImageFromPNGPath(textureIdx, texturePath);
                        lastTextureIndex = textureIdx;
                    } else {
                        lastTextureIndex = -1;
                    }
                } else {
                    lastTextureIndex = -1;
                }
            } else {
                lastTextureIndex = -1;
            }

            // Recorded even when no texture was loaded, so the same effect on the next call skips
            // this block.
            lastEffect = effect;
        }

        //Set effect
        String paramStr = null;
        EffectAppend effectAppend = null;

        // Only the first GPU command is used; a null effect or one without a GPU command renders
        // as Normal with no appendix.
        if (effect != null && effect.haveGPUCmd()) {
            paramStr = effect.getGpuCmds()[0];
            effectAppend = pictureInfo.getEffectAppendix();
        } else {
            paramStr = "Normal";
        }

        // The prefix is added only when missing, so a command X becomes Effect=X, while Effect=X
        // stays as it is.
        if (!paramStr.startsWith("Effect=")) {
            paramStr = "Effect=" + paramStr;
        }

        if (effectAppend != null) {
            // Appendix parameters follow after a semicolon and the opacity after a bar, giving for
            // example Effect=X;P|EffectOpacity=80.
            success = setEffect(paramStr + ";" + effectAppend.getEffectAppendParam(true, pictureInfo.getRotation(), effect) + "|EffectOpacity=" + pictureInfo.getEffectOpacity());
        } else {
            success = setEffect(paramStr + "|EffectOpacity=" + pictureInfo.getEffectOpacity());
        }

        GLogger.v(TAG, "Effect Param:" + paramStr);

        if (!success) {
            GLogger.i(TAG, "setEffect failed!");
            callback.onPreviewMaked(pictureInfo, null, null);
            return;
        }

        success = make();

        GLogger.v(TAG, "make time:" + (System.currentTimeMillis() - time01));
        if (!success) {
            GLogger.v(TAG, "make failed!");
            callback.onPreviewMaked(pictureInfo, null, null);
            return;
        }

        PGColorBuffer previewBuffer = getMakedImage2Buffer();

        GLogger.v(TAG, "getMakedImagePreview time:" + (System.currentTimeMillis() - time01));

        Bitmap eftBitmap = pGColorBuffer2Bitmap(previewBuffer);

        Bitmap orgBitmap = null;
        // pGColorBuffer2Bitmap returns null for an empty buffer, so either bitmap handed to the
        // callback may be null.
        if (!needOrgPreview) {
            callback.onPreviewMaked(pictureInfo, eftBitmap, null);
        } else {
            setEffect("Effect=Normal");
            make();
            previewBuffer = getMakedImage2Buffer();
            orgBitmap = pGColorBuffer2Bitmap(previewBuffer);
            callback.onPreviewMaked(pictureInfo, eftBitmap, orgBitmap);
        }
        GLogger.v(TAG, "getMakedImagePreview bitmap create:" + (System.currentTimeMillis() - time01));

        //Clear
        GLogger.i(TAG, "Clear image!");
        // Reached only when loading, setting the effect and making all succeeded.
        pictureInfo = null;
        callback = null;
        jpegData = null;
    }

    /**
     * Builds an ARGB_8888 bitmap from the buffer's color array, width and height; returns null
     * when the array is null or either size is zero or less.
     */
    protected static Bitmap pGColorBuffer2Bitmap(PGColorBuffer previewBuffer) {

        int[] imageBuffer = previewBuffer.getColorBuffer();

        int imageHeight = previewBuffer.getImageHeight();
        int imageWidth = previewBuffer.getImageWidth();

        Bitmap bitmap = null;
        if (imageBuffer != null && imageHeight > 0 && imageWidth > 0) {
            GLogger.i(TAG, "getMakedImage:" + imageHeight + "/" + imageWidth);
            bitmap = Bitmap.createBitmap(imageBuffer, imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
            GLogger.i(TAG, "getMakedImage end");
        }

        return bitmap;
    }

    /**
     * Returns null for null input, fewer than 10 bytes, or any exception or error thrown while
     * decoding, including out-of-memory.
     */
    protected static Bitmap decodeJpg(byte[] data) {
        Bitmap res = null;
        if (data != null && data.length >= 10) {
            try {
                res = BitmapFactory.decodeByteArray(data, 0, data.length);
            } catch (Exception e) {

            } catch (Error e) {

            }
        }
        return res;
    }
}
