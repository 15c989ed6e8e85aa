package Ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hw.PtrListView.R;

/**
 * Pull-to-refresh list: a HeaderLoadingLayout above a ListView. Pulling the list down from its
 * top and releasing past the header's height calls onPullStartToRefresh. Pulling it up at its
 * end, or scrolling it to its last row, calls onPullEndToRefresh and shows the footer row. The
 * owner ends either one with onRefreshComplete.
 * <p>
 * A row of the list may be registered as the sticky header (setItemSticky): while it is shown,
 * a pull from the start stretches that row instead of showing the loading header.
 */
public class PtrListView extends LinearLayout {

	public enum Mode {
		/** No pulling and no loading at the end. */
		DISABLED,
		/** Only the pull from the start (refresh). */
		PULL_FROM_START,
		/** Refresh from the start and loading more at the end. */
		BOTH;

		boolean canPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean canPullFromEnd() {
			return this == BOTH;
		}
	}

	public interface OnRefreshListener {
		/** The list was pulled down from its top: reload it. */
		void onPullStartToRefresh(PtrListView refreshView);

		/** The list reached its end: load the next page. */
		void onPullEndToRefresh(PtrListView refreshView);
	}

	private static final int STATE_RESET = 0;
	private static final int STATE_PULL_TO_REFRESH = 1;
	private static final int STATE_RELEASE_TO_REFRESH = 2;
	private static final int STATE_REFRESHING = 3;
	private static final int STATE_LOADING_MORE = 4;

	/** The finger moves this many pixels for each pixel the header grows. */
	private static final float FRICTION = 2.0f;

	private final HeaderLoadingLayout mHeaderLayout;
	private final ListView mListView;
	private final View mFooterInner;
	private final TextView mFooterText;
	private final int mTouchSlop;

	private Mode mMode = Mode.BOTH;
	private int mState = STATE_RESET;
	private boolean mScrollingWhileRefreshingEnabled;
	private OnRefreshListener mOnRefreshListener;

	private IStickyHeaderLayout mStickyHeader;
	private int mStickyHeight;
	private int mStickyMaxHeight;

	private float mInitialY;
	private boolean mIsBeingDragged;
	private boolean mDraggingFromStart;
	private int mPullDistance;

