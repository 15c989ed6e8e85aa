/*
 * Renders a full-size photo through the GPU renderer and saves the filtered result as a JPEG.
 * setPicture supplies the picture info, optional JPEG bytes and a callback. rendererAction then
 * loads the image at a size chosen for the device, rotates it, loads the effect's texture and
 * builds the effect string with any appendix, timestamp watermark and opacity. It then renders,
 * writes the file and copies EXIF data into it. Each run reports its start through the callback,
 * and its end with success false at the first failing step; after success the held picture, bytes
 * and callback are released.
 */
package com.renbenix.camera360.photoedit;

import android.graphics.Bitmap;

import com.renbenix.camera360.adapter.GAdapter;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.effect.model.entity.Effect;
import com.renbenix.camera360.effect.model.entity.texture.Texture;
import com.renbenix.camera360.lib.camera.lib.parameters.PGCameraPreferences;
import com.renbenix.camera360.lib.camera.lib.parameters.SizeInfo;
import com.renbenix.camera360.photoedit.callback.EffectCallback;
import com.renbenix.camera360.photoedit.effect.EffectAppend;
import com.renbenix.lib.image.BitmapUtils;
import com.renbenix.lib.log.GLogger;
import com.renbenix.lib.util.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import us.renbenix.androidsdk.PGRendererMethod;
import us.renbenix.baby360.Baby360Application;
import us.renbenix.baby360.R;

/**
 * GPU正常照片处理流程
 */
public class GPUNormalPhotoMethod extends PGRendererMethod {
    private static final String TAG = GPUNormalPhotoMethod.class.getSimpleName();

    private PictureInfo pictureInfo = null;
    private byte[] jpegData = null;
    /**
     * Slot of the loaded filter texture; kept together with lastEffect across runs so an unchanged
     * effect reuses its texture.
     */
    private int lastTextureIndex = -1;
    private EffectCallback callback = null;
    private Effect lastEffect = Effect.EFFECT_FILTER_NONE;

    /**
     * Result of addTimerWaterMark: whether image slot 4 received a watermark, and the effect
     * string to use.
     */
    private class TimerWaterMark {
        private boolean addTimerWaterMark = false;
        private String effectParam = "Effect=Normal";
    }

    protected GPUNormalPhotoMethod() {

    }

    /**
     * Must be called before each render with a non-null PictureInfo, because rendererAction reads
     * it unguarded and clears these fields after success.
     */
    protected void setPicture(PictureInfo pictureInfo, byte[] jpegData, EffectCallback callback) {
        this.pictureInfo = pictureInfo;
        this.jpegData = jpegData;
        this.callback = callback;
    }

