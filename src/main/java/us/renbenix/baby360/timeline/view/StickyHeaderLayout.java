package us.renbenix.baby360.timeline.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import Ptr.IStickyHeaderLayout;

/**
 * Root of the timeline header (timeline_header). The list stretches it while the user pulls down
 * from the top (setStickyHeight) and puts it back to its own height when the pull ends; the cover
 * inside fills the taller header.
 */
public class StickyHeaderLayout extends RelativeLayout implements IStickyHeaderLayout {

    public StickyHeaderLayout(Context context) {
        super(context);
    }

    public StickyHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyHeaderLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onPull(float scaleOfLayout) {
    }

    @Override
    public void pullToRefresh() {
    }

    @Override
    public void refreshing() {
    }

    @Override
    public void releaseToRefresh() {
    }

    @Override
    public void reset() {
    }

    @Override
    public void setStickyHeight(int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null) {
            lp.height = height;
            setLayoutParams(lp);
        }
    }

    @Override
    public int getStickyHeight() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        return lp != null ? lp.height : getHeight();
    }
}
