package com.renbenix.album.opengles;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;

/**
 * The drawing surface of the GL views, done in software: a 4x4 model-view matrix stack (column-major,
 * like OpenGL) and an alpha, over an android.graphics.Canvas. Each draw projects the four corners of
 * its rectangle through the matrix (with the perspective divide) and maps the rectangle onto them
 * with Matrix.setPolyToPoly, which is exact for a plane.
 */
public class GLESCanvas {

    public static final int SAVE_FLAG_ALL = 0xFFFFFFFF;
    public static final int SAVE_FLAG_ALPHA = 0x01;
    public static final int SAVE_FLAG_MATRIX = 0x02;

    private final Canvas mCanvas;
    private final float[] mMatrix = new float[16];
    private final float[] mTemp = new float[32];
    private float mAlpha = 1f;

    private final ArrayList<State> mStates = new ArrayList<State>();

    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix mDrawMatrix = new Matrix();
    private final float[] mSrcPoints = new float[8];
    private final float[] mDstPoints = new float[8];
    private final Rect mSrcRect = new Rect();
    private final RectF mDstRect = new RectF();

    private static class State {
        final int flags;
        final float alpha;
        final float[] matrix;

        State(int flags, float alpha, float[] matrix) {
            this.flags = flags;
            this.alpha = alpha;
            this.matrix = matrix;
        }
    }

    public GLESCanvas(Canvas canvas) {
        mCanvas = canvas;
        android.opengl.Matrix.setIdentityM(mMatrix, 0);
        mFillPaint.setStyle(Paint.Style.FILL);
    }

    public void save() {
        save(SAVE_FLAG_ALL);
    }

    /**
     * Saves the alpha (SAVE_FLAG_ALPHA) and/or the matrix (SAVE_FLAG_MATRIX) for the next restore().
     */
    public void save(int saveFlags) {
        float[] matrix = null;
        if ((saveFlags & SAVE_FLAG_MATRIX) != 0) {
            matrix = mMatrix.clone();
        }
        mStates.add(new State(saveFlags, mAlpha, matrix));
    }

    public void restore() {
        if (mStates.isEmpty()) throw new IllegalStateException("restore without save");
        State state = mStates.remove(mStates.size() - 1);
        if ((state.flags & SAVE_FLAG_ALPHA) != 0) {
            mAlpha = state.alpha;
        }
        if ((state.flags & SAVE_FLAG_MATRIX) != 0) {
            System.arraycopy(state.matrix, 0, mMatrix, 0, 16);
        }
    }

    public void setAlpha(float alpha) {
        mAlpha = alpha;
    }

    public float getAlpha() {
        return mAlpha;
    }

    public void translate(float x, float y) {
        android.opengl.Matrix.translateM(mMatrix, 0, x, y, 0);
    }

    public void translate(float x, float y, float z) {
        android.opengl.Matrix.translateM(mMatrix, 0, x, y, z);
    }

    public void scale(float sx, float sy, float sz) {
        android.opengl.Matrix.scaleM(mMatrix, 0, sx, sy, sz);
    }

    /**
     * Rotates by the angle (degrees) around the axis (x, y, z).
     */
    public void rotate(float angle, float x, float y, float z) {
        if (angle == 0) return;
        float[] temp = mTemp;
        android.opengl.Matrix.setRotateM(temp, 0, angle, x, y, z);
        android.opengl.Matrix.multiplyMM(temp, 16, mMatrix, 0, temp, 0);
        System.arraycopy(temp, 16, mMatrix, 0, 16);
    }

    /**
     * Post-multiplies the current matrix by the 4x4 column-major matrix at offset.
     */
    public void multiplyMatrix(float[] matrix, int offset) {
        float[] temp = mTemp;
        android.opengl.Matrix.multiplyMM(temp, 0, mMatrix, 0, matrix, offset);
        System.arraycopy(temp, 0, mMatrix, 0, 16);
    }

    /**
     * Fills the whole surface with black, whatever the matrix.
     */
    public void clearBuffer() {
        clearBuffer(null);
    }

    /**
     * Fills the whole surface with the colour given as {alpha, red, green, blue} in 0..1; anything
     * else than four values clears to black.
     */
    public void clearBuffer(float[] argb) {
        if (argb != null && argb.length == 4) {
            mCanvas.drawColor(Color.argb(Math.round(argb[0] * 255), Math.round(argb[1] * 255),
                    Math.round(argb[2] * 255), Math.round(argb[3] * 255)), PorterDuff.Mode.SRC);
        } else {
            mCanvas.drawColor(Color.BLACK, PorterDuff.Mode.SRC);
        }
    }

    /**
     * Fills the rectangle with the colour (ARGB), its alpha multiplied by the canvas alpha.
     */
    public void fillRect(float x, float y, float width, float height, int color) {
        if (!concatPlane(x, y, width, height)) return;
        mFillPaint.setColor(color);
        mFillPaint.setAlpha(Math.round(Color.alpha(color) * clampAlpha()));
        mDstRect.set(x, y, x + width, y + height);
        mCanvas.drawRect(mDstRect, mFillPaint);
        mCanvas.restore();
    }

    /**
     * Draws the whole bitmap stretched into the rectangle, with the canvas alpha.
     */
    public void drawBitmap(Bitmap bitmap, int x, int y, int width, int height) {
        if (bitmap == null || bitmap.isRecycled()) return;
        if (!concatPlane(x, y, width, height)) return;
        mBitmapPaint.setAlpha(Math.round(255 * clampAlpha()));
        mSrcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        mDstRect.set(x, y, x + width, y + height);
        mCanvas.drawBitmap(bitmap, mSrcRect, mDstRect, mBitmapPaint);
        mCanvas.restore();
    }

    private float clampAlpha() {
        return mAlpha < 0 ? 0 : (mAlpha > 1 ? 1 : mAlpha);
    }

    /**
     * Saves the android canvas and concatenates the projection of the rectangle's plane. Returns
     * false (nothing saved) when the rectangle is empty or lands behind the eye.
     */
    private boolean concatPlane(float x, float y, float width, float height) {
        if (width <= 0 || height <= 0) return false;
        float[] src = mSrcPoints;
        src[0] = x;
        src[1] = y;
        src[2] = x + width;
        src[3] = y;
        src[4] = x + width;
        src[5] = y + height;
        src[6] = x;
        src[7] = y + height;
        float[] point = mTemp;
        for (int i = 0; i < 4; i++) {
            point[0] = src[i * 2];
            point[1] = src[i * 2 + 1];
            point[2] = 0;
            point[3] = 1;
            android.opengl.Matrix.multiplyMV(point, 4, mMatrix, 0, point, 0);
            float w = point[7];
            if (w <= 0) return false;
            mDstPoints[i * 2] = point[4] / w;
            mDstPoints[i * 2 + 1] = point[5] / w;
        }
        if (!mDrawMatrix.setPolyToPoly(src, 0, mDstPoints, 0, 4)) return false;
        mCanvas.save();
        mCanvas.concat(mDrawMatrix);
        return true;
    }
}
