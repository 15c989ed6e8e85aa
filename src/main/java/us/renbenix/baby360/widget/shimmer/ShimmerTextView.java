package us.renbenix.baby360.widget.shimmer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView over which a band of the reflection colour sweeps from left to right while a Shimmer
 * runs on it.
 */
public class ShimmerTextView extends TextView {

    private int mReflectionColor = 0xffffffff;
    private boolean mShimmering;
    /** Position of the band: 0 = just left of the text, 1 = just right of it. */
    private float mProgress;
    private final Matrix mGradientMatrix = new Matrix();

    public ShimmerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setReflectionColor(int color) {
        mReflectionColor = color;
        invalidate();
    }

    void setShimmering(boolean shimmering) {
        mShimmering = shimmering;
        if (!shimmering) {
            getPaint().setShader(null);
        }
        invalidate();
    }

    void setShimmerProgress(float progress) {
        mProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        if (mShimmering && width > 0) {
            int textColor = getCurrentTextColor();
            LinearGradient gradient = new LinearGradient(-width, 0, 0, 0,
                    new int[]{textColor, mReflectionColor, textColor},
                    new float[]{0f, 0.5f, 1f}, Shader.TileMode.CLAMP);
            mGradientMatrix.setTranslate(mProgress * 2 * width, 0);
            gradient.setLocalMatrix(mGradientMatrix);
            getPaint().setShader(gradient);
        }
        super.onDraw(canvas);
    }
}
