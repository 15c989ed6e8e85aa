/*
 * Builds effect previews of a picture through the native GPhotoJNI processor and passes them to an
 * IPreviewCallback. makePreview fits the preview inside the requested longest side and loads JPEG
 * bytes or the original file into a native session. It then renders the effect command into a new
 * bitmap, optionally also takes the unprocessed preview, and ends the session. makeScenePreview
 * composes a scene at the native template size and rotates it.
 */
package com.renbenix.camera360.photoedit;

import android.graphics.Bitmap;

import com.renbenix.camera360.effect.model.EffectModel;
import com.renbenix.camera360.effect.model.entity.Effect;
import com.renbenix.camera360.lib.camera.lib.parameters.SizeInfo;
import com.renbenix.camera360.photoedit.callback.IPreviewCallback;
import com.renbenix.camera360.photoedit.effect.EffectAppend;
import com.renbenix.lib.image.BitmapUtils;

import vStudio.Android.GPhoto.GPhotoJNI;

public class CPUPreviewMethod {
    private GPhotoJNI jni = null;

    protected CPUPreviewMethod() {
        jni = new GPhotoJNI();
    }

    protected void makePreview(PictureInfo info, byte[] jpgData, IPreviewCallback callBack, boolean needOrgPreview) {
        //1.参数检查
        if (info == null || callBack == null) {
            return;
        }

        SizeInfo sizeInfo = info.getPicSize();
        if (!SizeInfo.isValidSize(sizeInfo)) {
            sizeInfo = BitmapUtils.getPictureSize(jpgData);
        }

        if (!SizeInfo.isValidSize(sizeInfo)) {
            // From here on, a failed step reports null bitmaps to the callback instead of
            // returning silently.
            callBack.onPreviewMaked(info, null, null);
            return;
        }

        //预览图大小
        int prevWidth = 0;
        int prevHeight = 0;

        int maxSideLen = info.getPreviewLength();
        // A length of zero or less, or at least the picture's longest side, keeps full size;
        // otherwise the longer side becomes maxSideLen with aspect kept, e.g. 4000x3000 at 1000
        // gives zoom 4.0 and 1000x750.
        if (maxSideLen <= 0 || maxSideLen >= sizeInfo.getMaxLength()) {
            prevWidth = sizeInfo.getWidth();
            prevHeight = sizeInfo.getHeight();
        } else {
            int picWidth = sizeInfo.getWidth();
            int picHeight = sizeInfo.getHeight();
            if (picWidth > picHeight) {
                prevWidth = maxSideLen;
                float zoom = (float)picWidth / prevWidth;
                prevHeight = (int)(picHeight / zoom);
            } else {
                prevHeight = maxSideLen;
                float zoom = (float)picHeight / prevHeight;
                prevWidth = (int)(picWidth / zoom);
            }
        }

        // A very thin picture can truncate its short side to 0 here.
        if (prevHeight <= 0 || prevWidth <= 0) {
            callBack.onPreviewMaked(info, null, null);
            return;
        }

        //2.获取预览图
        int rotation = info.getRotation();
        // Superimpose-effect pictures from Camera360 are passed to the native side without
        // rotation.
        if (info.getPictureType() == PictureInfo.PIC_TYPE_SUPERIMPOSE_EFFECT && info.isFromCamera360()) {
            rotation = 0;
        }

        int left = 50;
        int top = 50;
        float animValue = 0.0f;

        if (jpgData != null) {
            jni.beginProcessPreview(jpgData, jpgData.length, rotation, prevWidth, prevHeight, left, top, animValue);
        } else {
            jni.beginProcessPreview(info.getOrgPath(), rotation, prevWidth, 50);
        }

        // The bitmaps below use the size the native side reports, not prevWidth and prevHeight.
        int realPrevWidth = jni.getPreviewWidth();
        int realPrevHeight = jni.getPreviewHeight();
        if (realPrevWidth <= 0 || realPrevHeight <= 0) {
            callBack.onPreviewMaked(info, null, null);
            return;
        }

        //3.生成效果图
        Effect effect = info.getEffect();
        if (effect == null) {
            effect = EffectModel.getInstance().getEffectByKey(info.getEffectAlias());
        }

        // With no resolvable effect the command becomes just "effect=".
        String cpuEffectCmd = "";
        if (effect != null) {
            cpuEffectCmd = effect.getCpuCmd();
        }

        //效果图的生成需要effect参数
        StringBuilder sb = new StringBuilder();
        // Ensures the "effect=" prefix, e.g. "abc" becomes "effect=abc" while "effect=abc" is kept
        // as is.
        if (!cpuEffectCmd.startsWith("effect=")) {
            sb.append("effect=");
            sb.append(cpuEffectCmd);
        } else {
            sb.append(cpuEffectCmd);
        }

        //附加效果
        EffectAppend eftAppend = info.getEffectAppendix();
        if (eftAppend != null) {
            // Appendix parameters are joined to the command with ";"; a null string adds nothing.
            String eftStr = eftAppend.getEffectAppendParam(false, info.getRotation(), effect);
            if (eftStr != null) {
                sb.append(";");
                sb.append(eftStr);
            }
        }
        
        cpuEffectCmd = sb.toString();
        Bitmap effectPrevBmp = Bitmap.createBitmap(realPrevWidth, realPrevHeight, Bitmap.Config.ARGB_8888);
        boolean flipV = false;
        jni.ProcessPrevImageEX(effectPrevBmp, cpuEffectCmd, flipV ? 1 : 0);

        //4. 获取原图预览
        if (!needOrgPreview) {
            callBack.onPreviewMaked(info, effectPrevBmp, null);
            // The callback runs before the native session ends.
            jni.EndProcessPrevImage();
            return;
        }

        Bitmap orgPrevBmp = Bitmap.createBitmap(realPrevWidth, realPrevHeight, Bitmap.Config.ARGB_8888);
        // Read from the same native session, so it must come before EndProcessPrevImage.
        jni.GetOrgPrevImageEX(orgPrevBmp);
        callBack.onPreviewMaked(info, effectPrevBmp, orgPrevBmp);
        jni.EndProcessPrevImage();
    }

    protected void makeScenePreview(PictureInfo info, byte[] jpegData, IPreviewCallback callback) {
        // Output uses the scene template size; jpegData must be non-null because its length is
        // read.
        int[] myData = jni.MakeSceneImage(
                jpegData, jpegData.length,
                jni.GetSceneTemplateWidth(), jni.GetSceneTemplateHeight(), info.getSceneParam(), null);

        // A null native result means the callback is never called.
        if (myData != null) {
            Bitmap b = Bitmap.createBitmap(myData, jni.GetSceneTemplateWidth(),
                    jni.GetSceneTemplateHeight(), Bitmap.Config.ARGB_8888);
            // 合成后的效果图整体旋转90度
            Bitmap newOne = BitmapUtils.rotateBitmap(b, 90);
            // rotateBitmap can return its input; only a new bitmap lets the source be recycled
            // without freeing what the callback receives.
            if (newOne != b) {
                b.recycle();
            }
            callback.onPreviewMaked(info, newOne, null);
        }
    }

}
