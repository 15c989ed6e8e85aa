/*
 * Draws a tappable info icon in the GL album views, switching between two textures while a finger
 * is down. Touch events reach onTouch, which feeds a GestureDetector: onDown sets the pressed
 * flag, and onSingleTapUp clears it and notifies the click listener. ACTION_UP or ACTION_CANCEL
 * also clears the flag for gestures that end without a tap. Each change of the flag calls
 * invalidate, so render draws the matching texture, offset by the padding.
 */
package com.renbenix.camera360.gallery.ui.view;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.renbenix.album.opengles.GLESCanvas;
import com.renbenix.album.opengles.ResourceTexture;
import com.renbenix.album.opengles.Texture;
import com.renbenix.album.views.GLBaseView;

import us.renbenix.baby360.R;

public class PhotoInfoIcon extends GLBaseView {

    private static final String TAG = PhotoInfoIcon.class.getSimpleName();

    private Activity mActivity;
    private Texture mIconTexture;
    private Texture mIconPressedTexture;
    private boolean mPressed;
    private GestureDetector mGestureDetector;
    private int mPadding;
    private OnClickListener mOnClickListener;

    public PhotoInfoIcon(Activity activity) {
        mActivity = activity;

        // Both textures are built once here; render chooses between them, while the size getters
        // read only mIconTexture.
        mIconTexture = new ResourceTexture(mActivity, R.drawable.album_photo_icon_info_click);
        mIconPressedTexture = new ResourceTexture(mActivity, R.drawable.album_photo_icon_info);

        mGestureDetector = new GestureDetector(mActivity, new GestureDetector.OnGestureListener() {

            @Override
            public boolean onDown(MotionEvent event) {
                setPressed(true);
                return false;
            }

            @Override
            public void onShowPress(MotionEvent event) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                // The pressed state is cleared first, and the listener then receives this view as
                // the click source.
                setPressed(false);

                if (mOnClickListener != null) {
                    mOnClickListener.onClick(PhotoInfoIcon.this);
                }
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent event, MotionEvent event2, float distanceX,
                    float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent event) {
            }

            @Override
            public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX,
                    float velocityY) {
                return false;
            }
        });
    }

    public void setPressed(boolean pressed) {
        // The guard skips invalidate when the state is unchanged, so repeated calls from onDown
        // and ACTION_UP cause no extra redraws.
        if (mPressed != pressed) {
            mPressed = pressed;
            invalidate();
        }
    }

    @Override
    public void render(GLESCanvas canvas) {
        super.render(canvas);
        if (mPressed) {
            // Both textures are drawn at (mPadding, mPadding) from the view's top-left, so a
            // padding of 4 shifts the icon 4 units right and 4 units down.
            mIconPressedTexture.draw(canvas, mPadding, mPadding);
        } else {
            mIconTexture.draw(canvas, mPadding, mPadding);
        }
    }

    @Override
    protected boolean onTouch(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        // A drag, fling or long press never reaches onSingleTapUp, so these cases clear the
        // pressed look without firing a click.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                break;
            default:
                break;
        }
        // Returns true for every event, whatever the detector reports, so this view keeps
        // receiving the rest of the gesture.
        return true;
    }

    /**
     * The width and height come from the unpressed texture only and do not include the padding.
     */
    public int getIconWidth() {
        return mIconTexture.getWidth();
    }

    public int getIconHeight() {
        return mIconTexture.getHeight();
    }

    public void setPadding(int padding) {
        mPadding = padding;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

}