    @Override
    public void rendererAction() {

        effectStart(pictureInfo);

        long startProcessTime = System.currentTimeMillis();
        // Superimposed pictures for which isFromCamera360 is true skip rotation.
        int degree = pictureInfo.getRotation();
        if (pictureInfo.getPictureType() == PictureInfo.PIC_TYPE_SUPERIMPOSE_EFFECT && pictureInfo.isFromCamera360()) {
            degree = 0;
        }

        int picEditCompatibilityMode = CameraBusinessSettingModel.instance().getPicEditCompatibilityMode();
        boolean needCompatibility = (picEditCompatibilityMode == PictureInfo.COMP_MODE_CPU
                || picEditCompatibilityMode == PictureInfo.COMP_MODE_GPU_SCALE);
        int maxTextureSize = PGCameraPreferences.get().getInt("key_max_texture_size", -1);

        // Target long side for loading, or -1 to load at full size.
        int rate = -1;
        // Device flag with a 3000x4000 picture in either orientation gets a fixed rate.
        if (GAdapter.IS_LT26I && isRightSize(3000, 4000, pictureInfo.getPicSize())) {
            rate = needCompatibility ? 2048 : 3600;
        } else if (needCompatibility && maxTextureSize > 1024) {
            int maxLength = pictureInfo.getPicSize().getMaxLength();
            if (maxLength > maxTextureSize)
                rate = (int) (0.7f * maxTextureSize);
            else
                rate = (int) (0.7f * maxLength);
            rate = rate < 1280 ? 1280 : rate;
        } else if (needCompatibility) {
            int maxLength = pictureInfo.getPicSize().getMaxLength();
            rate = (int) (0.7f * maxLength);
            rate = rate < 1280 ? 1280 : rate;
        }

        /** ---------- 加载图片 START ---------- */
        boolean setImageSuccess = false;

        // Every computed rate is above 1024 and takes the size-limited loaders; only -1 loads at
        // full size.
        if (rate > 1024) {
            if (jpegData != null) {
                setImageSuccess = setImageFromJPEG(0, jpegData, rate);
            } else {
                String sourcePicPath = pictureInfo.getOrgPath();
                File sourcePic = new File(sourcePicPath);
                // A missing source file reports failure before any GPU work.
                if (!sourcePic.exists()) {
                    effectMaked(pictureInfo, false);
                    return;
                }
                setImageSuccess = setImageFromPath(0, sourcePicPath, rate);
            }
        } else {
            if (jpegData != null) {
                setImageSuccess = setImageFromJPEG(0, jpegData);
            } else {
                String sourcePicPath = pictureInfo.getOrgPath();
                File sourcePic = new File(sourcePicPath);
                if (!sourcePic.exists()) {
                    effectMaked(pictureInfo, false);
                    return;
                }
                setImageSuccess = setImageFromPath(0, sourcePicPath);
            }
        }

        renderType(PGRendererMethod.EM_MAKE_TYPE.RENDER_NORMAL);
        /** ---------- 加载图片 END ---------- */

        GLogger.v(TAG, "setImageFromJPEG time:"
                + (System.currentTimeMillis() - startProcessTime));
        if (!setImageSuccess) {
            GLogger.i(TAG, "setImageFromJPEG failed!");
            effectMaked(pictureInfo, false);
            return;
        }

        Effect effect = pictureInfo.getEffect();
        if (null == effect) {
            GLogger.e(TAG, "Effect object is null, render fail!");
            effectMaked(pictureInfo, false);
            return;
        }

        // 旋转图片
        if (degree != 0) {
            // Width and height are swapped for 90 and 270 degree rotations.
            adjustImage(0, ((degree % 180) != 0), degree, null,
                    false, false, 0, true);
        }

        setTexture(effect, startProcessTime);

        // 设置滤镜
        String effectParam = "Effect=Normal";
        EffectAppend effectAppend = null;
        // Only the first GPU command is used; an effect without GPU commands renders as Normal and
        // its appendix is ignored.
        if (effect.haveGPUCmd()) {
            effectParam = effect.getGpuCmds()[0];
            effectAppend = pictureInfo.getEffectAppendix();
        }

        if (!effectParam.startsWith("Effect=")) {
            effectParam = "Effect=" + effectParam;
        }

        if (null != effectAppend) {
            // The appendix is built with the picture's stored rotation and effect, joined to the
            // command with ';'.
            effectParam += ";" + effectAppend.getEffectAppendParam(true, pictureInfo.getRotation(), pictureInfo.getEffect());
        }

        TimerWaterMark tWaterMark = addTimerWaterMark(effectParam, pictureInfo, rate);
        effectParam = tWaterMark.effectParam;

        // The final string looks like
        // "Effect=X|Effect=DrawBottomObject;alignMode=1|EffectOpacity=<opacity>", with the
        // watermark part present only when one was added.
        boolean setEffectSuccess = setEffect(effectParam + "|" + "EffectOpacity=" + pictureInfo.getEffectOpacity());
        GLogger.v(TAG, "Effect Param:" + effectParam);

        if (!setEffectSuccess) {
            GLogger.i(TAG, "setEffect failed!");
            effectMaked(pictureInfo, false);
            return;
        }

        // 执行滤镜渲染
        if (!make()) {
            GLogger.v(TAG, "make failed!");
            effectMaked(pictureInfo, false);
            return;
        }

        String effectPath = pictureInfo.getEffectPath();
        File effectFile = new File(effectPath);
        if (!FileUtils.checkFolder(effectFile.getParentFile())) {
            GLogger.e(TAG, "Create " + effectPath + "'s  ParentFile Failed!");
            effectMaked(pictureInfo, false);
            return;
        }

        // Written under a ".tmp" name beside the target path, after its parent folder has been
        // ensured.
        effectPath += ".tmp";

        // 保存生产的滤镜图
        boolean isSaveSuccess = getMakedImage2JpegFile(effectPath,
                JpgQuality.getGPUJpgQuality());
        // The watermark slot is freed right after the save, before the save result is checked.
        if (tWaterMark.addTimerWaterMark) {
            // 释放内存
            clearImage(4);
        }

        if (!isSaveSuccess) {
            GLogger.i(TAG, "getMakedImage2JpegFile failed!");
            effectMaked(pictureInfo, false);
            return;
        }

        // EXIF data is written into the saved file; a failure here marks the whole run as failed.
        if (!PGGPUUtils.writeExifInfo(pictureInfo, jpegData, effectPath)) {
            effectMaked(pictureInfo, false);
            return;
        }

        // 计时打印
        GLogger.v(TAG, "getMakedImage2JpegFile time:"
                + (System.currentTimeMillis() - startProcessTime));

        // 照片处理完成
        pictureInfo.setRotation(0);
        effectMaked(pictureInfo, true);

        // 释放内存
        clearImage(0);

        // 防止内存泄漏
        pictureInfo = null;
        // Only the success path drops these references, so the next run needs setPicture again.
        jpegData = null;
        callback = null;
    }

