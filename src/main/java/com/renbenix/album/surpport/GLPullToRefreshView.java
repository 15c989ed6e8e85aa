/*
 * Wraps a single content view in a GL view that can be dragged past its top or bottom edge to
 * start a refresh. A signed offset shifts the content on screen, and the header or footer strip is
 * drawn in the gap it exposes. The offset is negative when the content is pulled down and positive
 * when it is pulled up. dispatchTouchEvent asks interceptTouchEvent whether a drag has begun; once
 * one has, onTouch and pullEvent turn finger travel into the offset and step the state through
 * pull, release and refreshing. Animated returns run through a Scroller that render advances each
 * frame, and its end callback is posted to the main looper to notify the refresh listener.
 */
package com.renbenix.album.surpport;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.renbenix.album.opengles.GLESCanvas;
import com.renbenix.album.utils.PGAlbumUtils;
import com.renbenix.album.views.GLBaseView;

import us.renbenix.baby360.R;

public class GLPullToRefreshView extends GLBaseView {

    static final String LOG_TAG = "GLPullToRefreshView";
    /**
     * pullEvent divides finger travel by this, so a 150-pixel drag moves the content 50 pixels.
     */
    static final float FRICTION = 3.0f;
    public static final int SMOOTH_SCROLL_DURATION_MS = 200;
    /**
     * Offsets at which a refresh holds the content open; pullEvent also uses them as the
     * thresholds between the pull and release states.
     */
    private static final int HEAD_REFRESH_LENGTH = PGAlbumUtils.dpToPixel(70);
    private static final int TAIL_REFRESH_LENGTH = PGAlbumUtils.dpToPixel(55);
    public static final int MODE_PULL_START = 1;
    public static final int MODE_PULL_END = 2;

    /**
     * Main-looper handler, used only to post scroll-finished callbacks.
     */
    private Handler mUIHandler;

    /**
     * When false, interceptTouchEvent and onTouch swallow all moves while a refresh runs.
     */
    private boolean mScrollingWhileRefreshingEnabled = true;
    private boolean mIsBeingDragged = false;
    private State mState = State.RESET;
    /**
     * Edge of the current or last drag; it picks the refreshing state entered on release, the
     * offset a refresh holds and which listener method callRefreshListener calls.
     */
    private int mMode = MODE_PULL_START;
    private OnRefreshListener mOnRefreshListener;
    private boolean enablePullStart = true;
    private boolean enablePullEnd = true;

    private GLBaseView mContentView;
    private Scroller mScroller;
    /**
     * Callback for the running smooth scroll; postScrollFinished clears it before posting, so it
     * fires at most once.
     */
    private OnSmoothScrollFinishedListener mScrollFinishedListener;
    private GLPullLoadingLayout mHeadLayout;
    private GLPullLoadingLayout mTailLayout;

    //child view y pos offset
    private int mScrollRelatePos;
    private int mTouchSlop;
    private float mLastMotionX;
    private float mLastMotionY;
    private float mInitialMotionX;
    /**
     * Set on ACTION_DOWN and not when the slop is crossed, so the travel made before the drag was
     * recognized also counts toward the offset.
     */
    private float mInitialMotionY;
    /**
     * Offset at the moment the current drag was recognized; pullEvent uses it to limit drags that
     * begin while a refresh is showing.
     */
    private float mLastScrollRelatePos;

    public GLPullToRefreshView(Context context) {
        super();
        final ViewConfiguration config = ViewConfiguration.get(context);
        mTouchSlop = config.getScaledTouchSlop();
        // Both strips receive every state change; render draws only the one on the exposed side.
        mHeadLayout = new GLPullLoadingLayout(context, R.string.pull_to_refresh_refreshing_label_start,
                R.string.pull_to_refresh_pull_label, R.string.pull_to_refresh_release_label, GLPullLoadingLayout.TYPE_PULL_DOWN);
        mTailLayout = new GLPullLoadingLayout(context, R.string.pull_to_refresh_from_bottom_refreshing_label_end,
                R.string.pull_to_refresh_from_bottom_pull_label, R.string.pull_to_refresh_release_label_end, GLPullLoadingLayout.TYPE_PULL_UP);
        mScroller = new Scroller(context, new DecelerateInterpolator());
        mUIHandler = new Handler(Looper.getMainLooper());
    }

