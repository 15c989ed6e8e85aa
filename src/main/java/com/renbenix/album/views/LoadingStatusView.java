package com.renbenix.album.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import us.renbenix.baby360.R;

/**
 * Stands in for the album while its first page loads (layout ab_loading_status): a spinner with
 * "loading", or a failure message with a retry button. While a retry runs the spinner turns
 * again over the failure message.
 */
public class LoadingStatusView extends FrameLayout {

    public interface OnRetryClickListener {
        void onRetryClick();
    }

    private final ProgressBar mProgress;
    private final TextView mText;
    private final View mRetry;
    private OnRetryClickListener mListener;

    public LoadingStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.ab_loading_status, this, true);
        mProgress = (ProgressBar) findViewById(R.id.ab_loading_progress);
        mText = (TextView) findViewById(R.id.ab_loading_text);
        mRetry = findViewById(R.id.ab_loading_retry);
        mRetry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onRetryClick();
                }
            }
        });
    }

    public void setOnRetryClickListener(OnRetryClickListener listener) {
        mListener = listener;
    }

    public void showStatusLoading() {
        setVisibility(View.VISIBLE);
        mProgress.setVisibility(View.VISIBLE);
        mText.setText(R.string.pgtext_loading);
        mRetry.setVisibility(View.GONE);
    }

    public void showStatusLoadFail() {
        setVisibility(View.VISIBLE);
        mProgress.setVisibility(View.GONE);
        mText.setText(R.string.pgtext_loading_fail);
        mRetry.setVisibility(View.VISIBLE);
    }

    /**
     * A failure a retry cannot mend (e.g. no SD card): the message alone.
     */
    public void showStatusLoadFail(int messageId) {
        setVisibility(View.VISIBLE);
        mProgress.setVisibility(View.GONE);
        mText.setText(messageId);
        mRetry.setVisibility(View.GONE);
    }

    public void showRetryLoadingAnimation(Context context) {
        setVisibility(View.VISIBLE);
        mProgress.setVisibility(View.VISIBLE);
        mRetry.setEnabled(false);
    }

    public void clearRetryLoadingAnimation() {
        mProgress.setVisibility(View.GONE);
        mRetry.setEnabled(true);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
