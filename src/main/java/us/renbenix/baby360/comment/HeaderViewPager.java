package us.renbenix.baby360.comment;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Pager of the comment screen. Each page is a list whose header shows the photo, video or story.
 */
public class HeaderViewPager extends ViewPager {

    public HeaderViewPager(Context context) {
        super(context);
    }

    public HeaderViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
