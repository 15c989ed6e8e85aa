/*
 * Wraps a GPULiveEffect that renders the live camera preview onto a PGGLSurfaceView. It keeps the
 * chosen filter key, scene template path and parameter, and render type, so they can be set before
 * the effect exists and applied once it does. Subclasses first supply the GL view through
 * setGLSurfaceView, then set the preview size, and apply the stored settings through
 * initRenderParams when the camera starts. Each frame delivered to onPreviewFrame triggers one
 * makePreview call, and the setters forward to the effect only when it has been created.
 */
package com.renbenix.camera360.camera.model;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.effect.model.entity.Effect;
import com.renbenix.camera360.lib.camera.lib.CameraManager;
import com.renbenix.camera360.lib.camera.model.IPreviewModel;
import com.renbenix.camera360.photoedit.GPULiveEffect;
import com.renbenix.lib.log.GLogger;

import us.renbenix.androidsdk.PGGLSurfaceView;
import us.renbenix.androidsdk.PGRendererMethod;

public abstract class AbsLivePreviewModel implements IPreviewModel, Camera.PreviewCallback {
    private static final String TAG = AbsLivePreviewModel.class.getSimpleName();
    /**
     * Default filter key, applied by initRenderParams in normal render mode until setEffect
     * replaces it.
     */
    private String mEffect = Effect.EFFECT_FILTER_NONE.getKey();
    private String mSceneParam;
    private String mScenePath;
    private PGRendererMethod.EM_MAKE_TYPE mRenderType = PGRendererMethod.EM_MAKE_TYPE.RENDER_NORMAL;
    private GPULiveEffect mLiveEffect;
    private byte[] mPreviewBuffer;

    protected void setGLSurfaceView(PGGLSurfaceView pgglSurfaceView) {
        // Creates the effect only on the first call; later calls with another view keep the first
        // effect and ignore the new view.
        if (mLiveEffect == null) {
            mLiveEffect = new GPULiveEffect(pgglSurfaceView);
        }
    }

    public void resetRenderParams(boolean isFront) {
        initRenderParams(isFront);
    }

    /**
     * Reapplies every stored setting, so a change made while the effect was absent takes hold
     * here; it does nothing until setGLSurfaceView has run.
     */
    protected void initRenderParams(boolean isFront) {
        if (mLiveEffect != null) {
            if (mRenderType == PGRendererMethod.EM_MAKE_TYPE.RENDER_NORMAL) {
                mLiveEffect.setEffectAlias(mEffect);
                // In normal mode the mirror value is read from the business settings, with
                // separate values for the front and back cameras.
                if (isFront) {
                    mLiveEffect.setMirror(CameraBusinessSettingModel.instance().getRenderFrontPreviewAdjustDegree());
                } else {
                    mLiveEffect.setMirror(CameraBusinessSettingModel.instance().getRenderBackPreviewAdjustDegree());
                }
            } else {
                // Template modes use the fixed value 7 whatever the facing, then load the stored
                // template.
                mLiveEffect.setMirror(7);
                mLiveEffect.loadTemplate(mScenePath, mSceneParam);
            }
            mLiveEffect.setFront(isFront);
            mLiveEffect.setRenderType(mRenderType);
        }
    }

    protected void setPreviewSize(int previewWidth, int previewHeight) {
        // There is no null check here: setGLSurfaceView must have run first, or this throws
        // NullPointerException.
        mLiveEffect.setPreviewSize(previewWidth, previewHeight);
    }

    protected byte[] getBuffer() {
        // Also needs setGLSurfaceView to have run first, for the same reason.
        return mLiveEffect.getBuffer();
    }

    public void setBuffer(byte[] buffer) {
        GLogger.i(TAG, "setBuffer buffer = " + (buffer == null ? 0 : buffer.length));
        // The buffer is kept in the field even when the effect is absent; the effect receives it
        // only if it already exists.
        this.mPreviewBuffer = buffer;
        if (null != mLiveEffect) {
            this.mLiveEffect.setBuffer(this.mPreviewBuffer);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (mLiveEffect != null) {
            // The frame bytes and the camera are not read here; the effect is only told to render
            // its next preview frame.
            mLiveEffect.makePreview();
        } else {
            GLogger.e(TAG, "stop live effect, mLiveEffect:" + mLiveEffect);
        }
    }

    /**
     * The parameters are read by the current render type. In normal mode params[0] is the filter
     * key; otherwise params[0] is the scene path and params[1] the scene parameter, so fewer than
     * two values throw ArrayIndexOutOfBoundsException. Call setRenderType first when switching
     * modes.
     */
    public void setEffect(Object... params) {
        if (mRenderType == PGRendererMethod.EM_MAKE_TYPE.RENDER_NORMAL) {
            mEffect = (String) params[0];
            if (mLiveEffect != null) {
                mLiveEffect.setEffectAlias(mEffect);
            }
        } else {
            mScenePath = (String) params[0];
            mSceneParam = (String) params[1];
            if (mLiveEffect != null) {
                mLiveEffect.loadTemplate(mScenePath, mSceneParam);
            }
        }
    }

    public void setRenderType(PGRendererMethod.EM_MAKE_TYPE type) {
        // The type is stored even without an effect, so initRenderParams applies it later.
        mRenderType = type;
        if (mLiveEffect != null) {
            mLiveEffect.setRenderType(type);
        }
    }

    public void setOrientation(int orientation) {
        if (mLiveEffect != null) {
            mLiveEffect.setOrientation(orientation);
        }
    }

    public void setMirror(int mirror) {
        if (mLiveEffect != null) {
            mLiveEffect.setMirror(mirror);
        }
    }

    @Override
    public abstract void init(SurfaceView surfaceView, SurfaceView liveSurfaceView, SurfaceHolder.Callback callback);

    @Override
    public abstract void destroy();

    @Override
    public abstract void startPreview(CameraManager.CameraProxy camera);

    @Override
    public abstract void preStartPreview();

    @Override
    public abstract void stopPreview(CameraManager.CameraProxy camera);

    @Override
    public abstract void setSurfaceVisibility(SurfaceView surfaceView, SurfaceView liveSurfaceView);

    @Override
    public SurfaceHolder getSurfaceHolder() {
        return null;
    }
}
