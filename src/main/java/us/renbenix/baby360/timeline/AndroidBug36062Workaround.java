package us.renbenix.baby360.timeline;

import android.widget.AbsListView;
import android.widget.ListView;

/**
 * PullToRefreshListView中smoothScrollToPosition滚动不到位问题的修复类：
 * 滚动停止时若未到达目标位置则继续滚动
 */
public class AndroidBug36062Workaround {
    private int mScrollTo;
    private boolean mScrolling = false;
    private int mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    private ListView mListView;

    public AndroidBug36062Workaround(ListView listView) {
        mListView = listView;
    }

    public void scrollEnd() {
        mScrolling = false;
    }

    /**
     * Marks a scroll as pending. onScrollStateChanged keeps retrying until the target is reached
     * or scrollEnd is called.
     */
    public void smoothScrollPosition(int scrollTo) {
            mScrollTo = scrollTo;
            mScrolling = true;
            mListView.smoothScrollToPosition(scrollTo);
    }


    /**
     * Must receive the list's scroll-state callbacks. Each time the list goes idle with a scroll
     * pending, the scroll is retried while the target is outside the visible rows, and ends once
     * it is shown.
     */
    public void onScrollStateChanged(AbsListView listView, int scrollState) {
        mScrollState = scrollState;

        if ((mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) && mScrolling) {
                if (mScrollTo < listView.getFirstVisiblePosition()
                        || mScrollTo > listView.getLastVisiblePosition()) {
                    mListView.smoothScrollToPosition(mScrollTo);
                } else {
                    mScrolling = false;
                }
        }
    }
}
