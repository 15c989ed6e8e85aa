/*
 * Slides a cover child sideways by animating its horizontal translation, and reports whether the
 * cover is at rest. Child views are found by id and cached, on attach or before showing.
 * showToolsbar moves the cover left by the full width of this layout. hideToolsbar animates it
 * back to zero from wherever it currently is. isCoverShowing treats an offset of zero as the cover
 * being shown.
 */
package us.renbenix.baby360.timeline.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import us.renbenix.baby360.R;

public class DayTitleLayout extends RelativeLayout {

    private TextView mEditInfoTxt;
    private TextView mPlayFilmTxt;
    private ViewGroup mCoverLayout;
    private ViewGroup mToolsLayout;
    /**
     * Used by both the show and the hide animation.
     */
    private int mDuration = 500; // 动画时长 ms

    public DayTitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DayTitleLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void checkChild() {
        // Lookup is skipped once cover and tools layout are both found; if either is still null,
        // all four views are looked up again.
        if (mCoverLayout != null && mToolsLayout != null) {
            return;
        }
        mCoverLayout = (ViewGroup) findViewById(R.id.timeline_day_title_cover);
        mToolsLayout = (ViewGroup) findViewById(R.id.timeline_daytitle_toolsbar);
        mEditInfoTxt = (TextView) findViewById(R.id.timeline_daytitle_tools_editinfo_txt);
        mPlayFilmTxt = (TextView) findViewById(R.id.timeline_daytitle_tools_playfilm_txt);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        checkChild();
    }

    public void showToolsbar() {
        checkChild();
        // The animation always starts at 0, not at the current offset; e.g. a 720 px wide layout
        // slides the cover from 0 to -720.
        ValueAnimator animator = ValueAnimator.ofFloat(0, -getMeasuredWidth());
        animator.setDuration(mDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mCoverLayout.setTranslationX((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    public void hideToolsbarNoAnim() {
        // Unlike showToolsbar this does not call checkChild, so it relies on the cover having been
        // found already, for example on attach.
        mCoverLayout.setTranslationX(0);
    }

    public void hideToolsbar() {
        // Starts from the current offset, so a half-slid cover returns without jumping; it also
        // needs mCoverLayout to be set already.
        ValueAnimator animator = ValueAnimator.ofFloat(mCoverLayout.getTranslationX(), 0);
        animator.setDuration(mDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mCoverLayout.setTranslationX((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    public boolean isCoverShowing() {
        // Uses a tolerance of 1e-7 around zero for the float offset; returns false while slid, and
        // false before the children are found.
        return mCoverLayout != null && mCoverLayout.getTranslationX() < 0.0000001 &&
                mCoverLayout.getTranslationX() > -0.0000001;
    }
}
