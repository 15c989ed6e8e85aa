/*
 * Base for camera shooting modes: it wraps the shared CameraModel, keeps the current filter key,
 * and turns a shot into a PictureInfo that describes how to render and save it. setSubEffect
 * stores the key and, when the base's preview model is an AbsLivePreviewModel, switches that model
 * to normal rendering and applies the key to the live preview. takePicture hands this object to
 * the base as the shutter callback. The lifecycle hooks only log here, and EffectCameraModel
 * extends some of them. Other helpers mirror raw picture data through native code, decide whether
 * a post-shot preview is shown, and give vibration feedback.
 */
package com.renbenix.camera360.camera.model;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;

import com.renbenix.camera360.base.device.DeviceController;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.effect.model.EffectModel;
import com.renbenix.camera360.effect.model.entity.Effect;
import com.renbenix.camera360.lib.camera.lib.parameters.SizeInfo;
import com.renbenix.camera360.lib.camera.model.CameraModel;
import com.renbenix.camera360.lib.camera.model.ICameraModel;
import com.renbenix.camera360.photoedit.PictureInfo;
import com.renbenix.camera360.photoedit.effect.EffectAppend;
import com.renbenix.camera360.photoedit.effect.EffectFactory;
import com.renbenix.lib.UIContants;
import com.renbenix.lib.image.Exif;
import com.renbenix.lib.location.PGLocationManager;
import com.renbenix.lib.location.data.PGLocation;
import com.renbenix.lib.log.GLogger;
import com.renbenix.lib.util.FileTool;

import java.io.FileNotFoundException;

import us.renbenix.androidsdk.PGRendererMethod;
import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.Baby360Application;
import us.renbenix.baby360.utils.Statistics;

import vStudio.Android.GPhoto.GPhotoJNI;

public abstract class ModeCameraModel implements IModeCameraModel, Camera.ShutterCallback {
    private static final String TAG = ModeCameraModel.class.getSimpleName();
    public static final int VIBRATE_TIME = 35;
    public static final int VIBRATE_REPEAT = -1;
    protected CameraModel mBase;
    protected final static String MIRROR_Y = "effect=mirror,0,1";
    protected final static String MIRROR_X = "effect=mirror,1,0";
    protected final static String MIRROR_X_Y = "effect=mirror,1,1";
    /**
     * Starts as the no-filter key; getSubEffect and makePictureInfo read it, and setSubEffect
     * replaces it.
     */
    private String mCurrentEffect = Effect.EFFECT_FILTER_NONE.getKey();
    private EffectAppend effectAppend;

    public ModeCameraModel(CameraModel base) {
        mBase = base;
    }

    @Override
    public abstract String getCameraDescribe(Context context);

    @Override
    public void initMode() {
        Log.d(TAG, "initMode");
    }

    @Override
    public void pauseModel() {
        Log.d(TAG, "pauseModel");
    }

    public void preResumeModel() {
        Log.d(TAG, "preResumeModel");
    }

    @Override
    public void resumeModel() {
        Log.d(TAG, "resumeModel");
    }

    @Override
    public void destroyMode() {
        Log.d(TAG, "destroyMode");
    }

    @Override
    public boolean needEnablePreviewCallback() {
        return false;
    }

    /**
     * Records the picture type, mode index, filter key and its append data, GPU rendering,
     * rotation, size, EXIF orientation, time, watermark flag and baby id. Location is added only
     * when GPS is enabled and a location is available.
     */
    @Override
    public PictureInfo makePictureInfo(byte[] data, SizeInfo picSize, int rotation) {
        final CameraBusinessSettingModel model = CameraBusinessSettingModel.instance();
        PictureInfo info = new PictureInfo();
        info.setPictureType(PictureInfo.PIC_TYPE_EFFECT);
        String subEffect = getSubEffect();
        info.setCameraModeIndex(getCameraModeIndex());
        info.setEffectAlias(subEffect);
        info.setEffectAppendix(EffectFactory.getEffectAppend(subEffect, null));
        info.setMakeGPU(true);
        info.setRotation(rotation);
        info.setPicSize(picSize);
        info.setExifRotation(Exif.getOrientation(data));
        info.setPreviewLength(UIContants.getPreviewLength());
        info.setTakenTime(System.currentTimeMillis());
        info.setAddTimeWaterMark(model.getTimeWaterMarkState());
        info.setmBabyImageId(Baby360.getMyAlbum().getBabyId());

        if (model.getGpsState()) {
            final PGLocationManager locationService = PGLocationManager.getInstance();
            final PGLocation location = locationService.getLocation();
            if (location != null) {
                GLogger.i(TAG, "location = " + location.getAddress() + " /" + location.getLatitude() +
                        "/" + location.getLongitude());
                info.setLocation(location);
            }
        }
        return info;
    }

    @Override
    public void onShutter() {

    }

