package com.renbenix.album.views;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import com.renbenix.album.opengles.GLESCanvas;
import com.renbenix.album.utils.Utils;

/**
 * A GL view whose content scrolls along one axis (isScrollVertical) with an optional head view
 * above (or before) it. The scroll position runs from -headHeight (head fully shown) to
 * max(-headHeight, getScrollLimit(true)); at 0 the head has just scrolled away. Drags move the
 * position, flings run an OverScroller; the subclass reads the position back with
 * scrollerGetPosition() in render, draws its content shifted by getScrollX/Y and calls
 * renderParent() to draw the head. Taps, long presses and presses on the content reach the
 * subclass through the event* methods, in content coordinates; touches that start on the visible
 * head go to the head view.
 */
public abstract class GLAbsScrollWithHeadView extends GLBaseView {

    private final OverScroller mScroller;
    private final GestureDetector mGestureDetector;
    private final int mOverflingDistance;
    private boolean mOverflingEnabled;

    private GLBaseView mHeadView;
    private boolean mHeadTouching;
    private int mBackgroundColor;

    private int mScrollX;
    private int mScrollY;

    private boolean mIsDown;
    private boolean mDownInScrolling;

    public GLAbsScrollWithHeadView(Context context) {
        mScroller = new OverScroller(context);
        mOverflingDistance = ViewConfiguration.get(context).getScaledOverflingDistance();
        mGestureDetector = new GestureDetector(context, new MyGestureListener());
    }

    public void setHeadView(GLBaseView headView) {
        mHeadView = headView;
        layoutHead();
        invalidate();
    }

    /**
     * The colour (ARGB) the view is filled with before its content is drawn; 0 fills nothing.
     */
    public void setBackgroundColorInt(int color) {
        mBackgroundColor = color;
        invalidate();
    }

    @Override
    public void layout(int left, int top, int right, int bottom) {
        super.layout(left, top, right, bottom);
        layoutHead();
    }

    private void layoutHead() {
        if (mHeadView == null || getWidth() == 0) return;
        if (isScrollVertical()) {
            mHeadView.layout(0, 0, getWidth(), mHeadView.getHeight());
        } else {
            mHeadView.layout(0, 0, mHeadView.getWidth(), getHeight());
        }
    }

    private int getHeadLength() {
        if (mHeadView == null) return 0;
        return isScrollVertical() ? mHeadView.getHeight() : mHeadView.getWidth();
    }

    private int getMinScroll() {
        return -getHeadLength();
    }

    private int getMaxScroll() {
        return Math.max(getMinScroll(), getScrollLimit(true));
    }

    public int getScrollX() {
        return mScrollX;
    }

    public int getScrollY() {
        return mScrollY;
    }

    /**
     * Sets the position of a view that scrolls horizontally, as setScrollY does for a vertical one.
     */
    protected void setScrollX(int scrollX) {
        mScrollX = scrollX;
    }

    /**
     * Sets the position while an animation drives redrawing.
     */
    protected void setScrollY(int scrollY) {
        mScrollY = scrollY;
    }

    /**
     * Sets the position outside an animation, so a new frame is asked for.
     */
    protected void setScrollYNotInAnimation(int scrollY) {
        mScrollY = scrollY;
        invalidate();
    }

    protected int scrollerGetPosition() {
        return isScrollVertical() ? mScroller.getCurrY() : mScroller.getCurrX();
    }

    /**
     * Jumps to the position, stopping any scroll or fling.
     */
    protected void scrollerSetPosition(int position) {
        if (isScrollVertical()) {
            mScroller.startScroll(0, position, 0, 0, 0);
        } else {
            mScroller.startScroll(position, 0, 0, 0, 0);
        }
        mScroller.abortAnimation();
    }

    /**
     * Moves a running scroll or fling on; returns whether it still runs.
     */
    protected boolean scrollerAdvanceAnimation(long currentTimeMillis) {
        return mScroller.computeScrollOffset();
    }

    protected float scrollerGetVelocity() {
        return mScroller.getCurrVelocity();
    }

    /**
     * With overfling, a fling may run past the ends by the system's overfling distance and spring
     * back.
     */
    protected void scrollerSetOverfling(boolean enabled) {
        mOverflingEnabled = enabled;
    }

    /**
     * Starts a scroll by distance within [min, max], from where a running scroll would end. Returns
     * the part of the distance beyond the limits.
     */
    private int scrollerStartScroll(int distance, int min, int max) {
        boolean vertical = isScrollVertical();
        int currPosition = scrollerGetPosition();
        int finalPosition = mScroller.isFinished() ? currPosition
                : (vertical ? mScroller.getFinalY() : mScroller.getFinalX());
        int newPosition = Utils.clamp(finalPosition + distance, min, max);
        if (newPosition != currPosition) {
            if (vertical) {
                mScroller.startScroll(0, currPosition, 0, newPosition - currPosition, 0);
            } else {
                mScroller.startScroll(currPosition, 0, newPosition - currPosition, 0, 0);
            }
        }
        return finalPosition + distance - newPosition;
    }