    private void effectStart(PictureInfo pictureInfo) {
        // The callback is optional; without one, rendering still runs and writes the file.
        if(callback != null) {
            callback.effectStart(pictureInfo);
        }
    }

    private void effectMaked(PictureInfo pictureInfo, boolean success) {
        if(callback != null) {
            callback.effectMaked(pictureInfo, success);
        }
    }

    /**
     * Matches either orientation: 3000x4000 matches a 4000x3000 picture; a null size never
     * matches.
     */
    private boolean isRightSize(int picWidth, int picHeight, SizeInfo sizeInfo) {
        boolean isRightSize = false;
        if (sizeInfo != null) {
            if (picWidth == sizeInfo.getWidth() && picHeight == sizeInfo.getHeight()) {
                isRightSize = true;
            } else if (picHeight == sizeInfo.getWidth() && picWidth == sizeInfo.getHeight()) {
                isRightSize = true;
            }
        }
        return isRightSize;
    }

    /**
     * Loads the effect's texture only when the effect differs from the previous run's, clearing
     * the old slot first.
     */
    private void setTexture(Effect effect, long startProcessTime) {
        /** ---------- 设置滤镜 START ---------- */
        GLogger.v(TAG, "getEffectAlias time:"
                + (System.currentTimeMillis() - startProcessTime) + "/"
                + effect.getKey());

        // 设置纹理图片
        if(!lastEffect.equals(effect)) {
            if(lastTextureIndex != -1) {
                clearImage(lastTextureIndex);
            }

            final Texture texture = effect.getTexture();
            if (Texture.isLegal(texture)) {
                String texPath = TextureManager.getTexturePath(texture);
                if (null != texPath) {
                    // Only the first texture item's slot index is used; only .jpg and .png paths
                    // load.
                    int index = texture.items.get(0).index;
                    if (texPath.endsWith(".jpg")) {
                        setImageFromPath(index, texPath);
                        lastTextureIndex = index;
                    } else if (texPath.endsWith(".png")) {
                        setSupportImageFromPNGPath(index, texPath);
                        lastTextureIndex = index;
                    } else {
                        lastTextureIndex = -1;
                    }
                } else {
                    lastTextureIndex = -1;
                }
            } else {
                lastTextureIndex = -1;
            }

            // Recorded even when no texture loaded, so the same effect is not retried until a
            // different one comes.
            lastEffect = effect;
        }

    }

    private TimerWaterMark addTimerWaterMark(String effectParam, PictureInfo pictureInfo, int rate) {
        TimerWaterMark tWM = new TimerWaterMark();
        // set timer watermark
        if (pictureInfo.getAddTimerWaterMark()) {
            // The pattern comes from a string resource and is formatted with an English locale, so
            // names do not vary with the device locale.
            Date date = new Date(pictureInfo.getTakenTime());
            SimpleDateFormat sdf = new SimpleDateFormat(
                    Baby360Application.getAppContext().getResources().getString(R.string.time_marker), Locale.ENGLISH);
            String time = sdf.format(date);
            Bitmap timeWaterMark = null;
            // Font size follows the load size (rate by 0.7 of rate) when a rate is set, otherwise
            // the picture's own size.
            if(rate > 1024) {
                timeWaterMark = BitmapUtils.makeTextBitmap(
                        time,
                        PictureEditQueueThread.adjustFontSize(rate, (int) (rate * 0.7)));
            } else {
                timeWaterMark = BitmapUtils.makeTextBitmap(
                        time,
                        PictureEditQueueThread.adjustFontSize(pictureInfo.getPicSize().getWidth(), pictureInfo.getPicSize().getHeight()));
            }
            int waterMarkWidth = timeWaterMark.getWidth();
            int waterMarkHeight = timeWaterMark.getHeight();
            int[] buff = null;
            // A zero-sized bitmap adds no watermark, and the original effect string is returned
            // with the flag false.
            if (waterMarkWidth > 0 && waterMarkHeight > 0) {
                buff = new int[waterMarkWidth * waterMarkHeight];
                timeWaterMark.getPixels(buff, 0, waterMarkWidth, 0, 0,
                        waterMarkWidth, waterMarkHeight);
                // Slot 4 holds the watermark pixels; rendererAction clears it after saving.
                setImageFromARGB(4, buff, waterMarkWidth,
                        waterMarkHeight);
                StringBuilder sb = new StringBuilder(effectParam);
                sb.append("|").append(
                        "Effect=DrawBottomObject;" + "alignMode=1");
                tWM.addTimerWaterMark = true;
                tWM.effectParam = sb.toString();
                return tWM;
            }
        }
        tWM.effectParam = effectParam;
        return tWM;
    }
}
