/*
 * Live preview for devices from Honeycomb on: the camera writes frames into a SurfaceTexture built
 * on the GL view's texture name, and the inherited live effect renders them on the
 * PGGLSurfaceView. The calls run in order: init keeps the view and hooks up the surface callback,
 * preStartPreview creates the effect and sets the preview size, and startPreview applies the
 * render settings, rebinds the texture and starts the camera. stopPreview or destroy ends it.
 */
package com.renbenix.camera360.camera.model;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.renbenix.camera360.lib.camera.lib.CameraManager;
import com.renbenix.camera360.lib.camera.lib.parameters.CameraSettingModel;
import com.renbenix.camera360.lib.camera.lib.parameters.SizeInfo;
import com.renbenix.lib.ApiHelper;
import com.renbenix.lib.log.GLogger;

import java.io.IOException;

import us.renbenix.androidsdk.PGGLSurfaceView;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class LivePreviewModelAfterHoneycomb extends AbsLivePreviewModel {
    private static final String TAG = LivePreviewModelAfterHoneycomb.class.getSimpleName();
    private SurfaceTexture mSurfaceTexture;
    private PGGLSurfaceView mPgglSurfaceView;
    private static final int TEXTURE_NAME = 1;

    @Override
    public void init(SurfaceView surfaceView, SurfaceView liveSurfaceView, SurfaceHolder.Callback callback) {
        // Only a PGGLSurfaceView can host the GL effect, so any other view type fails at once with
        // a RuntimeException.
        if (!(liveSurfaceView instanceof PGGLSurfaceView)) {
            throw new RuntimeException("must use PGGLSurfaceView as live surfaceView");
        }
        mPgglSurfaceView = (PGGLSurfaceView) liveSurfaceView;
        SurfaceHolder holder = mPgglSurfaceView.getHolder();
        holder.addCallback(callback);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void destroy() {
        // Passes a null buffer on to the live effect if one exists.
        setBuffer(null);
        if (ApiHelper.AFTER_ICE_CREAM_SANDWICH) {
            if (mSurfaceTexture != null) {
                mSurfaceTexture.release();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void startPreview(CameraManager.CameraProxy camera) {
        GLogger.d(TAG, "startPreview mSurfaceTexture " + mSurfaceTexture);
        // Runs before the texture is bound, so the effect has its filter, mirror, facing and
        // render type for the first frame.
        initRenderParams(camera.getFacing() == Camera.CameraInfo.CAMERA_FACING_FRONT);
        try {
            //SurfaceTexture必须使用前创建好才行
            int textureName = mPgglSurfaceView.getSurfaceTextureName();
            // -1 means the GL view has reported no texture yet, and texture name 1 is used in its
            // place.
            if (textureName == -1) {
                textureName = TEXTURE_NAME;
            }
            // On Ice Cream Sandwich and later the previous texture is released before a new one
            // replaces it.
            if (ApiHelper.AFTER_ICE_CREAM_SANDWICH && mSurfaceTexture != null) {
                mSurfaceTexture.release();
            }
            mSurfaceTexture = new SurfaceTexture(textureName);
            camera.setPreviewTexture(mSurfaceTexture);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // This is reached even when binding failed with IOException, whose trace is only printed.
        camera.startPreview();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void stopPreview(CameraManager.CameraProxy camera) {
        GLogger.d(TAG, "stopPreview start");
        if (camera != null) {
            camera.stopPreview();
        }
    }

    @Override
    public void setSurfaceVisibility(SurfaceView surfaceView, SurfaceView liveSurfaceView) {
        surfaceView.setVisibility(View.GONE);
        liveSurfaceView.setVisibility(View.VISIBLE);
    }

    @Override
    public void preStartPreview() {
        SizeInfo previewSize = CameraSettingModel.instance().getPreviewSize();
        // Needs init to have set mPgglSurfaceView first; the size comes from the stored camera
        // settings.
        setGLSurfaceView(mPgglSurfaceView);
        setPreviewSize(previewSize.getWidth(), previewSize.getHeight());
    }

    @Override
    public SurfaceHolder getSurfaceHolder() {
        return null;
    }

}