    public void setEnablePullEnd(boolean enablePullEnd) {
        this.enablePullEnd = enablePullEnd;
    }

    public void setEnablePullStart(boolean enablePullStart) {
        this.enablePullStart = enablePullStart;
    }

    public enum State {

        RESET(0x0),
        PULL_TO_REFRESH(0x1),
        RELEASE_TO_REFRESH(0x2),
        HEAD_REFRESHING(0x8),
        TAIL_REFRESHING(0x9),
        MANUAL_REFRESHING(0x10);

        private int mIntValue;

        /**
         * Unknown values fall back to RESET.
         */
        static State mapIntToValue(final int stateInt) {
            for (State value : State.values()) {
                if (stateInt == value.getIntValue()) {
                    return value;
                }
            }
            return RESET;
        }

        State(int intValue) {
            mIntValue = intValue;
        }

        int getIntValue() {
            return mIntValue;
        }

        public static boolean isRefreshingState(State state) {
            return (state == HEAD_REFRESHING || state == TAIL_REFRESHING || state == MANUAL_REFRESHING);
        }

    }

    public void setContentView(GLBaseView contentView) {
        // Setting the same view again does nothing; a new one replaces every existing child,
        // leaving the content view as the only child.
        if (mContentView != contentView) {
            if (getComponentCount() > 0) {
                removeAllComponents();
            }
            mContentView = contentView;
            this.addComponent(mContentView);
        }
    }

