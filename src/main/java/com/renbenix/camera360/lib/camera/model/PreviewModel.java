/*
 * Drives the plain SurfaceView camera preview. init attaches the caller's callback to that view's
 * holder and marks it push-buffers, startPreview hands the same holder to the camera proxy before
 * starting, and destroy drops it. The holder is the only shared state, so startPreview run before
 * init or after destroy passes a null holder. setSurfaceVisibility shows the plain view at full
 * size and hides the render view, while preStartPreview and onPreviewFrame do nothing here.
 */
package com.renbenix.camera360.lib.camera.model;

import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.renbenix.camera360.lib.camera.lib.CameraManager;

public class PreviewModel implements IPreviewModel {
    private static final String TAG = PreviewModel.class.getSimpleName();

    /**
     * Set in init and cleared in destroy; startPreview and getSurfaceHolder read it.
     */
    private SurfaceHolder mHolder;

    @Override
    public void init(final SurfaceView surfaceView, final SurfaceView renderView, SurfaceHolder.Callback callback) {
        Log.d(TAG, "init");
        mHolder = surfaceView.getHolder();
        mHolder.addCallback(callback);
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void destroy() {
        Log.d(TAG, "destroy");
        mHolder = null;
    }

    @Override
    public void preStartPreview() {
        
    }

    @Override
    public void onPreviewFrame(byte[] buffer, Camera camera) {
    }

    @Override
    public SurfaceHolder getSurfaceHolder() {
        return mHolder;
    }

    @Override
    public void startPreview(CameraManager.CameraProxy camera) {
        Log.d(TAG, "startPreview  mHolder" + mHolder);
        // The display surface is attached before the start call so the preview has somewhere to
        // draw.
        camera.setPreviewDisplay(mHolder);
        camera.startPreview();
    }

    @Override
    public void stopPreview(CameraManager.CameraProxy camera) {
        Log.d(TAG, "stopPreview");
        // A null camera makes this a no-op.
        if (camera != null) {
            camera.stopPreview();
        }
    }

    @Override
    public void setSurfaceVisibility(final SurfaceView surfaceView, final SurfaceView renderSurfaceView) {
        if (surfaceView.getVisibility() != View.VISIBLE) {
            surfaceView.setVisibility(View.VISIBLE);
        }
        // The render view is optional; when it is given, it is removed from layout with GONE
        // rather than just hidden.
        if (renderSurfaceView != null) {
            renderSurfaceView.setVisibility(View.GONE);
        }

        // Width and height are forced to MATCH_PARENT, so any earlier size on the view is
        // replaced.
        ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        surfaceView.setLayoutParams(layoutParams);
    }

}