	public PtrListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		mHeaderLayout = new HeaderLoadingLayout(context, Mode.PULL_FROM_START);
		addView(mHeaderLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		mHeaderLayout.hideAllViews();

		mListView = new PtrInnerListView(context);
		addView(mListView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		// The list's first row stands for the pull header, as in the list the callers count it:
		// item positions are one past the adapter's (position - 1).
		mListView.addHeaderView(new View(context), null, false);

		// The footer row stays in the list; only its content is shown while loading more.
		FrameLayout footer = new FrameLayout(context);
		LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_footer_vertical, footer);
		mFooterInner = footer.findViewById(R.id.footer_fl_inner);
		mFooterText = (TextView) footer.findViewById(R.id.pull_to_refresh_footer_text);
		mFooterText.setText(R.string.pull_to_refresh_footer_loading);
		mFooterInner.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.footer_height);
		mFooterInner.setVisibility(View.GONE);
		mListView.addFooterView(footer, null, false);
	}

	public ListView getListView() {
		return mListView;
	}

	public View getEmptyView() {
		return mListView.getEmptyView();
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public void setScrollingWhileRefreshingEnabled(boolean enabled) {
		mScrollingWhileRefreshingEnabled = enabled;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	/** Key under which the header keeps the time of the last refresh of this list. */
	public void setHeaderDateKey(String key) {
		mHeaderLayout.setHeaderKey(key);
	}

	public void setFooterText(String text) {
		mFooterText.setText(text);
	}

	/**
	 * Makes the given list row the sticky header. A pull from the start stretches it from height
	 * up to width (at most square) while it is on screen.
	 */
	public void setItemSticky(IStickyHeaderLayout stickyHeader, int height, int width) {
		mStickyHeader = stickyHeader;
		mStickyHeight = height;
		mStickyMaxHeight = Math.max(height, width);
	}

	public IStickyHeaderLayout getStickyHeaderLayout() {
		return mStickyHeader;
	}

	/**
	 * Shows the refreshing header and calls onPullStartToRefresh, as if the user had pulled.
	 * Does nothing when the mode has no pull from the start or a refresh is running.
	 */
	public void setStartRefreshing() {
		if (!mMode.canPullFromStart() || mState == STATE_REFRESHING || mState == STATE_LOADING_MORE) {
			return;
		}
		mListView.setSelection(0);
		startRefreshing();
	}

	/** Ends the running refresh or load: hides the header or the footer row. */
	public void onRefreshComplete() {
		if (mState == STATE_REFRESHING) {
			mHeaderLayout.reset();
			setHeaderHeight(0);
			mHeaderLayout.hideAllViews();
			if (mStickyHeader != null) {
				mStickyHeader.reset();
			}
		} else if (mState == STATE_LOADING_MORE) {
			mFooterInner.setVisibility(View.GONE);
		}
		mState = STATE_RESET;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mMode == Mode.DISABLED) {
			return false;
		}
		if (isBusy()) {
			// While refreshing the list scrolls only if allowed.
			return !mScrollingWhileRefreshingEnabled;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mInitialY = ev.getY();
				mIsBeingDragged = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!mIsBeingDragged) {
					float dy = ev.getY() - mInitialY;
					if (dy > mTouchSlop && mMode.canPullFromStart() && isReadyForPullStart()) {
						startDrag(true, ev.getY());
					} else if (dy < -mTouchSlop && mMode.canPullFromEnd() && isReadyForPullEnd()) {
						startDrag(false, ev.getY());
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mIsBeingDragged = false;
				break;
			default:
				break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (isBusy()) {
			return !mScrollingWhileRefreshingEnabled;
		}
		if (!mIsBeingDragged) {
			// Touches that reach this view outside the list (e.g. an empty list that is hidden
			// behind its empty view) may still start a pull.
			return onInterceptTouchEvent(ev) || ev.getActionMasked() == MotionEvent.ACTION_DOWN;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				onDrag(ev.getY());
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mIsBeingDragged = false;
				onRelease(ev.getActionMasked() == MotionEvent.ACTION_UP);
				return true;
			default:
				return true;
		}
	}

	private boolean isBusy() {
		return mState == STATE_REFRESHING || mState == STATE_LOADING_MORE;
	}

	private void startDrag(boolean fromStart, float y) {
		mIsBeingDragged = true;
		mDraggingFromStart = fromStart;
		mInitialY = y;
		mPullDistance = 0;
		if (fromStart && !isStickyShown()) {
			mHeaderLayout.showInvisibleViews();
		}
		if (!fromStart) {
			mFooterInner.setVisibility(View.VISIBLE);
			mListView.setSelection(mListView.getCount() - 1);
		}
		setState(STATE_PULL_TO_REFRESH);
	}

	private void onDrag(float y) {
		float moved = mDraggingFromStart ? y - mInitialY : mInitialY - y;
		mPullDistance = Math.max(0, Math.round(moved / FRICTION));
		int threshold = mDraggingFromStart ? getHeaderContentSize() : getFooterContentSize();
		if (mDraggingFromStart) {
			float scale = threshold > 0 ? (float) mPullDistance / threshold : 0f;
			if (isStickyShown()) {
				mStickyHeader.setStickyHeight(Math.min(mStickyHeight + mPullDistance, mStickyMaxHeight));
				mStickyHeader.onPull(scale);
			} else {
				setHeaderHeight(mPullDistance);
				mHeaderLayout.onPull(scale);
			}
		}
		setState(mPullDistance >= threshold ? STATE_RELEASE_TO_REFRESH : STATE_PULL_TO_REFRESH);
	}

	private void onRelease(boolean released) {
		if (released && mState == STATE_RELEASE_TO_REFRESH) {
			if (mDraggingFromStart) {
				if (isStickyShown()) {
					mStickyHeader.setStickyHeight(mStickyHeight);
				}
				startRefreshing();
			} else {
				startLoadingMore();
			}
			return;
		}
		// Not pulled far enough: back to rest.
		if (mDraggingFromStart) {
			if (isStickyShown()) {
				mStickyHeader.setStickyHeight(mStickyHeight);
				mStickyHeader.reset();
			}
			setHeaderHeight(0);
			mHeaderLayout.reset();
			mHeaderLayout.hideAllViews();
		} else {
			mFooterInner.setVisibility(View.GONE);
		}
		mState = STATE_RESET;
	}

	private void setState(int state) {
		if (mState == state) {
			return;
		}
		mState = state;
		if (!mDraggingFromStart) {
			return;
		}
		if (state == STATE_PULL_TO_REFRESH) {
			if (isStickyShown()) {
				mStickyHeader.pullToRefresh();
			} else {
				mHeaderLayout.pullToRefresh();
			}
		} else if (state == STATE_RELEASE_TO_REFRESH) {
			if (isStickyShown()) {
				mStickyHeader.releaseToRefresh();
			} else {
				mHeaderLayout.releaseToRefresh();
			}
		}
	}

	private void startRefreshing() {
		mState = STATE_REFRESHING;
		if (isStickyShown()) {
			mStickyHeader.refreshing();
		} else {
			mHeaderLayout.showInvisibleViews();
			setHeaderHeight(getHeaderContentSize());
			mHeaderLayout.refreshing();
		}
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onPullStartToRefresh(this);
		}
	}

	private void startLoadingMore() {
		mState = STATE_LOADING_MORE;
		mFooterInner.setVisibility(View.VISIBLE);
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onPullEndToRefresh(this);
		}
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderLayout.getLayoutParams();
		if (lp.height != height) {
			lp.height = height;
			mHeaderLayout.setLayoutParams(lp);
		}
	}

	private int getHeaderContentSize() {
		int size = mHeaderLayout.getContentSize();
		return size > 0 ? size : getResources().getDimensionPixelOffset(R.dimen.header_height);
	}

	private int getFooterContentSize() {
		return getResources().getDimensionPixelOffset(R.dimen.footer_height);
	}

	/** The sticky row is set and is on screen in the list. */
	private boolean isStickyShown() {
		return mStickyHeader instanceof View && ((View) mStickyHeader).getParent() == mListView;
	}

	/** The list shows its first row (past the empty header row) from its top edge, or has nothing to show. */
	private boolean isReadyForPullStart() {
		if (mListView.getVisibility() != View.VISIBLE || mListView.getChildCount() == 0) {
			return true;
		}
		return mListView.getFirstVisiblePosition() <= mListView.getHeaderViewsCount()
				&& mListView.getChildAt(0).getTop() >= mListView.getPaddingTop();
	}

	/**
	 * The list shows its last row (the one above the footer row) down to its bottom edge, or has
	 * nothing to show.
	 */
	private boolean isReadyForPullEnd() {
		int lastRow = mListView.getCount() - 1 - mListView.getFooterViewsCount();
		if (mListView.getVisibility() != View.VISIBLE || mListView.getChildCount() == 0 || lastRow < 0) {
			return true;
		}
		int index = lastRow - mListView.getFirstVisiblePosition();
		return index >= 0 && index < mListView.getChildCount()
				&& mListView.getChildAt(index).getBottom() <= mListView.getHeight() - mListView.getPaddingBottom();
	}

	/**
	 * The list keeps its own scroll listener in place, so the owner's setOnScrollListener still
	 * works: the owner's listener is called from it. A scroll by the user that stops at the last
	 * row starts loading more.
	 */
	private class PtrInnerListView extends ListView implements AbsListView.OnScrollListener {

		private OnScrollListener mOwnerListener;

		PtrInnerListView(Context context) {
			super(context);
			super.setOnScrollListener(this);
		}

		@Override
		public void setOnScrollListener(OnScrollListener l) {
			mOwnerListener = l;
			super.setOnScrollListener(this);
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == SCROLL_STATE_IDLE && mState == STATE_RESET && mMode.canPullFromEnd()
					&& getFirstVisiblePosition() > 0 && isReadyForPullEnd()) {
				startLoadingMore();
			}
			if (mOwnerListener != null) {
				mOwnerListener.onScrollStateChanged(view, scrollState);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (mOwnerListener != null) {
				mOwnerListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		}
	}
}
