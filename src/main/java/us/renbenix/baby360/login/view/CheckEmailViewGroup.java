/*
 * Shows an email input with a status icon drawn over its right end, and drives that icon from
 * validation states. Callers pass a state to changePromptIconState, which records it at once and
 * posts it as a message. The inner handler later swaps the icon's image, visibility and spin
 * animation to match. While the recorded state is STATE_FAIL, tapping the icon clears the input.
 * Both children are looked up by id in onFinishInflate, and measuring and layout assume they were
 * found there.
 */
package us.renbenix.baby360.login.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import com.renbenix.camera360.lib.ui.RotateTextToast;

import us.renbenix.baby360.R;

public class CheckEmailViewGroup extends ViewGroup{
    /**
     * These state values also serve as Message.what codes for the handler. STATE_BASE has no
     * handler case, so sending it only updates mState.
     */
    public static final int STATE_BASE = 0;
    public static final int STATE_HIDE = 1;
    public static final int STATE_SHOW = 2;
    public static final int STATE_PROGRESS = 3;
    public static final int STATE_FAIL = 4;
    public static final int STATE_SUCCESS = 5;
    public static final int STATE_EXCEPTION = 6;
    private int mState = STATE_BASE;
    /**
     * Used in onLayout as a raw pixel gap between the icon and the right edge, not scaled by
     * screen density.
     */
    public static final int EYE_PADDING_RIGHT = 20;
    public static final int EYE_CLICK_RANGE_MODIFY = 10;

    private int mEditHeight;
    private ImageView mPromptImg;
    private EditTextWithPrompt mEmailInput;
    private UpateUIHandler mHandler;
    private Animation mRotationAnim;

    public CheckEmailViewGroup(Context context) {
        super(context);
        init(context);
    }

    public CheckEmailViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CheckEmailViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mEmailInput = (EditTextWithPrompt) findViewById(R.id.register_email_edittext);
        mPromptImg = (ImageView)findViewById(R.id.register_email_edittext_ic);
        // Clears only in the fail state, which is when the handler shows the clear icon.
        mPromptImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mState == STATE_FAIL) {
                    mEmailInput.setText("");
                }
            }
        });
    }

    private void init(Context context) {
        // Becomes the exact height the input is measured at, and through it the height of this
        // whole group.
        mEditHeight = (int)getResources().getDimension(R.dimen.edit_unity_height);
        mRotationAnim = AnimationUtils.loadAnimation(context, R.anim.anim_rotate_clockwise);
        mRotationAnim.setInterpolator(new LinearInterpolator());
        // A Handler built with no Looper binds to the constructing thread's looper, so icon
        // updates run on that thread.
        mHandler = new UpateUIHandler();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec's size whatever its mode. The icon is measured unconstrained so it keeps
        // its drawable's natural size.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        mPromptImg.measure(
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        );
        mEmailInput.measure(
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(mEditHeight, MeasureSpec.EXACTLY)
        );
        int height = mEmailInput.getMeasuredHeight();
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Bounds that have not changed keep the children where the previous layout placed them.
        if (!changed) {
            return;
        }
        mEmailInput.layout(0, 0, r - l, b - t);

        int eyeWidth = mPromptImg.getMeasuredWidth();
        int eyeHeight = mPromptImg.getMeasuredHeight();
        // Right-aligns the icon and centres it vertically. Example: width 600, icon 48x48, height
        // 96 gives x = 600-48-20 = 532 and y = (96-48)/2 = 24.
        int eyeXStart = r - l - eyeWidth - EYE_PADDING_RIGHT;
        int eyeYStart = (b - t - eyeHeight) / 2;
        mPromptImg.layout(eyeXStart, eyeYStart, eyeXStart + eyeWidth, eyeYStart + eyeHeight);
    }

    /**
     * Drops queued updates not yet handled, so a stale state cannot repaint the icon after this
     * call. STATE_BASE is not removed.
     */
    public void cancelAllMessage(){
        mHandler.removeMessages(STATE_HIDE);
        mHandler.removeMessages(STATE_SHOW);
        mHandler.removeMessages(STATE_PROGRESS);
        mHandler.removeMessages(STATE_FAIL);
        mHandler.removeMessages(STATE_SUCCESS);
        mHandler.removeMessages(STATE_EXCEPTION);
    }

    /**
     * mState changes immediately but the icon changes only when the message is handled. For that
     * short time, the click listener can see a state the icon does not yet show.
     */
    public void changePromptIconState(int state){
        mState = state;
        mHandler.sendEmptyMessage(state);
    }

    public class UpateUIHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case STATE_HIDE:
                    if(mPromptImg.getVisibility() != INVISIBLE) {
                        mPromptImg.setVisibility(INVISIBLE);
                    }
                    break;
                case STATE_SHOW:
                    if (mPromptImg.getVisibility() != VISIBLE) {
                        mPromptImg.setVisibility(VISIBLE);
                    }
                    break;
                // Shows the loading icon and spins it. Only the fail, success and exception cases
                // stop the spin; hide and show leave it running.
                case STATE_PROGRESS:
                    if(mPromptImg.getVisibility() != VISIBLE) {
                        mPromptImg.setVisibility(VISIBLE);
                    }
                    mPromptImg.setImageResource(R.drawable.icon_loading);
                    mPromptImg.startAnimation(mRotationAnim);
                    break;
                case STATE_FAIL:
                    mPromptImg.clearAnimation();
                    mPromptImg.setImageResource(R.drawable.family_invite_clear_icon);
                    if (mPromptImg.getVisibility() != VISIBLE) {
                        mPromptImg.setVisibility(VISIBLE);
                    }
                    break;
                case STATE_SUCCESS:
                    mPromptImg.clearAnimation();
                    mPromptImg.setImageResource(R.drawable.person_info_right_ic);
                    if (mPromptImg.getVisibility() != VISIBLE) {
                        mPromptImg.setVisibility(VISIBLE);
                    }
                    break;
                case STATE_EXCEPTION:
                    mPromptImg.clearAnimation();
                    if(mPromptImg.getVisibility() != INVISIBLE) {
                        mPromptImg.setVisibility(INVISIBLE);
                    }
                    // The cast requires this view's context to be an Activity.
                    RotateTextToast toast =
                        new RotateTextToast((Activity)getContext(), R.string.bind_email_fail_network_error, Toast.LENGTH_SHORT);
                    toast.show();
                    break;
            }
        }
    }
}
