/*
 * Runs the camera screen while the effect mode is active and keeps the mode model's sub-effect
 * pointing at an existing effect. onStart shows or hides the bottom menu's new-point marker
 * according to a shop flag. onResume first repairs the sub-effect, then shows its name and filter
 * index. onPause saves the sub-effect into business settings, and onStop hides the big-head view
 * and marker and detaches the frame view before handing off to the base class. A captured picture
 * leaves as a ShowPicturePreviewEvent posted on the event bus.
 */
package com.renbenix.camera360.camera.controller;

import android.hardware.Camera;
import android.view.View;
import android.widget.ImageView;

import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.camera.event.ShowPicturePreviewEvent;
import com.renbenix.camera360.camera.model.ModeCameraModel;
import com.renbenix.camera360.camera.view.PreviewFrameView;
import com.renbenix.camera360.effect.model.EffectModel;
import com.renbenix.camera360.effect.model.entity.Effect;
import com.renbenix.camera360.effect.model.entity.EffectType;
import com.renbenix.camera360.lib.camera.lib.parameters.SizeInfo;
import com.renbenix.camera360.photoedit.PictureInfo;
import com.renbenix.lib.eventbus.PGEventBus;
import com.renbenix.lib.log.GLogger;

import java.util.List;

public class EffectCamera extends ModeCameraController {
    private static final String TAG = EffectCamera.class.getSimpleName();
    private PreviewFrameView previewFrameView;
    private static final String BIG_HEAD_EFFECT_KEY = "C360_BigHead";
    private ImageView bigHeadView = null;

    public EffectCamera(ModeCameraModel cameraModel) {
        super(cameraModel);
    }

    @Override
    public void onStart(PGCameraFragment.ViewHolder holder, PGCameraFragment pgCameraFragment) {
        super.onStart(holder, pgCameraFragment);
        if (CameraBusinessSettingModel.instance().isNewFlagInShop()) {
            mHolder.mCameraBottomMenuView.showModeFunctionNewPoint();
        } else {
            mHolder.mCameraBottomMenuView.hideModeFunctionNewPoint();
        }

    }

    @Override
    public void onStop() {
        // Unregisters from the bus before the views are torn down, so bus events no longer reach
        // this controller while its views go away.
        PGEventBus.getInstance().unregister(this);
        if (bigHeadView != null) {
            bigHeadView.setVisibility(View.GONE);
        }
        mHolder.mCameraBottomMenuView.hideModeFunctionNewPoint();

        // Removes the frame view and clears the field, so a second onStop skips this block instead
        // of removing the view again.
        if (previewFrameView != null) {
            mHolder.mPreviewView.removeView(previewFrameView);
            previewFrameView = null;
        }
        // The base onStop runs last, after this mode's own views are cleaned up.
        super.onStop();
    }

    @Override
    public void onModeFunctionClick() {
    }

    @Override
    public void onShutter() {
    }

    @Override
    public void onSwitchCamera(boolean isFront) {
    }

    private void onEffectTypeChange(String key) {
        EffectModel effectModel = EffectModel.getInstance();
        effectModel.getEffectTypeByKey(key);
        updateEffectSelection();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repair runs before the key is read, so an unknown sub-effect is replaced by the first
        // filter effect before the lookups below use it.
        updateEffectSelection();
        String key = mModeCameraModel.getSubEffect();
        Effect effect = EffectModel.getInstance().getEffectByKey(key);
        int index = 0;
        EffectType effectType = EffectModel.getInstance().getEffectTypeByEffectKey(key);
        // The index stays 0 unless the type holds more than one effect; a type with a single
        // effect always maps to filter 0.
        if (effectType != null && effectType.getEffects() != null && effectType.getEffects().size() > 1) {
            index = effectType.getIndexOfEffectName(key);
        }
        // Tips and filter index are shown only when the key resolves to an effect that has a name.
        if (effect != null && effect.getName() != null) {
            mHolder.showPreviewTips(effect.getName(), null);
            mHolder.showCameraFilter(index);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stores the current sub-effect as the effect-mode choice in business settings.
        CameraBusinessSettingModel.instance().setEffectForEffectMode(mModeCameraModel.getSubEffect());
    }

    @Override
    public void onPictureTaken(byte[] data, byte[] exifData, Camera camera, SizeInfo adjustSize, int orientation) {
        PictureInfo pictureInfo = mModeCameraModel.makePictureInfo(data, adjustSize, orientation);
        pictureInfo.setExifData(exifData);
        ShowPicturePreviewEvent showPicturePreviewEvent = new ShowPicturePreviewEvent(pictureInfo, data, mModeCameraModel.needShowPreview(), mModeCameraModel.canReplaceEffectAfterTaken());
        // The from-tag is the simple class name of the context that owns the bottom menu view.
        showPicturePreviewEvent.setFromTag(mHolder.mCameraBottomMenuView.getContext().getClass().getSimpleName());
        GLogger.i(TAG, "start ShowPicturePreviewEvent");
        PGEventBus.getInstance().post(showPicturePreviewEvent);
    }

    /**
     * When the sub-effect key maps to no effect type, falls back to the first effect of the first
     * Filter effect type; if either list is empty, the sub-effect is left unchanged.
     */
    private void updateEffectSelection() {
        EffectModel effectModel = EffectModel.getInstance();
        EffectType type = effectModel.getEffectTypeByEffectKey(mModeCameraModel.getSubEffect());
        if (type == null) {
            List<EffectType> typeList = effectModel.getEffectTypes(Effect.Type.Filter);
            if (typeList.size() > 0) {
                type = typeList.get(0);
                List<Effect> effects = effectModel.getEffects(type);
                if (effects.size() > 0) {
                    mModeCameraModel.setSubEffect(effects.get(0).getKey());
                }
            }
        }
    }
}
