/*
 * Stores its settings in fields and builds the views in onCreate from bs_progress_dialog, choosing
 * between the spinner and the horizontal layout by mProgressStyle. Setters that change text or
 * progress also refresh the views. The refresh methods return early until onCreate has found the
 * views, so values set before showing are applied then. Style and button are read only in
 * onCreate, so they must be set before the dialog is first shown.
 */
package com.renbenix.share.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import us.renbenix.baby360.R;

/**
 * Progress dialog: a spinner (any style but 1) or a horizontal bar (style 1), an optional title,
 * message and button. The button calls its listener and dismisses the dialog.
 */
public class ShareBSProgressDialog extends Dialog implements ShareRotatable {

    private static final int STYLE_HORIZONTAL = 1;

    /**
     * Defaults to 0, which shows the spinner; only STYLE_HORIZONTAL (1) shows the bar and the
     * number text.
     */
    private int mProgressStyle;
    private CharSequence mTitle;
    private CharSequence mMessage;
    private CharSequence mButtonText;
    /**
     * Passed to the listener as which; setButton(text, listener) keeps it at BUTTON_NEGATIVE.
     */
    private int mButtonWhich = DialogInterface.BUTTON_NEGATIVE;
    private DialogInterface.OnClickListener mButtonListener;
    private int mMax = 100;
    private int mProgress;
    private boolean mIndeterminate;
    private int mOrientation;

    private View mRoot;
    private TextView mTitleView;
    private TextView mMessageView;
    private ProgressBar mHorizontalBar;
    private TextView mNumberView;

    public ShareBSProgressDialog(Context context) {
        super(context, R.style.RenbeNixApiDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bs_progress_dialog);
        mRoot = findViewById(R.id.bs_progress_root);
        mTitleView = (TextView) findViewById(R.id.bs_progress_title);
        mMessageView = (TextView) findViewById(R.id.bs_progress_message);
        mHorizontalBar = (ProgressBar) findViewById(R.id.bs_progress_horizontal);
        mNumberView = (TextView) findViewById(R.id.bs_progress_number);
        // The horizontal bar and number view are found and updated in both styles; for the
        // spinner, only their container is hidden.
        boolean horizontal = mProgressStyle == STYLE_HORIZONTAL;
        findViewById(R.id.bs_progress_spinner).setVisibility(horizontal ? View.GONE : View.VISIBLE);
        findViewById(R.id.bs_progress_horizontal_layout).setVisibility(horizontal ? View.VISIBLE : View.GONE);

        Button button = (Button) findViewById(R.id.bs_progress_button);
        if (mButtonText == null) {
            button.setVisibility(View.GONE);
        } else {
            button.setText(mButtonText);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mButtonListener != null) {
                        mButtonListener.onClick(ShareBSProgressDialog.this, mButtonWhich);
                    }
                    dismiss();
                }
            });
        }
        updateTexts();
        updateProgress();
        // Applies an orientation stored before onCreate, when there was no root to rotate.
        mRoot.setRotation(-mOrientation);
    }

    public void setProgressStyle(int style) {
        mProgressStyle = style;
    }

    /**
     * Overrides Dialog.setTitle without calling it, so the text goes to the layout's own title
     * view.
     */
    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
        updateTexts();
    }

    public void setMessage(CharSequence message) {
        mMessage = message;
        updateTexts();
    }

    public void setButton(CharSequence text, DialogInterface.OnClickListener listener) {
        setButton(DialogInterface.BUTTON_NEGATIVE, text, listener);
    }

    /**
     * Only stored, so calls after onCreate do not change the button already set up.
     */
    public void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener) {
        mButtonWhich = whichButton;
        mButtonText = text;
        mButtonListener = listener;
    }

    public void setMax(int max) {
        mMax = max;
        updateProgress();
    }

    public void setProgress(int progress) {
        mProgress = progress;
        updateProgress();
    }

    public void setIndeterminate(boolean indeterminate) {
        mIndeterminate = indeterminate;
        updateProgress();
    }

    @Override
    public void setOrientation(int orientation, boolean animation) {
        mOrientation = orientation;
        if (mRoot == null) {
            return;
        }
        if (animation) {
            // Negated in the same way: orientation 270 rotates the content by -270 degrees.
            mRoot.animate().rotation(-orientation).start();
        } else {
            mRoot.setRotation(-orientation);
        }
    }

    private void updateTexts() {
        if (mTitleView == null) {
            return;
        }
        mTitleView.setText(mTitle);
        mTitleView.setVisibility(TextUtils.isEmpty(mTitle) ? View.GONE : View.VISIBLE);
        mMessageView.setText(mMessage);
        mMessageView.setVisibility(TextUtils.isEmpty(mMessage) ? View.GONE : View.VISIBLE);
    }

    private void updateProgress() {
        // mNumberView is set in the same onCreate step, so this one check covers both views.
        if (mHorizontalBar == null) {
            return;
        }
        mHorizontalBar.setIndeterminate(mIndeterminate);
        mHorizontalBar.setMax(mMax);
        mHorizontalBar.setProgress(mProgress);
        // Example: progress 30 with max 100 shows "30/100", while indeterminate mode shows an
        // empty string. The numbers are shown as given, with no clamping to max.
        mNumberView.setText(mIndeterminate ? "" : mProgress + "/" + mMax);
    }
}
