// Stand-in for the in-house photo-movie module com.hw.photomovie.app (only its R.java is in the tree):
// a plain player that loads the photos, shows them one after another on a GLSurfaceView with a slow
// zoom, and plays the music. Only the members the app calls are here.
package com.hw.photomovie.app.render;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;

import com.hw.photomovie.app.PhotoMovie;
import com.hw.photomovie.app.model.PhotoData;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renders the movie on a GLSurfaceView (OpenGL ES 2): the photo of the current moment, fitted
 * into the view on black and zoomed from 1.0 to 1.1 over its time.
 */
public class GLMovieRenderer extends MovieRenderer implements GLSurfaceView.Renderer {
    private static final String VERTEX = "attribute vec2 aPos; attribute vec2 aTex; uniform vec2 uScale;"
            + " varying vec2 vTex; void main() { gl_Position = vec4(aPos * uScale, 0.0, 1.0); vTex = aTex; }";
    private static final String FRAGMENT = "precision mediump float; varying vec2 vTex; uniform sampler2D uTex;"
            + " void main() { gl_FragColor = texture2D(uTex, vTex); }";

    private final GLSurfaceView mSurfaceView;
    private final FloatBuffer mQuad;
    private volatile PhotoMovie mMovie;
    private volatile int mElapsed;
    private int mProgram;
    private int mTexture;
    private Bitmap mTextureBitmap;
    private int mWidth;
    private int mHeight;

    public GLMovieRenderer(PhotoMovie movie, GLSurfaceView surfaceView) {
        mMovie = movie;
        mSurfaceView = surfaceView;
        float[] quad = {-1, -1, 0, 1, 1, -1, 1, 1, -1, 1, 0, 0, 1, 1, 1, 0};
        mQuad = ByteBuffer.allocateDirect(quad.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mQuad.put(quad).position(0);
        mSurfaceView.setEGLContextClientVersion(2);
        mSurfaceView.setRenderer(this);
        mSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    @Override
    public void drawFrame(PhotoMovie movie, int elapsedTime) {
        mMovie = movie;
        mElapsed = elapsedTime;
        mSurfaceView.requestRender();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        mProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(mProgram, shader(GLES20.GL_VERTEX_SHADER, VERTEX));
        GLES20.glAttachShader(mProgram, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT));
        GLES20.glLinkProgram(mProgram);
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        mTexture = textures[0];
        mTextureBitmap = null;
    }

    private static int shader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        mWidth = width;
        mHeight = height;
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        PhotoMovie movie = mMovie;
        if (movie == null || movie.getPhotoSource().size() == 0 || mWidth == 0 || mHeight == 0) {
            return;
        }
        int elapsed = mElapsed;
        int index = Math.min(elapsed / PhotoMovie.PHOTO_DURATION, movie.getPhotoSource().size() - 1);
        PhotoData data = movie.getPhotoSource().get(index);
        Bitmap bitmap = data.getBitmap();
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexture);
        if (bitmap != mTextureBitmap) {
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            mTextureBitmap = bitmap;
        }
        // Fit the photo into the view, then zoom from 1.0 to 1.1 over the photo's time.
        float photoRatio = bitmap.getWidth() / (float) bitmap.getHeight();
        float viewRatio = mWidth / (float) mHeight;
        float sx = photoRatio < viewRatio ? photoRatio / viewRatio : 1f;
        float sy = photoRatio < viewRatio ? 1f : viewRatio / photoRatio;
        float zoom = 1f + 0.1f * (elapsed % PhotoMovie.PHOTO_DURATION) / PhotoMovie.PHOTO_DURATION;
        GLES20.glUseProgram(mProgram);
        int pos = GLES20.glGetAttribLocation(mProgram, "aPos");
        int tex = GLES20.glGetAttribLocation(mProgram, "aTex");
        mQuad.position(0);
        GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 16, mQuad);
        GLES20.glEnableVertexAttribArray(pos);
        mQuad.position(2);
        GLES20.glVertexAttribPointer(tex, 2, GLES20.GL_FLOAT, false, 16, mQuad);
        GLES20.glEnableVertexAttribArray(tex);
        GLES20.glUniform2f(GLES20.glGetUniformLocation(mProgram, "uScale"), sx * zoom, sy * zoom);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "uTex"), 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }
}