    private void scrollerFling(int velocity, int min, int max) {
        int overfling = mOverflingEnabled ? mOverflingDistance : 0;
        if (isScrollVertical()) {
            mScroller.fling(0, scrollerGetPosition(), 0, velocity, 0, 0, min, max, 0, overfling);
        } else {
            mScroller.fling(scrollerGetPosition(), 0, velocity, 0, min, max, 0, 0, overfling, 0);
        }
    }

    @Override
    protected void renderBackground(GLESCanvas canvas) {
        if (mBackgroundColor != 0) {
            canvas.fillRect(0, 0, getWidth(), getHeight(), mBackgroundColor);
        }
    }

    /**
     * Draws the head view where the scroll position puts it, if any of it shows.
     */
    protected void renderParent(GLESCanvas canvas) {
        if (mHeadView == null || mHeadView.getVisibility() != android.view.View.VISIBLE) return;
        int shown = getHeadShown();
        if (shown <= 0) return;
        canvas.save(GLESCanvas.SAVE_FLAG_MATRIX);
        if (isScrollVertical()) {
            canvas.translate(0, shown - getHeadLength());
        } else {
            canvas.translate(shown - getHeadLength(), 0);
        }
        mHeadView.render(canvas);
        canvas.restore();
    }

    /**
     * How much of the head is on screen, 0 to its length.
     */
    private int getHeadShown() {
        int position = isScrollVertical() ? mScrollY : mScrollX;
        return Math.min(getHeadLength(), Math.max(0, -position));
    }

    /**
     * At the start when the head (if any) is fully shown, or the position is at its minimum.
     */
    @Override
    public boolean isBegin() {
        int position = isScrollVertical() ? mScrollY : mScrollX;
        return position <= getMinScroll();
    }

    @Override
    public boolean isEnd() {
        int position = isScrollVertical() ? mScrollY : mScrollX;
        return position >= getMaxScroll();
    }

    @Override
    protected boolean onTouch(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            int shown = getHeadShown();
            float along = isScrollVertical() ? event.getY() : event.getX();
            mHeadTouching = shown > 0 && along < shown
                    && mHeadView.getVisibility() == android.view.View.VISIBLE;
        }
        if (mHeadTouching) {
            float dx = isScrollVertical() ? 0 : getHeadLength() - getHeadShown();
            float dy = isScrollVertical() ? getHeadLength() - getHeadShown() : 0;
            event.offsetLocation(dx, dy);
            mHeadView.dispatchTouchEvent(event);
            event.offsetLocation(-dx, -dy);
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mHeadTouching = false;
            }
            invalidate();
            return true;
        }
        mGestureDetector.onTouchEvent(event);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mDownInScrolling = !mScroller.isFinished();
                mScroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                cancelDown(false);
                break;
        }
        return true;
    }

    private void cancelDown(boolean byLongPress) {
        if (!mIsDown) return;
        mIsDown = false;
        eventCancelDown(byLongPress);
    }

    /**
     * The event in content coordinates: the part of the head on screen pushes the content down.
     */
    private MotionEvent toContent(MotionEvent e) {
        MotionEvent local = MotionEvent.obtain(e);
        int shown = getHeadShown();
        if (isScrollVertical()) {
            local.offsetLocation(0, -shown);
        } else {
            local.offsetLocation(-shown, 0);
        }
        return local;
    }

    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            cancelDown(false);
            float velocity = isScrollVertical() ? velocityY : velocityX;
            scrollerFling((int) -velocity, getMinScroll(), getMaxScroll());
            eventFling();
            invalidate();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            cancelDown(false);
            float distance = isScrollVertical() ? distanceY : distanceX;
            int overDistance = scrollerStartScroll(Math.round(distance), getMinScroll(),
                    getMaxScroll());
            eventScroll(overDistance);
            invalidate();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            cancelDown(false);
            if (mDownInScrolling) return true;
            MotionEvent local = toContent(e);
            eventSingleTapUp(local);
            local.recycle();
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            cancelDown(true);
            if (mDownInScrolling) return;
            MotionEvent local = toContent(e);
            eventLongPress(local);
            local.recycle();
        }

        @Override
        public void onShowPress(MotionEvent e) {
            if (mIsDown) return;
            MotionEvent local = toContent(e);
            mIsDown = eventShowPress(local);
            local.recycle();
        }
    }

    /**
     * The scroll limit of the content: the position at which its end is shown. With includeHead
     * it may be negative (content shorter than the view), which keeps the head on screen.
     */
    protected abstract int getScrollLimit(boolean includeHead);

    protected abstract boolean isScrollVertical();

    protected void eventFling() {
    }

    /**
     * After a drag; overDistance is how far the drag went past either end (0 within them).
     */
    protected void eventScroll(int overDistance) {
    }

    protected void eventSingleTapUp(MotionEvent e) {
    }

    /**
     * The press shown by eventShowPress ended, by a long press or not.
     */
    protected void eventCancelDown(boolean isLongPress) {
    }

    protected void eventLongPress(MotionEvent e) {
    }

    /**
     * A press rests on the content; return true if it hit something that now shows pressed.
     */
    protected boolean eventShowPress(MotionEvent e) {
        return false;
    }
}