    public final void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The content gets the full bounds, and the strips are drawn over the exposed gap rather
        // than laid out; mContentView must be set before the first layout.
        mContentView.layout(l, t, r, b);
    }

    @Override
    public void render(GLESCanvas canvas) {
        boolean nowScrollerFinise;
        boolean lastScrollerFinise;
        boolean isInAnimation = false;
        // The finished flag is read before computeScrollOffset, so the transition to finished is
        // seen on exactly one frame. A forceFinished does not count, so a cancelled scroll's
        // listener does not fire here.
        lastScrollerFinise = mScroller.isFinished();
        if (mScroller.computeScrollOffset()) {
            mScrollRelatePos = mScroller.getCurrY();
            isInAnimation = true;
        }

        nowScrollerFinise = mScroller.isFinished();
        if (nowScrollerFinise && !lastScrollerFinise && mScrollFinishedListener != null) {
            postScrollFinished();
        }
        // Each inLoadingAnimation call is the first operand, so both spinners advance on every
        // frame whatever the offset; the combined result keeps frames coming only while a spinning
        // strip is on screen or the scroller is running.
        if((mHeadLayout.inLoadingAnimation() && mScrollRelatePos < 0) || isInAnimation) {
            isInAnimation = true;
        } else {
            isInAnimation = false;
        }
        if((mTailLayout.inLoadingAnimation() && mScrollRelatePos > 0) || isInAnimation) {
            isInAnimation = true;
        } else {
            isInAnimation = false;
        }

        renderBackground(canvas);
        canvas.save(GLESCanvas.SAVE_FLAG_MATRIX);
        // Children are drawn shifted up by the offset, so a negative offset moves them down and
        // uncovers the top.
        canvas.translate(0, -mScrollRelatePos);
        int count = getComponentCount();
        for(int i = 0; i < count; i++) {
            renderChild(canvas, getComponent(i));
        }
        canvas.restore();
        if(mScrollRelatePos < 0) {
            renderHead(canvas);
        }
        if(mScrollRelatePos > 0) {
            renderTail(canvas);
        }
        if(isInAnimation) {
            invalidate();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean ret;
        boolean isIntercept = interceptTouchEvent(event);
        if (!isIntercept) {
            // The event is moved into the shifted children's coordinates and then moved back,
            // because the same event object is handed on afterwards; with the content pulled down
            // 50 pixels, a touch at y 150 reaches the child as y 100.
            event.offsetLocation(0, mScrollRelatePos);
            ret = super.dispatchTouchEvent(event);
            event.offsetLocation(0, -mScrollRelatePos);
        } else {
            // Once this view takes over, the child that was receiving the gesture gets a cancel so
            // it drops its own press or scroll state.
            if (mMotionTarget != null) {
                MotionEvent cancelEvent = MotionEvent.obtain(event);
                cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                dispatchTouchEvent(cancelEvent, (int) (event.getX()), (int) (event.getY()), mMotionTarget, false);
                mMotionTarget = null;
            }
            onTouch(event);
            ret = true;
        }
        return ret;
    }

    protected boolean interceptTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        // Up and cancel are intercepted only while a drag is in progress, so onTouch can finish
        // it.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            return mIsBeingDragged;
        }
        if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
            return mIsBeingDragged;
        }
        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                if (!mScrollingWhileRefreshingEnabled && isRefreshing()) {
                    return true;
                }

                if (isReadyForPull()) {
                    final float y = event.getY();
                    final float x = event.getX();
                    final float diff = y - mLastMotionY;
                    final float oppositeDiff = x - mLastMotionX;
                    final float absDiff = Math.abs(diff);

                    // A drag starts only when vertical travel since the last recorded point
                    // exceeds the touch slop and outweighs horizontal travel.
                    if (absDiff > mTouchSlop && absDiff > Math.abs(oppositeDiff)) {
                        mLastScrollRelatePos = mScrollRelatePos;
                        if (diff >= 1f && isReadyForPullStart()) {
                            // Pulling down while the footer refreshes starts a drag only if the
                            // listener agrees to cancel that refresh, which returns the state to
                            // RESET.
                            if(mState != State.TAIL_REFRESHING) {
                                mLastMotionY = y;
                                mLastMotionX = x;
                                mIsBeingDragged = true;
                                mMode = MODE_PULL_START;
                            } else {
                                if(mOnRefreshListener != null && mOnRefreshListener.cancelWhenRefreshPull()) {
                                    mOnRefreshListener.onCancelRefresh();
                                    setState(State.RESET);
                                    mLastMotionY = y;
                                    mLastMotionX = x;
                                    mIsBeingDragged = true;
                                    mMode = MODE_PULL_START;
                                }
                            }
                        } else if (diff <= -1f && isReadyForPullEnd()) {
                            if (mState != State.HEAD_REFRESHING) {
                                mLastMotionY = y;
                                mLastMotionX = x;
                                mIsBeingDragged = true;
                                mMode = MODE_PULL_END;
                            } else {
                                if (mOnRefreshListener != null && mOnRefreshListener.cancelWhenRefreshPull()) {
                                    mOnRefreshListener.onCancelRefresh();
                                    setState(State.RESET);
                                    mLastMotionY = y;
                                    mLastMotionX = x;
                                    mIsBeingDragged = true;
                                    mMode = MODE_PULL_END;
                                }
                            }
                        } else if(isRefreshing() && mScrollRelatePos != 0) {
                            if (isReadyForPullStart()) {
                                mLastMotionY = y;
                                mLastMotionX = x;
                                mIsBeingDragged = true;
                                mMode = MODE_PULL_START;
                            } else if (isReadyForPullEnd()) {
                                mLastMotionY = y;
                                mLastMotionX = x;
                                mIsBeingDragged = true;
                                mMode = MODE_PULL_END;
                            }
                        }
                    }
                }
                break;
            }

            case MotionEvent.ACTION_DOWN: {
                if (isReadyForPull()) {
                    // The drag flag is cleared and both points are reset here, so each gesture is
                    // measured from its own down event.
                    mLastMotionY = mInitialMotionY = event.getY();
                    mLastMotionX = mInitialMotionX = event.getX();
                    mIsBeingDragged = false;
                }
                break;
            }
        }
        return mIsBeingDragged;
    }

    @Override
    protected boolean onTouch(MotionEvent event) {
        if (!mScrollingWhileRefreshingEnabled && isRefreshing()) {
            return true;
        }
        // Down events with edge flags set are refused.
        if (event.getAction() == MotionEvent.ACTION_DOWN && event.getEdgeFlags() != 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    // Without a listener, a release past the threshold falls through to RESET
                    // instead of refreshing.
                    if (mState == State.RELEASE_TO_REFRESH && null != mOnRefreshListener) {
                        switch (mMode) {
                            case MODE_PULL_END:
                                // The true flag makes onRefreshing scroll to the hold offset and
                                // notify the listener only after that scroll ends.
                                setState(State.TAIL_REFRESHING, true);
                                break;
                            default:
                                setState(State.HEAD_REFRESHING, true);
                                break;
                        }
                        return true;
                    }
                    if (isRefreshing()) {
                        // A drag during a refresh snaps back to the hold offset if the strip was
                        // left at least fully open, and otherwise closes it; with a 70-pixel hold,
                        // a header pushed from -70 to -40 closes to 0.
                        if(mMode == MODE_PULL_END && TAIL_REFRESH_LENGTH <= Math.abs(mScrollRelatePos)) {
                            smoothScrollTo(TAIL_REFRESH_LENGTH);
                        } else if(mMode == MODE_PULL_START && HEAD_REFRESH_LENGTH <= Math.abs(mScrollRelatePos)) {
                            smoothScrollTo(-HEAD_REFRESH_LENGTH);
                        } else {
                            smoothScrollTo(0);
                        }
                    } else {
                        setState(State.RESET);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                if (isReadyForPull()) {
                    mLastMotionY = mInitialMotionY = event.getY();
                    mLastMotionX = mInitialMotionX = event.getX();
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mIsBeingDragged) {
                    mLastMotionY = event.getY();
                    mLastMotionX = event.getX();
                    pullEvent();
                    return true;
                }
                break;
        }
        return false;
    }

    private boolean isReadyForPull() {
        return isReadyForPullStart() || isReadyForPullEnd();
    }

    private void pullEvent() {
        int newScrollRelatePos;
        final float initialMotionValue = mInitialMotionY;
        final float lastMotionValue = mLastMotionY;
        int itemDimension;
        switch (mMode) {
            // In end mode the offset is a third of upward finger travel from the down point, and
            // downward travel counts as zero.
            case MODE_PULL_END:
                if (isRefreshing()) {
                    // A drag begun on an open footer can only push it back: from 55, moving the
                    // finger down 30 gives 55 - 10 = 45, and the result stays between 0 and the
                    // starting offset.
                    if (mLastScrollRelatePos != 0) {
                        newScrollRelatePos = Math.round(mLastScrollRelatePos + (initialMotionValue - lastMotionValue) / FRICTION);
                        newScrollRelatePos = Math.max(Math.min(newScrollRelatePos, Math.round(mLastScrollRelatePos)), 0);
                    } else {
                        // A drag begun at zero during a refresh opens the footer no further than
                        // its hold offset.
                        newScrollRelatePos = Math.round(Math.max(initialMotionValue - lastMotionValue, 0f) / FRICTION);
                        newScrollRelatePos = Math.min(newScrollRelatePos, TAIL_REFRESH_LENGTH);
                    }
                } else {
                    newScrollRelatePos = Math.round(Math.max(initialMotionValue - lastMotionValue, 0f) / FRICTION);
                }
                itemDimension = TAIL_REFRESH_LENGTH;
                break;
            // In start mode the offset is negative, a third of downward travel, so a 120-pixel
            // pull gives -40; upward travel counts as zero.
            default:
                if(isRefreshing()) {
                    // Mirror of the end case: from -70, moving the finger up 30 gives -60, and the
                    // result stays between the starting offset and 0.
                    if (mLastScrollRelatePos != 0) {
                        newScrollRelatePos = Math.round(mLastScrollRelatePos + (initialMotionValue - lastMotionValue) / FRICTION);
                        newScrollRelatePos = Math.min(Math.max(newScrollRelatePos, Math.round(mLastScrollRelatePos)), 0);
                    } else {
                        newScrollRelatePos = Math.round(Math.min(initialMotionValue - lastMotionValue, 0f) / FRICTION);
                        newScrollRelatePos = Math.max(newScrollRelatePos, -HEAD_REFRESH_LENGTH);
                    }
                } else {
                    newScrollRelatePos = Math.round(Math.min(initialMotionValue - lastMotionValue, 0f) / FRICTION);
                }
                itemDimension = HEAD_REFRESH_LENGTH;
                break;
        }

        // The offset is applied at once, clamped to a third of the view's height, and any running
        // scroll is stopped.
        setHeaderScroll(newScrollRelatePos);

        if (newScrollRelatePos != 0 && !isRefreshing()) {
            // RELEASE_TO_REFRESH is reached only from PULL_TO_REFRESH once the offset passes the
            // threshold, and moving back inside it returns to PULL_TO_REFRESH; a zero offset or a
            // running refresh leaves the state alone.
            if (mState != State.PULL_TO_REFRESH && itemDimension >= Math.abs(newScrollRelatePos)) {
                setState(State.PULL_TO_REFRESH);
            } else if (mState == State.PULL_TO_REFRESH && itemDimension < Math.abs(newScrollRelatePos)) {
                setState(State.RELEASE_TO_REFRESH);
            }
        }
    }

    /**
     * Refreshing states read params[0] as the flag passed to onRefreshing, so entering one without
     * an argument throws ArrayIndexOutOfBoundsException.
     */
    final void setState(State state, final boolean... params) {
        mState = state;
        switch (mState) {
            case RESET:
                onReset();
                break;
            case PULL_TO_REFRESH:
                onPullToRefresh();
                break;
            case RELEASE_TO_REFRESH:
                onReleaseToRefresh();
                break;
            case HEAD_REFRESHING:
            case TAIL_REFRESHING:
            case MANUAL_REFRESHING:
                onRefreshing(params[0]);
                break;
        }

    }

    protected final void setHeaderScroll(int value) {
        final int maximumPullScroll = getMaximumPullScroll();
        // For a view 900 pixels high, the offset is held within -300..300.
        scrollTo(Math.min(maximumPullScroll, Math.max(-maximumPullScroll, value)));
    }

    public final void onRefreshComplete() {
        // Only a running refresh is ended; in any other state the call does nothing.
        if (isRefreshing()) {
            setState(State.RESET);
        }
    }

    protected void onReset() {
        // Clearing the drag flag ends any gesture in progress, so the next move must pass the slop
        // test again before it drags.
        mIsBeingDragged = false;
        mHeadLayout.setState(State.RESET);
        mTailLayout.setState(State.RESET);
        smoothScrollTo(0);
    }

    protected void onPullToRefresh() {
        mHeadLayout.setState(State.PULL_TO_REFRESH);
        mTailLayout.setState(State.PULL_TO_REFRESH);
    }

    protected void onReleaseToRefresh() {
        mHeadLayout.setState(State.RELEASE_TO_REFRESH);
        mTailLayout.setState(State.RELEASE_TO_REFRESH);
    }

    protected void onRefreshing(final boolean doScroll) {
        // Both strips enter a refreshing state and start spinning, but render draws only the one
        // on the exposed side.
        mHeadLayout.setState(State.HEAD_REFRESHING);
        mTailLayout.setState(State.TAIL_REFRESHING);
        if (doScroll) {
            // The listener is notified only once the content has reached the hold offset, through
            // postScrollFinished on the main looper.
            OnSmoothScrollFinishedListener listenerTmp = new OnSmoothScrollFinishedListener() {
                @Override
                public void onSmoothScrollFinished() {
                    callRefreshListener();
                }
            };
            switch (mMode) {
                case MODE_PULL_END:
                    smoothScrollTo(TAIL_REFRESH_LENGTH, listenerTmp);
                    break;
                default:
                    smoothScrollTo(-HEAD_REFRESH_LENGTH, listenerTmp);
                    break;
            }
        } else {
            callRefreshListener();
        }
    }

    private final void scrollTo(int value) {
        // The running scroll is stopped so that render's computeScrollOffset cannot overwrite this
        // offset on the next frame.
        mScroller.forceFinished(true);
        mScrollRelatePos = value;
        invalidate();
    }

    private final void smoothScrollTo(int value) {
        smoothScrollTo(value, null);
    }

    /**
     * A running scroll is stopped first, so the new one starts from the current offset. The
     * listener is replaced only when a scroll actually starts; while refreshing, a pending one is
     * kept when none is given.
     */
    private final void smoothScrollTo(int newScrollPos, OnSmoothScrollFinishedListener listener) {
        if (!mScroller.isFinished()) {
            mScroller.forceFinished(true);
        }
        if(newScrollPos - mScrollRelatePos != 0) {
            mScroller.startScroll(0, mScrollRelatePos, 0, newScrollPos - mScrollRelatePos, SMOOTH_SCROLL_DURATION_MS);
            if (listener != null || !isRefreshing()) {
                mScrollFinishedListener = listener;
            }
            invalidate();
        } else if (listener == null && isRefreshing() && mScrollFinishedListener != null) {
            // A drag stopped the pending scroll where this one would end, so its listener runs now.
            postScrollFinished();
        }
    }

    private void postScrollFinished() {
        final OnSmoothScrollFinishedListener finishedListener = mScrollFinishedListener;
        // The field is cleared before posting, so a later finish cannot run the same callback
        // twice.
        mScrollFinishedListener = null;
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                finishedListener.onSmoothScrollFinished();
            }
        });
    }

    private int getMaximumPullScroll() {
        return Math.round(getHeight() / 3f);
    }

    protected boolean isReadyForPullStart() {
        // The header can be pulled while the content is at its beginning and pull start is
        // enabled, or while a header refresh is still showing, so that it can be pushed back.
        boolean contentIsReady = (mContentView != null && mContentView.isBegin() && enablePullStart);
        return contentIsReady || (mState == State.HEAD_REFRESHING && mScrollRelatePos != 0);
    }

    protected boolean isReadyForPullEnd() {
        // The same rule applies to the footer at the content's end.
        boolean contentIsReady = (mContentView != null && mContentView.isEnd() && enablePullEnd);
        return contentIsReady || (mState == State.TAIL_REFRESHING && mScrollRelatePos != 0);
    }

    interface OnSmoothScrollFinishedListener {
        void onSmoothScrollFinished();
    }

    /**
     * cancelWhenRefreshPull is asked when a drag starts toward the edge opposite a running
     * refresh; returning true runs onCancelRefresh and resets the state.
     */
    public interface OnRefreshListener {

        boolean cancelWhenRefreshPull();

        void onCancelRefresh();

        void onPullDownToRefresh();

        void onPullUpToRefresh();
    }

    private void renderHead(GLESCanvas canvas) {
        // The header gets a top of 0 and the exposed depth as its bottom, which
        // GLPullLoadingLayout treats as the header case.
        mHeadLayout.render(canvas, 0, 0, getWidth(), Math.abs(mScrollRelatePos));
    }

    private void renderTail(GLESCanvas canvas) {
        // The footer's top is where the exposed gap begins; its bottom argument carries the depth,
        // which the strip does not use when top is nonzero.
        mTailLayout.render(canvas, 0, getHeight() - Math.abs(mScrollRelatePos), getWidth(), Math.abs(mScrollRelatePos));
    }

    private void callRefreshListener() {
        if(mOnRefreshListener != null) {
            if(mMode == MODE_PULL_START) {
                mOnRefreshListener.onPullDownToRefresh();
            } else if(mMode == MODE_PULL_END) {
                mOnRefreshListener.onPullUpToRefresh();
            }
        }
    }

    public boolean isRefreshing() {
        return State.isRefreshingState(mState);
    }

}
