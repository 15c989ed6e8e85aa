package com.renbenix.album.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import us.renbenix.baby360.R;

/**
 * Bottom bar of the cloud album (layout ab_bottom_bar): share, download and delete. Mode 0 acts
 * on the album's selection, so the buttons are enabled only while something is selected; mode 1
 * acts on the photo shown full screen.
 */
public class PGAlbumBottomBar extends FrameLayout implements View.OnClickListener {

    private static final int ANIMATION_DURATION = 200;

    private PGAlbumActionBar.OnActionModeListener mListener;
    private final View mShare;
    private final View mDownload;
    private final View mDelete;

    public PGAlbumBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.ab_bottom_bar, this, true);
        mShare = findViewById(R.id.share);
        mDownload = findViewById(R.id.download);
        mDelete = findViewById(R.id.delete);
        mShare.setOnClickListener(this);
        mDownload.setOnClickListener(this);
        mDelete.setOnClickListener(this);
    }

    public void setOnActionMode(int mode, PGAlbumActionBar.OnActionModeListener listener) {
        mListener = listener;
        updateBottomButton(mode == 1);
    }

    public void updateBottomButton(boolean enabled) {
        mShare.setEnabled(enabled);
        mDownload.setEnabled(enabled);
        mDelete.setEnabled(enabled);
    }

    /**
     * With animate the bar slides in from, or out to, the bottom.
     */
    public void setVisible(int visibility, boolean animate) {
        if (getVisibility() == visibility) return;
        if (animate) {
            boolean show = visibility == View.VISIBLE;
            Animation a = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, show ? 1 : 0, Animation.RELATIVE_TO_SELF, show ? 0 : 1);
            a.setDuration(ANIMATION_DURATION);
            startAnimation(a);
        }
        setVisibility(visibility);
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.onClick(v);
        }
    }
}
