/*
 * Container for the camera preview's touch layer; when inflated, it finds a PreviewFrameView child
 * and a touch area by id. It serves as the frame view's PreviewRectInterface, so the frame view
 * masks around the rectangle given to setFrameRect, and a null rectangle hides that view. Touches
 * on the touch area go through a GestureDetector, whose down, single-tap, scroll and fling events
 * are forwarded to the OnCustomGestureListener set by the owner. The touch-to-capture flag is
 * seeded once from the business settings singleton.
 */
package com.renbenix.camera360.camera.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.renbenix.camera360.base.BaseView;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.photoedit.PreviewRectInterface;

import us.renbenix.baby360.R;

/**
 * 点击拍照视图
 */
public class TapCaptureView extends BaseView implements PreviewRectInterface {
    private boolean haveTouchScreen = false;
    private Rect frameRect = null;
    private PreviewFrameView previewFrameView;
    private Rect touchTipRect = null;

    private GestureDetector mGestureDetector = null;
    private OnCustomGestureListener mOnCustomGestureListener = null;

    public interface OnCustomGestureListener {
        boolean onDown(MotionEvent e);

        boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                        float velocityY);

        boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                         float distanceY);

        boolean onSingleTapUp(MotionEvent e);
    }

    public TapCaptureView(Context context) {
        super(context);
    }

    public TapCaptureView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        previewFrameView = (PreviewFrameView) findViewById(R.id.camera_preview_frame_view);
        // The setting is copied only here; later changes come only through setHaveTouchScreen.
        haveTouchScreen = CameraBusinessSettingModel.instance()
                .getTouchScreenTakePic();
        setHaveTouchScreen(haveTouchScreen);
        previewFrameView.setPreviewRectInterface(this);

        // Each forwarded gesture reports false while no custom listener is set.
        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return (mOnCustomGestureListener != null && mOnCustomGestureListener
                        .onDown(e));
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return (mOnCustomGestureListener != null && mOnCustomGestureListener
                        .onSingleTapUp(e));

            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                    float distanceX, float distanceY) {
                return (mOnCustomGestureListener != null && mOnCustomGestureListener
                        .onScroll(e1, e2, distanceX, distanceY));
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return (mOnCustomGestureListener != null && mOnCustomGestureListener
                        .onFling(e1, e2, velocityX, velocityY));
            }
        });
        mGestureDetector.setIsLongpressEnabled(true);

        final View touchView = findViewById(R.id.touch_view);
        touchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // With a listener set, the touch is always reported as handled, even when the
                // detector returns false, so the touch area keeps receiving the gesture after
                // down. Without one, the detector is not fed at all and false is returned.
                boolean retVal = mOnCustomGestureListener != null;
                retVal = (mOnCustomGestureListener != null && mGestureDetector
                        .onTouchEvent(motionEvent)) || retVal;
                return retVal;
            }
        });
    }

    public void setOnCustomGentureListener(OnCustomGestureListener listener) {
        mOnCustomGestureListener = listener;
    }

    /**
     * Returns whatever setTouchTipRect last stored, and null until then.
     */
    @Override
    public Rect getTouchTapRect() {
        return touchTipRect;
    }

    @Override
    public Rect getFrameRect() {
        return frameRect;
    }

    public void setHaveTouchScreen(boolean haveTouchScreen) {
        this.haveTouchScreen = haveTouchScreen;
    }

    /**
     * Visibility follows the rectangle: null makes the frame view GONE, and anything else makes it
     * VISIBLE.
     */
    public void setFrameRect(Rect frameRect) {
        this.frameRect = frameRect;
        if (null == this.frameRect) {
            previewFrameView.setVisibility(View.GONE);
        } else {
            previewFrameView.setVisibility(View.VISIBLE);
        }
    }

    public void setTouchTipRect(Rect touchTipRect) {
        this.touchTipRect = touchTipRect;
    }
}
