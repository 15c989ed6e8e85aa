/*
 * Layout that holds the two preview surfaces, a plain SurfaceView and a PGGLSurfaceView. Both are
 * found by id only once inflation finishes, so the getters return null before onFinishInflate
 * runs.
 */
package com.renbenix.camera360.lib.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import us.renbenix.androidsdk.PGGLSurfaceView;
import us.renbenix.baby360.R;

public class PreviewView extends RelativeLayout {
    private SurfaceView mSurfaceView;
    private PGGLSurfaceView mRenderSurfaceView;

    public PreviewView(Context context) {
        this(context, null);
    }

    public PreviewView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public PreviewView(final Context context, final AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must hold sur_camera and gls_camera with these view types, or the casts throw
        // ClassCastException.
        mSurfaceView = (SurfaceView) findViewById(R.id.sur_camera);
        mRenderSurfaceView = (PGGLSurfaceView) findViewById(R.id.gls_camera);
    }

    public PGGLSurfaceView getRenderSurfaceView() {
        return mRenderSurfaceView;
    }

    public SurfaceView getSurfaceView() {
        return mSurfaceView;
    }
}
