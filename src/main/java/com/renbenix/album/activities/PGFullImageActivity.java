package com.renbenix.album.activities;

import android.os.Bundle;

import com.renbenix.album.fragment.PGFullImageFragment;

import us.renbenix.baby360.R;

/**
 * Shows one cloud photo full screen (PGFullImageFragment). The intent's extras are the
 * fragment's arguments: album_title, album_id, media-path and index-hint.
 */
public class PGFullImageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            PGFullImageFragment fragment = new PGFullImageFragment();
            fragment.setArguments(getIntent().getExtras() == null
                    ? new Bundle() : getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.ab_container, fragment).commit();
        }
    }
}
