package us.renbenix.baby360.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import us.renbenix.baby360.R;

/**
 * The app's loading dialog. DEFAULT shows a horizontal progress bar that is moved with
 * setAnimProgress/end; DEFAULT_CIRCLE shows a spinning circle with an optional text.
 */
public class BabyProgressDialog extends Dialog {

    public enum Style {
        DEFAULT,
        DEFAULT_CIRCLE
    }

    private BabyHorizonProgressView mProgressView;
    private DefaultCircleViewHolder mCircleHolder;

    public BabyProgressDialog(Context context) {
        this(context, Style.DEFAULT);
    }

    public BabyProgressDialog(Context context, Style style) {
        super(context, R.style.RenbeNixApiDialog);
        if (style == Style.DEFAULT_CIRCLE) {
            setContentView(R.layout.baby_progress_circle_dialog);
            mCircleHolder = new DefaultCircleViewHolder();
            mCircleHolder.mContentTxt = (TextView) findViewById(R.id.baby_progress_content);
            mCircleHolder.mProgress = (ProgressBar) findViewById(R.id.baby_progress_circle);
            mCircleHolder.mSuccessImg = (ImageView) findViewById(R.id.baby_progress_success);
            mCircleHolder.mErrorImg = (ImageView) findViewById(R.id.baby_progress_error);
        } else {
            setContentView(R.layout.baby_progress_dialog);
            mProgressView = (BabyHorizonProgressView) findViewById(R.id.baby_progress_view);
        }
    }

    /**
     * Text under the circle (DEFAULT_CIRCLE); empty text hides it.
     */
    public void setContent(String content) {
        if (mCircleHolder == null) {
            return;
        }
        mCircleHolder.mContentTxt.setText(content);
        mCircleHolder.mContentTxt.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
    }

    public void setBaseRate(float baseRate) {
        if (mProgressView != null) {
            mProgressView.setBaseRate(baseRate);
        }
    }

    public void setMax(int max) {
        if (mProgressView != null) {
            mProgressView.setMax(max);
        }
    }

    public int getMax() {
        return mProgressView != null ? mProgressView.getMax() : 0;
    }

    /**
     * Moves the bar step by step to progress.
     */
    public void setAnimProgress(int progress) {
        if (mProgressView != null) {
            mProgressView.setAnimProgress(progress);
        }
    }

    /**
     * Runs the bar to its end within about duration milliseconds.
     */
    public void end(long duration) {
        if (mProgressView != null) {
            mProgressView.end(duration);
        }
    }
}
