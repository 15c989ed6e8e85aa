/*
 * Lets a ValueAnimator move between two Matrix values by blending each of their nine entries.
 */
package us.renbenix.baby360.album.view;

import android.animation.TypeEvaluator;
import android.graphics.Matrix;

class MatrixTypeEvaluator implements TypeEvaluator<Matrix> {
    private float[] mStart = new float[9];
    private float[] mEnd = new float[9];
    private float[] mMid = new float[9];
    /**
     * Reused result: each call overwrites it, so callers copy it before the next frame.
     */
    private Matrix mMidMatrix = new Matrix();

    @Override
    public Matrix evaluate(float fraction, Matrix startValue, Matrix endValue) {
        if(startValue != null && endValue != null) {
            startValue.getValues(mStart);
            endValue.getValues(mEnd);
            for(int i = 0;i < mMid.length; i++) {
                // Linear blend: fraction 0.5 between scales 1 and 3 gives 2.
                mMid[i] = mStart[i] + (mEnd[i] - mStart[i])*fraction;
            }
            mMidMatrix.setValues(mMid);
            return mMidMatrix;
        }

        return endValue;
    }
}
