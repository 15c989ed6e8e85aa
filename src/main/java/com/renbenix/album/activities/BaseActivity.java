package com.renbenix.album.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.renbenix.album.OrientationManager;
import com.renbenix.album.views.PGAlbumActionBar;
import com.renbenix.album.views.PGAlbumBottomBar;

import us.renbenix.baby360.R;

/**
 * Screen of the cloud album: the page fragment fills ab_container, with the action bar over its
 * top and the bottom bar over its bottom (layout ab_base_activity).
 */
public class BaseActivity extends FragmentActivity {

    private PGAlbumActionBar mActionBar;
    private PGAlbumBottomBar mBottomBar;
    private OrientationManager mOrientationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ab_base_activity);
        mActionBar = (PGAlbumActionBar) findViewById(R.id.ab_action_bar);
        mBottomBar = (PGAlbumBottomBar) findViewById(R.id.ab_bottom_bar);
        mOrientationManager = new OrientationManager(this);
    }

    public PGAlbumActionBar getPGAlbumActionBar() {
        return mActionBar;
    }

    public PGAlbumBottomBar getPGAlbumBottomBar() {
        return mBottomBar;
    }

    public OrientationManager getOrientationManager() {
        return mOrientationManager;
    }
}
