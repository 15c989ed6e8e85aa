/*
 * Shows the camera preview by drawing it straight onto the main SurfaceView's holder. init must
 * run before startPreview, because startPreview hands the stored holder to the camera proxy; after
 * destroy the holder is null. setSurfaceVisibility shows the main surface and hides the optional
 * live surface. The frame callback and the pre-start hook do nothing.
 */
package com.renbenix.camera360.video;

import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.renbenix.camera360.lib.camera.lib.CameraManager;
import com.renbenix.camera360.lib.camera.model.IPreviewModel;
import com.renbenix.lib.log.GLogger;

public class VideoPreviewModel implements IPreviewModel {
    private static final String TAG = VideoPreviewModel.class.getSimpleName();
    /**
     * Set in init, cleared in destroy, and passed to the camera in startPreview.
     */
    private SurfaceHolder mHolder;
    @Override
    public void init(SurfaceView surfaceView, SurfaceView surfaceViewLive, SurfaceHolder.Callback callback) {
        Log.d(TAG, "init");
        mHolder=surfaceView.getHolder();
        mHolder.addCallback(callback);
        // Push-buffer type is required for camera preview on older Android versions and is ignored
        // on API 11 and later.
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void destroy() {
        Log.d(TAG, "destroy");
        mHolder=null;
    }

    @Override
    public void startPreview(CameraManager.CameraProxy camera) {
        Log.d(TAG, "startPreview  mHolder" + mHolder);
        camera.setPreviewDisplay(mHolder);
        camera.startPreview();
    }

    @Override
    public void stopPreview(CameraManager.CameraProxy camera) {
        Log.d(TAG, "stopPreview");
        // A null camera is tolerated here, unlike in startPreview.
        if (camera!=null)
            camera.stopPreview();
    }

    @Override
    public void setSurfaceVisibility(SurfaceView surfaceView, SurfaceView surfaceViewLive) {
        GLogger.i(TAG, "setSurfaceVisibility");
        surfaceView.setVisibility(View.VISIBLE);
        // The live surface is optional, so a null one is skipped.
        if (surfaceViewLive != null) surfaceViewLive.setVisibility(View.GONE);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
    }

    @Override
    public void preStartPreview() {

    }

    @Override
    public SurfaceHolder getSurfaceHolder() {
        return mHolder;
    }
}
