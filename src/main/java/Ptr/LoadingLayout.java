package Ptr;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Base of the views that PtrListView shows while the list is pulled (HeaderLoadingLayout).
 * A FrameLayout, so a layout inflated into it gets FrameLayout.LayoutParams. PtrListView sets
 * its height to the pulled distance and tells it the pull state through these methods.
 */
public abstract class LoadingLayout extends FrameLayout implements ILoadingLayout {

	public LoadingLayout(Context context, PtrListView.Mode mode) {
		super(context);
	}

	/** Hides the texts and icon while the layout is collapsed. */
	public abstract void hideAllViews();

	/** Shows again what hideAllViews hid. */
	public abstract void showInvisibleViews();

	/** The pulled distance as a share of getContentSize (1.0 = enough to refresh). */
	public abstract void onPull(float scaleOfLayout);

	public abstract void pullToRefresh();

	public abstract void releaseToRefresh();

	public abstract void refreshing();

	public abstract void reset();

	/** Height of the layout's content: the pull needed to refresh. */
	public abstract int getContentSize();
}
