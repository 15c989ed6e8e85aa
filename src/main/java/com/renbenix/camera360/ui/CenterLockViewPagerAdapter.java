package com.renbenix.camera360.ui;

import android.support.v4.view.PagerAdapter;

/**
 * Adapter of CenterLockViewPager: a PagerAdapter whose pages may be narrower than the pager, as
 * a fraction of its width, so that the neighbours of the centred page show at both sides.
 */
public abstract class CenterLockViewPagerAdapter extends PagerAdapter {

    /**
     * Width of the page at position as a fraction of the pager's width; 1 fills it.
     */
    public float getPageWidth(int position) {
        return 1f;
    }
}
