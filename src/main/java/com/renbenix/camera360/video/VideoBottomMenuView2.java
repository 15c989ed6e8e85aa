/*
 * Bottom control bar for video recording, filled from an XML layout. onFinishInflate finds the
 * child views and attaches this view as their click, long-click and touch listener. Shutter taps
 * and drags are told apart by comparing touch-down and touch-up coordinates. Those events, long
 * presses, cancel clicks and import clicks are all passed to one IVideoBottomMenuView listener.
 * updateStartRecodeView swaps the shutter icon with a scale animation and keeps the shutter
 * disabled until the animation ends. Only the two-argument constructor builds those animations.
 */
package com.renbenix.camera360.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import us.renbenix.baby360.R;

public class VideoBottomMenuView2 extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener,
        View.OnTouchListener {

    private ImageView mShutterBtn;

    private ImageView mShutterBtn_Internal;

    private ImageView mCancelRecordVideo;

    private ImageView mVideoImport;

    private View mImportLayout;

    private IVideoBottomMenuView mListener;

    private TextView mRecordTimeView;

    /**
     * Compared with MotionEvent coordinates, which are in pixels.
     */
    private static final float MOVE_DISTANCE = 100f;

    /**
     * Zero means no touch-down has been recorded. The values are reset after every touch-up.
     */
    private float mTouchDownX = 0, mTouchDownY = 0, mTouchUpX = 0, mTouchUpY = 0;

    /**
     * The last state applied by updateStartRecodeView, so that repeated calls with the same state
     * do nothing.
     */
    private boolean mIsRecording = false;

    /**
     * Passes null attributes and builds none of the animation fields.
     */
    public VideoBottomMenuView2(Context context) {
        super(context, null);
    }

    /**
     * 底部管理面板的构造函数
     */
    public VideoBottomMenuView2(Context context, AttributeSet attrs) {
        super(context, attrs);

        mAlphaAnimOut = new AlphaAnimation(1f, 0f);
        mAlphaAnimOut.setDuration(300);

        mAlphaAnimIn = new AlphaAnimation(0f, 1f);
        mAlphaAnimIn.setDuration(300);

        mScaleAnimIn = new ScaleAnimation(0.5f, 1f, 0.5f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mScaleAnimIn.setDuration(200);
        // The shutter stays disabled from updateStartRecodeView until this animation ends.
        mScaleAnimIn.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation arg0) {

            }

            public void onAnimationRepeat(Animation arg0) {

            }

            public void onAnimationEnd(Animation arg0) {
                mShutterBtn.setEnabled(true);
            }
        });

        // Starts at 1.5 times the size and shrinks to normal in 100 ms. It is played when
        // recording starts.
        mScaleAnimOut = new ScaleAnimation(1.5f, 1f, 1.5f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mScaleAnimOut.setDuration(100);
        mScaleAnimOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                mShutterBtn.setEnabled(true);
            }
        });

    }

    @Override
    public void onClick(View v) {
        if(mListener != null) {
            // Checks isClickable, so a view made unclickable elsewhere ignores clicks even though
            // its listener is still attached.
            if(v == mCancelRecordVideo && mCancelRecordVideo.isClickable()) {
                mListener.onCancelRecordVideo();
            } else if(v == mImportLayout && mImportLayout.isClickable()) {
                mListener.onVideoImport();
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if(mListener != null) {
            mListener.onShutterBtnLongClick();
            // Returning true consumes the long press.
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if(mListener != null) {
            if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                mTouchDownX = motionEvent.getX();
                mTouchDownY = motionEvent.getY();
            } else if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                mTouchUpX = motionEvent.getX();
                mTouchUpY = motionEvent.getY();
                // For example, down at x=50 and up at x=180 is 130 > 100, which counts as a drag.
                // A down coordinate of exactly 0 is read as "no down recorded".
                if((Math.abs(mTouchUpX - mTouchDownX) > MOVE_DISTANCE && mTouchDownX != 0)
                        || (Math.abs(mTouchUpY - mTouchDownY) > MOVE_DISTANCE && mTouchDownY != 0)) {
                    mListener.onShutterBtnMoving();
                } else {
                    mListener.onShutterBtnClick();
                }
                clearTouchValue();
            } else {
                // When a listener is set, actions other than down and up, such as moves, are
                // consumed.
                return true;
            }
        }
        // Down and up return false, so the view's own touch handling still runs; that handling
        // drives the long-click listener. Without a listener, every event passes through.
        return false;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only after inflation, so lookups and wiring happen here. Every one of
        // these ids must be present in the layout.
        mShutterBtn = (ImageView) findViewById(R.id.shutter_btn);
        mShutterBtn.setOnLongClickListener(this);
        mShutterBtn.setOnTouchListener(this);

        mShutterBtn_Internal = (ImageView) findViewById(R.id.shutter_btn_internal);
        // The inner shutter image is disabled and only shows the start or stop icon.
        mShutterBtn_Internal.setEnabled(false);

        mCancelRecordVideo = (ImageView) findViewById(R.id.function_btn);
        mCancelRecordVideo.setOnClickListener(this);

        mVideoImport = (ImageView) findViewById(R.id.function_btn_right);
        mImportLayout = findViewById(R.id.video_import_layout);
        mImportLayout.setClickable(true);
        mImportLayout.setOnClickListener(this);

        mRecordTimeView = (TextView) findViewById(R.id.record_time);
    }

    public void updateRecordTimeView(String recordTime) {
        if(mRecordTimeView.getVisibility() != View.VISIBLE) {
            mRecordTimeView.setVisibility(View.VISIBLE);
        }
        // Appends the localized seconds suffix to the given time text.
        String secondString = getContext().getResources().getString(R.string.record_time_sec);
        mRecordTimeView.setText(recordTime + secondString);
    }

    public void hideRecordTimeView() {
        // INVISIBLE keeps the view's space in the layout.
        mRecordTimeView.setVisibility(View.INVISIBLE);
    }

    public void updateCancelRecordView(boolean isRecording) {
        if(isRecording) {
            mCancelRecordVideo.setVisibility(View.VISIBLE);
        } else {
            mCancelRecordVideo.setVisibility(View.INVISIBLE);
        }
    }

    private AlphaAnimation mAlphaAnimOut;

    private AlphaAnimation mAlphaAnimIn;

    private ScaleAnimation mScaleAnimIn;

    private ScaleAnimation mScaleAnimOut;

    public void updateStartRecodeView(boolean isRecording) {
        // Acts only when the state changes.
        if(isRecording && !mIsRecording) {
            mIsRecording = true;
            mShutterBtn_Internal.setImageResource(R.drawable.btn_shutter_video_stop);
            mShutterBtn_Internal.startAnimation(mScaleAnimOut);
            // Re-enabled by the end listener of mScaleAnimOut.
            mShutterBtn.setEnabled(false);
        } else if(!isRecording && mIsRecording) {
            mIsRecording = false;
            mShutterBtn_Internal.setImageResource(R.drawable.btn_shutter_video_start);
            mShutterBtn_Internal.startAnimation(mScaleAnimIn);
            // Re-enabled by the end listener of mScaleAnimIn, which grows from half size over 200
            // ms.
            mShutterBtn.setEnabled(false);
        }
    }

    /**
     * Resets to zero, which onTouch reads as "no touch-down recorded".
     */
    private void clearTouchValue() {
        mTouchDownX = 0;
        mTouchDownY = 0;
        mTouchUpX = 0;
        mTouchUpY = 0;
    }

    public void setListener(IVideoBottomMenuView listener) {
        this.mListener = listener;
    }

    public interface IVideoBottomMenuView {

        void onShutterBtnClick();

        void onShutterBtnLongClick();

        void onShutterBtnMoving();

        void onVideoImport();

        void onCancelRecordVideo();

    }

    public enum Mode {
        TAKE_PICTURE, SELECT_EFFECT
    }
}