    @Override
    public void takePicture(final ICameraModel.TakePictureCallBack takePictureCallBack, final CameraModel.TakePictureFailCallBack failCallBack) {
        // The fail callback is registered on the base before the shot is requested, with this
        // object passed as the shutter callback.
        mBase.setTakePictureFailCallBack(failCallBack);
        mBase.takePicture(ModeCameraModel.this, null, null, takePictureCallBack);
    }

    /**
     * Writes the picture to a temp file, has native code write a mirrored copy to a second temp
     * file, and reads that copy back. With orientation 0 or 180 the command uses "0,1"; with 90 or
     * 270 it uses "1,0", swapping the axis values for a quarter-turn rotation. If a temp file is
     * not found, the error is logged and the unmirrored input is returned.
     */
    public byte[] setCameraMirror(byte[] originData, int orientation) {
        byte[] data = originData;
        GPhotoJNI jni = new GPhotoJNI();
        try {
            FileTool.write(data, FileTool.TEMP_DATA_FRONT_PIC);
            String frontMirror = FileTool.TEMP_DATA_FRONT_PIC_MIRROR;
            jni.SetDateBitmap(null, 1);
            String mirror = "effect=mirror,0,1";
            if (orientation == 90 || orientation == 270) {
                mirror = "effect=mirror,1,0";
            }
            jni.MakeEffectImageEX(FileTool.TEMP_DATA_FRONT_PIC, frontMirror, mirror,
                    null, 0, 0);
            data = FileTool.getByteFromPath(frontMirror);
        } catch (FileNotFoundException e) {
            GLogger.e(TAG, "Make picture data mirror error.");
        }
        return data;
    }

    public CameraModel getCameraBase() {
        return mBase;
    }

    public String getSubEffect() {
        return mCurrentEffect;
    }

    /**
     * subEffect must be non-null, since it is compared with equals right away. Each of the four
     * skin keys sets a statistics filter label: the first two must match exactly, and the last two
     * match any key ending with them.
     */
    public void setSubEffect(String subEffect) {
        GLogger.i(TAG, "currentEffect = " + subEffect);
        mCurrentEffect = subEffect;

        if (mCurrentEffect.equals("C360_Skin_Soft")) {
            Statistics.TakePic.setTakePicFilter("白皙可爱");
        } else if (mCurrentEffect.equals("C360_Skin_Red")) {
            Statistics.TakePic.setTakePicFilter("水润Q弹 ");
        } else if (mCurrentEffect.endsWith("C360_Skin_SoftWhitening")) {
            Statistics.TakePic.setTakePicFilter("无滤镜");
        } else if (mCurrentEffect.endsWith("C360_Skin_Dream")) {
            Statistics.TakePic.setTakePicFilter("梦幻天使");
        }

        // The render type is set to normal before the effect, so setEffect reads the key as a
        // filter alias rather than as a scene path.
        if (mBase.getPreviewModel() instanceof AbsLivePreviewModel) {
            ((AbsLivePreviewModel) (mBase.getPreviewModel())).setRenderType(PGRendererMethod.EM_MAKE_TYPE.RENDER_NORMAL);
            ((AbsLivePreviewModel) (mBase.getPreviewModel())).setEffect(mCurrentEffect);
        }
    }

    public int getCameraModeIndex() {
        return 0;
    }

    public EffectAppend getEffectAppend() {
        return effectAppend;
    }

    public void setEffectAppend(EffectAppend effectAppend) {
        this.effectAppend = effectAppend;
    }

    @Override
    public boolean canReplaceEffectAfterTaken() {
        return true;
    }

    /**
     * Returns false only when real-time rendering is on, the current effect exists and has a
     * preview command, and auto-save is on. An unknown key counts as having no preview command, so
     * the preview is shown.
     */
    public boolean needShowPreview() {
        boolean result = true;
        if (CameraBusinessSettingModel.instance().isRenderRealEnable()) {
            String key = getSubEffect();
            Effect effect = EffectModel.getInstance().getEffectByKey(key);
            boolean isHavePreCmd = false;
            if (effect != null) {
                isHavePreCmd = effect.havePreCmd();
            }
            boolean autoSave = CameraBusinessSettingModel.instance().getPicAutoSaveState();
            if (isHavePreCmd && autoSave) {
                result = false;
            }
        }
        return result;
    }

    public boolean isFrontCamera() {
        return getCameraBase().isFrontCamera();
    }

    /**
     * Vibrates only when button vibration feedback is enabled, passing the pattern {0,
     * VIBRATE_TIME} and the repeat value VIBRATE_REPEAT to DeviceController.
     */
    public void vibrate() {
        if (CameraBusinessSettingModel.instance().getBtnVibrationFeedBackState()) {
            long[] p = {0, VIBRATE_TIME};
            DeviceController.vibrate(Baby360Application.getAppContext(), p, VIBRATE_REPEAT);
        }
    }
}
