/*
 * Live-preview model that sends camera frames to an ordinary SurfaceView and displays through a
 * PGGLSurfaceView. init registers the caller's callback on the preview surface's holder and keeps
 * the GL view. preStartPreview hands that GL view and the configured preview size to the base
 * class. startPreview sets render parameters for the camera's facing, then attaches the preview
 * holder and starts the camera.
 */
package com.renbenix.camera360.camera.model;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.renbenix.camera360.lib.camera.lib.CameraManager;
import com.renbenix.camera360.lib.camera.lib.parameters.CameraSettingModel;
import com.renbenix.camera360.lib.camera.lib.parameters.SizeInfo;
import com.renbenix.lib.log.GLogger;

import us.renbenix.androidsdk.PGGLSurfaceView;

public class LivePreviewModel extends AbsLivePreviewModel {
    private static final String TAG = LivePreviewModel.class.getSimpleName();

    private SurfaceHolder mHolder;

    private PGGLSurfaceView mPgglSurfaceView;

    @Override
    public void init(SurfaceView previewSurfaceView, SurfaceView liveSurfaceView, SurfaceHolder.Callback callback) {
        // Any other live view type fails fast here, before any state is stored.
        if (liveSurfaceView instanceof PGGLSurfaceView) {
            mHolder = previewSurfaceView.getHolder();
            mHolder.addCallback(callback);
            // Push-buffer type lets the camera supply frames directly to this holder via
            // setPreviewDisplay.
            mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            mPgglSurfaceView = (PGGLSurfaceView) liveSurfaceView;
        } else {
            throw new RuntimeException("must use PGGLSurfaceView as live surfaceView");
        }
    }

    @Override
    public void destroy() {
        setBuffer(null);
    }

    @Override
    public void startPreview(CameraManager.CameraProxy camera) {
        GLogger.d(TAG, "startPreview");
        // A facing value of 1 matches the Android front-camera constant; render parameters are set
        // before the preview starts.
        boolean isFrontCamera = camera.getFacing() == 1;
        initRenderParams(isFrontCamera);
        camera.setPreviewDisplay(mHolder);
        camera.startPreview();
    }

    @Override
    public void stopPreview(CameraManager.CameraProxy camera) {
        GLogger.i(TAG, "stopPreview start");
        if (null != camera) {
            camera.stopPreview();
        }
    }

    @Override
    public void setSurfaceVisibility(SurfaceView previewSurfaceView, SurfaceView liveSurfaceView) {
        previewSurfaceView.setVisibility(View.VISIBLE);
        liveSurfaceView.setVisibility(View.VISIBLE);
        // The cast assumes a RelativeLayout parent. The preview view stays VISIBLE, which keeps
        // its surface alive for the camera, but shrinks to 1x1 pixel, leaving the GL view to fill
        // the screen.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) previewSurfaceView.getLayoutParams();
        params.width = 1;
        params.height = 1;
        previewSurfaceView.setLayoutParams(params);
    }

    @Override
    public void preStartPreview() {
        // Preview dimensions come from the shared camera settings, not from either view.
        SizeInfo sizeInfo = CameraSettingModel.instance().getPreviewSize();
        setGLSurfaceView(mPgglSurfaceView);
        setPreviewSize(sizeInfo.getWidth(), sizeInfo.getHeight());
    }
}
