package com.renbenix.album.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renbenix.album.selectors.PhotoSelector;

import us.renbenix.baby360.R;

/**
 * Top bar of the cloud album (layout ab_action_bar). Its mode picks the buttons shown:
 * <ul>
 * <li>0, browsing the album: back, title, "select" and the cloud-task button with its count;</li>
 * <li>1, selecting: leave-selection, "n selected" and select-all / deselect-all;</li>
 * <li>2, one photo full screen: back and "i / n".</li>
 * </ul>
 * Button clicks go to the page given with the mode.
 */
public class PGAlbumActionBar extends FrameLayout implements View.OnClickListener {

    private static final int ANIMATION_DURATION = 200;

    /**
     * Gets the clicks of the bars' buttons.
     */
    public interface OnActionModeListener {
        void onClick(View view);
    }

    private int mMode = 0;
    private OnActionModeListener mListener;
    private PhotoSelector mSelector;

    private View mBack;
    private View mLeaveSelection;
    private TextView mTitle;
    private View mEnterSelection;
    private TextView mSelectAll;
    private View mCloudTask;
    private TextView mCloudTaskCount;

    public PGAlbumActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.ab_action_bar, this, true);
        mBack = findViewById(R.id.natvi_back);
        mLeaveSelection = findViewById(R.id.header_bar_leave_selection);
        mTitle = (TextView) findViewById(R.id.ab_action_bar_title);
        mEnterSelection = findViewById(R.id.navi_enter_selection);
        mSelectAll = (TextView) findViewById(R.id.select_done);
        mCloudTask = findViewById(R.id.iv_navi_cloud_task);
        mCloudTaskCount = (TextView) findViewById(R.id.ab_cloud_task_count);
        mBack.setOnClickListener(this);
        mLeaveSelection.setOnClickListener(this);
        mEnterSelection.setOnClickListener(this);
        mSelectAll.setOnClickListener(this);
        mCloudTask.setOnClickListener(this);
        updateButtons();
    }

    public void setOnActionMode(int mode, OnActionModeListener listener) {
        mMode = mode;
        mListener = listener;
        updateButtons();
    }

    public int getActionBarMode() {
        return mMode;
    }

    /**
     * The select-all button names what its next tap does.
     */
    public void setSelectionManager(PhotoSelector selector) {
        mSelector = selector;
        mSelectAll.setText(selector != null && selector.inSelectAllMode()
                ? R.string.hide_album_page_reselect_all : R.string.album_phoot_select_all);
    }

    private void updateButtons() {
        mBack.setVisibility(mMode != 1 ? View.VISIBLE : View.GONE);
        mEnterSelection.setVisibility(mMode == 0 ? View.VISIBLE : View.GONE);
        mCloudTask.setVisibility(mMode == 0 ? View.VISIBLE : View.GONE);
        mLeaveSelection.setVisibility(mMode == 1 ? View.VISIBLE : View.GONE);
        mSelectAll.setVisibility(mMode == 1 ? View.VISIBLE : View.GONE);
        if (mMode != 0) mCloudTaskCount.setVisibility(View.GONE);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    /**
     * The selection title ("n selected"); the select-all label is brought up to date with it.
     */
    public void setTitle(String title, int selectedCount) {
        mTitle.setText(title);
        if (mMode == 1 && mSelector != null) {
            setSelectionManager(mSelector);
        }
    }

    /**
     * The cloud-task count shows the downloads still running, or failed ones when none run.
     */
    public void updateCloudTask(int downloadingCount, int errorCount) {
        int count = downloadingCount > 0 ? downloadingCount : errorCount;
        if (mMode == 0 && count > 0) {
            mCloudTaskCount.setText(String.valueOf(count));
            mCloudTaskCount.setVisibility(View.VISIBLE);
        } else {
            mCloudTaskCount.setVisibility(View.GONE);
        }
    }

    public void setVisible(int visibility) {
        setVisible(visibility, true);
    }

    /**
     * With animate the bar slides in from, or out to, the top.
     */
    public void setVisible(int visibility, boolean animate) {
        if (getVisibility() == visibility) return;
        if (animate) {
            boolean show = visibility == View.VISIBLE;
            Animation a = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, show ? -1 : 0, Animation.RELATIVE_TO_SELF, show ? 0 : -1);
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
