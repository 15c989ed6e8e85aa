// Stand-in for PGGLSurfaceView of the GPU image SDK us.renbenix.androidsdk, which no registry
// serves. A GLSurfaceView (it lays out, takes input and keeps its holder like any SurfaceView)
// whose renderer runs the PGRendererMethod last handed to renderAction on the GL thread, after
// telling it the surface size. The vendor engine's drawing is not here: each frame only clears
// the surface (see PGRendererMethod). No GL texture is made for a camera SurfaceTexture, so
// getSurfaceTextureName answers -1.
package us.renbenix.androidsdk;

import android.content.Context;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.util.AttributeSet;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class PGGLSurfaceView extends GLSurfaceView {

    private final Object lock = new Object();
    private PGRendererMethod pendingMethod = null;
    private Rect frameRect = null;
    private int surfaceWidth = 0;
    private int surfaceHeight = 0;
    private volatile int fps = 0;
    private int framesInSecond = 0;
    private long secondStart = 0;

    public PGGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
        setRenderer(new MethodRenderer());
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    /** Runs the method on the render thread at the next frame; a later call replaces a waiting one. */
    public void renderAction(PGRendererMethod method) {
        synchronized (lock) {
            pendingMethod = method;
        }
        requestRender();
    }

    /** Frames drawn in the last whole second. */
    public int getFps() {
        return fps;
    }

    /** The GL texture for the camera's SurfaceTexture; the stand-in makes none. */
    public int getSurfaceTextureName() {
        return -1;
    }

    /** The part of the view the picture is framed in; null for the whole view. */
    public void setFrameRect(Rect rect) {
        synchronized (lock) {
            frameRect = rect == null ? null : new Rect(rect);
        }
    }

    private class MethodRenderer implements Renderer {

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            synchronized (lock) {
                surfaceWidth = width;
                surfaceHeight = height;
            }
            GLES20.glViewport(0, 0, width, height);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            PGRendererMethod method;
            int width;
            int height;
            synchronized (lock) {
                method = pendingMethod;
                pendingMethod = null;
                width = surfaceWidth;
                height = surfaceHeight;
            }
            GLES20.glClearColor(0f, 0f, 0f, 1f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            if (method != null) {
                method.tellScreenSize(width, height);
                method.rendererAction();
            }
            countFrame();
        }
    }

    private void countFrame() {
        long now = SystemClock.uptimeMillis();
        if (secondStart == 0) {
            secondStart = now;
        }
        framesInSecond++;
        if (now - secondStart >= 1000) {
            fps = (int) (framesInSecond * 1000L / (now - secondStart));
            framesInSecond = 0;
            secondStart = now;
        }
    }
}
