/*
 * Bottom bar of the camera screen holding a shutter button and a function button, both found by id
 * once the layout is inflated. The view listens to its own buttons and turns their events into
 * calls on an ICameraBottomMenuView listener. A tap on the function button cancels the camera, and
 * a long press on the shutter reports a long click. A shutter press is classed on release as a
 * click or a swipe by comparing its down and up positions. The Mode value is only stored and
 * returned here.
 */
package com.renbenix.camera360.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import us.renbenix.baby360.R;
import us.renbenix.baby360.album.view.ScaleImageView;

public class CameraBottomMenuView2 extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener
{
    public enum Mode
    {
        TAKE_PICTURE,
        SELECT_EFFECT
    }

    /**
     * Pixel distance on either axis beyond which a shutter press counts as a swipe rather than a
     * click.
     */
    private static final float MOVE_DISTANCE = 100.0f;

    private Mode mMode = Mode.TAKE_PICTURE;
    private ICameraBottomMenuView mListener;
    private ScaleImageView mShutterBtn;
    private ImageView mFunctionBtn;

    /**
     * Down and up coordinates of the current shutter press in the button's own coordinates; they
     * are cleared to zero after each release, and zero is read as "no down recorded".
     */
    private float mTouchDownX = 0.0f;
    private float mTouchDownY = 0.0f;
    private float mTouchUpX = 0.0f;
    private float mTouchUpY = 0.0f;

    public CameraBottomMenuView2(Context context)
    {
        super(context, null);
    }

    public CameraBottomMenuView2(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
    }

    @Override
    public void onClick(View v)
    {
        // Fires only for the function button and only while it is clickable.
        if (null != mListener && v == mFunctionBtn && mFunctionBtn.isClickable())
        {
            mListener.onCancelCamera();
        }
    }

    @Override
    public boolean onLongClick(View v)
    {
        boolean consumed = false;
        if(null != mListener)
        {
            mListener.onShutterBtnLongClick();
            consumed = true;
        }

        return consumed;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        boolean consumed = false;
        if(null != mListener)
        {
            // Down and up are left unconsumed so the button's own touch handling still sees them,
            // which is what lets the long-click listener fire; every other action is consumed, but
            // only when a listener is set.
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                mTouchDownX = event.getX();
                mTouchDownY = event.getY();
            }
            else if (event.getAction() == MotionEvent.ACTION_UP)
            {
                mTouchUpX = event.getX();
                mTouchUpY = event.getY();

                // A release counts as a swipe when either axis moved more than MOVE_DISTANCE from
                // a non-zero down point. For example, down at x 50 and up at x 180 gives 130 >
                // 100, so onShutterBtnMoving is called. A down at exactly 0 on an axis never makes
                // that axis count.
                if ((Math.abs(mTouchUpX - mTouchDownX) > MOVE_DISTANCE && mTouchDownX != 0.0f) || (Math.abs(mTouchUpY - mTouchDownY) > MOVE_DISTANCE && mTouchDownY != 0.0f))
                {
                    mListener.onShutterBtnMoving();
                    clearTouchValue();
                }
                else
                {
                    mListener.onShutterBtnClick();
                    clearTouchValue();
                }
            }
            else
            {
                consumed = true;
            }
        }

        return consumed;
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        mShutterBtn = (ScaleImageView) findViewById(R.id.shutter_btn);
        // Both listeners go on the shutter, and a long press still ends in an up event, so it is
        // followed by a click or moving callback as well.
        mShutterBtn.setOnLongClickListener(this);
        mShutterBtn.setOnTouchListener(this);

        mFunctionBtn = (ImageView) findViewById(R.id.function_btn);
        mFunctionBtn.setOnClickListener(this);
    }

    public void changeMode(Mode mode)
    {
        mMode = mode;
    }

    public Mode getCurrentMode()
    {
        return mMode;
    }

    public void hideFunctionBtn()
    {
        mFunctionBtn.setVisibility(View.INVISIBLE);
    }

    public void showFunctionBtn()
    {
        mFunctionBtn.setVisibility(View.VISIBLE);
    }

    public ImageView getShutterBtn()
    {
        return mShutterBtn;
    }

    public ImageView getFunctionBtn()
    {
        return mFunctionBtn;
    }

    public void setFunctionBtn(int btnRes)
    {
        mFunctionBtn.setImageResource(btnRes);
        mFunctionBtn.setVisibility(View.VISIBLE);
    }

    public void showModeFunctionNewPoint()
    {
        return;
    }

    public void hideModeFunctionNewPoint()
    {
        return;
    }

    private void clearTouchValue()
    {
        mTouchDownX = 0.0f;
        mTouchDownY = 0.0f;
        mTouchUpX = 0.0f;
        mTouchUpY = 0.0f;
    }

    public void setListener(ICameraBottomMenuView listener)
    {
        this.mListener = listener;
    }

    /**
     * Callbacks to the owner; this class itself calls the three shutter methods and
     * onCancelCamera.
     */
    public interface ICameraBottomMenuView
    {
        public void onShutterBtnClick();

        public void onShutterBtnLongClick();

        public void onShutterBtnMoving();

        public void onGalleryEnterClick();

        public void onCancelCamera();

        public void gotoTakeVideo();
    }
}
