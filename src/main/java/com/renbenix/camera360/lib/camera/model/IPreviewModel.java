package com.renbenix.camera360.lib.camera.model;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.renbenix.camera360.lib.camera.lib.CameraManager;

/**
 * How the camera preview reaches the screen: a plain surface, or a live-rendered one fed with the
 * preview frames.
 */
public interface IPreviewModel {
    void init(SurfaceView surfaceView, SurfaceView renderSurfaceView, SurfaceHolder.Callback callback);

    void destroy();

    /**
     * Called before the camera's preview starts.
     */
    void preStartPreview();

    void onPreviewFrame(byte[] data, Camera camera);

    SurfaceHolder getSurfaceHolder();

    void startPreview(CameraManager.CameraProxy camera);

    void stopPreview(CameraManager.CameraProxy camera);

    /**
     * Shows the surface this model draws on and hides the other one.
     */
    void setSurfaceVisibility(SurfaceView surfaceView, SurfaceView renderSurfaceView);
}
