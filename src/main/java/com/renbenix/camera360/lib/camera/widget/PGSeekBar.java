package com.renbenix.camera360.lib.camera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A seek bar for the camera's controls: a track with a round thumb, horizontal or vertical, whose
 * value runs from 0 to 1 and is reported while the user drags.
 */
public class PGSeekBar extends View {

    private static final int TRACK_COLOR = 0x80FFFFFF;
    private static final int THUMB_COLOR = 0xFF41D2FF;

    public interface OnSeekChangedListener {
        void onSeekValueChanged(float value);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSeekChangedListener mListener;
    /* true: the track runs from bottom (0) to top (1); false: from left (0) to right (1) */
    private boolean mVertical;
    private float mValue;

    public PGSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSeekChangedListener(OnSeekChangedListener listener) {
        mListener = listener;
    }

    public void setOrientation(boolean vertical) {
        mVertical = vertical;
        invalidate();
    }

    /**
     * Moves the thumb without telling the listener.
     */
    public void setCurrentSeekValue(float value) {
        mValue = Math.max(0f, Math.min(1f, value));
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float radius = getThumbRadius();
                float value;
                if (mVertical) {
                    float length = getHeight() - 2 * radius;
                    value = length <= 0 ? 0 : (getHeight() - radius - event.getY()) / length;
                } else {
                    float length = getWidth() - 2 * radius;
                    value = length <= 0 ? 0 : (event.getX() - radius) / length;
                }
                setCurrentSeekValue(value);
                if (mListener != null) {
                    mListener.onSeekValueChanged(mValue);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private float getThumbRadius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = getThumbRadius();
        float cx;
        float cy;
        mPaint.setColor(TRACK_COLOR);
        mPaint.setStrokeWidth(radius / 3f);
        if (mVertical) {
            cx = getWidth() / 2f;
            canvas.drawLine(cx, radius, cx, getHeight() - radius, mPaint);
            cy = getHeight() - radius - mValue * (getHeight() - 2 * radius);
        } else {
            cy = getHeight() / 2f;
            canvas.drawLine(radius, cy, getWidth() - radius, cy, mPaint);
            cx = radius + mValue * (getWidth() - 2 * radius);
        }
        mPaint.setColor(THUMB_COLOR);
        canvas.drawCircle(cx, cy, radius, mPaint);
    }
}
