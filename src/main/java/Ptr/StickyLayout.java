/*
 * A RelativeLayout used as a sticky header. Each pull-state callback writes the name of its state
 * into the first child. The sticky height is read from and written to the view's layout params.
 */
package Ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class StickyLayout extends RelativeLayout implements IStickyHeaderLayout {

	public StickyLayout(Context context) {
		super(context);
	}

	public StickyLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StickyLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onPull(float scaleOfLayout) {

	}

	/**
	 * The first child must be a TextView, or the cast throws.
	 */
	@Override
	public void pullToRefresh() {
		((TextView) getChildAt(0)).setText("pullToRefresh");
	}

	@Override
	public void refreshing() {
		((TextView) getChildAt(0)).setText("refreshing");
	}

	@Override
	public void releaseToRefresh() {
		((TextView) getChildAt(0)).setText("releaseToRefresh");
	}

	@Override
	public void reset() {
		((TextView) getChildAt(0)).setText("reset");
	}

	@Override
	public void setStickyHeight(int height) {
		// The layout params exist once the view is added to a parent; setting them back requests a
		// new layout.
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.height = height;
		setLayoutParams(lp);
	}

	@Override
	public int getStickyHeight() {
		// This can be a negative constant such as MATCH_PARENT or WRAP_CONTENT if no exact height
		// was ever set.
		return getLayoutParams().height;
	}

}
