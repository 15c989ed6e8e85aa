/*
 * A ViewPager that, on each touch, tells its nearest ViewPager ancestor not to intercept the
 * touch, so swipes inside it are not taken by the outer pager.
 */
package com.rockerhieu.emoji.emojicon;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewParent;

class MTabViewPager extends ViewPager {
    private ViewParent parenetView;

    public MTabViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // The ancestor search runs only until a ViewPager is found. After that the cached ancestor
        // is reused.
        if (parenetView == null) {

            ViewParent vp = null;

            do {

                vp = vp != null ? vp.getParent() : getParent();

                if (vp instanceof ViewPager) {

                    parenetView = vp;
                    break;

                }

            } while (vp != null);

        }

        if (parenetView != null) {

            parenetView.requestDisallowInterceptTouchEvent(true);

        }

        super.dispatchTouchEvent(ev);

        // The event is reported as consumed whatever super returned.
        return true;

    }
}
