/*
 * Collects dialog content through setters, then in install inflates bs_alert_dialog and shows or
 * hides each section depending on whether its content was set. Content is read only once, at
 * install, so setters called later do not change the views. Orientation is the exception:
 * setOrientation rotates the root view whenever it exists. Button and list clicks pass the dialog
 * and a which value (button constant or item position) to the listener, then dismiss.
 */
package com.renbenix.share.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import us.renbenix.baby360.R;

/**
 * Holds what an alert dialog shows (title, message, list, custom view, buttons) and puts it into
 * the dialog's layout. Used by ShareBSAlertDialog and BSAlertDialog and their builders.
 * A button or list item calls its listener and then dismisses the dialog.
 */
public class ShareBSAlertController {

    /**
     * Turns a plain message into styled text before it is shown.
     */
    public interface RichText {
        /**
         * Called only from setMessage(RichText, String), with the raw message string.
         */
        CharSequence getRichText(String text);
    }

    private final Context mContext;
    private Dialog mDialog;
    private View mRoot;
    private TextView mMessageView;

    /**
     * Package-private, so classes in this package can read the content fields directly.
     */
    CharSequence mTitle;
    CharSequence mMessage;
    /**
     * Only setMessage(message, gravity) changes this; the other setMessage overloads keep the
     * current value, which is centered by default.
     */
    int mMessageGravity = Gravity.CENTER;
    CharSequence mPositiveText;
    DialogInterface.OnClickListener mPositiveListener;
    CharSequence mNegativeText;
    DialogInterface.OnClickListener mNegativeListener;
    ListAdapter mAdapter;
    DialogInterface.OnClickListener mItemListener;
    View mView;
    private int mOrientation;

    public ShareBSAlertController(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void setTitle(CharSequence title) {
        mTitle = title;
    }

    public void setMessage(CharSequence message) {
        mMessage = message;
    }

    public void setMessage(CharSequence message, int gravity) {
        mMessage = message;
        mMessageGravity = gravity;
    }

    public void setMessage(RichText richText, String message) {
        // With no RichText, the plain string is stored unchanged.
        mMessage = richText != null ? richText.getRichText(message) : message;
    }

    public void setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mPositiveText = text;
        mPositiveListener = listener;
    }

    public void setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mNegativeText = text;
        mNegativeListener = listener;
    }

    public void setAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
        mAdapter = adapter;
        mItemListener = listener;
    }

    public void setView(View view) {
        mView = view;
    }

    /**
     * Puts the content into the dialog; called from the dialog's onCreate.
     */
    public void install(Dialog dialog) {
        // Kept so the click handlers below can pass this dialog to listeners and dismiss it.
        mDialog = dialog;
        dialog.setContentView(R.layout.bs_alert_dialog);
        mRoot = dialog.findViewById(R.id.bs_dialog_root);

        TextView title = (TextView) dialog.findViewById(R.id.bs_dialog_title);
        // TextUtils.isEmpty treats null and "" alike, so an empty title hides the view.
        if (TextUtils.isEmpty(mTitle)) {
            title.setVisibility(View.GONE);
        } else {
            title.setText(mTitle);
        }

        mMessageView = (TextView) dialog.findViewById(R.id.bs_dialog_message);
        if (TextUtils.isEmpty(mMessage)) {
            mMessageView.setVisibility(View.GONE);
        } else {
            mMessageView.setText(mMessage);
            mMessageView.setGravity(mMessageGravity);
        }

        ListView list = (ListView) dialog.findViewById(R.id.bs_dialog_list);
        if (mAdapter == null) {
            list.setVisibility(View.GONE);
        } else {
            list.setAdapter(mAdapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (mItemListener != null) {
                        // which is the item's position, for example 2 for the third row.
                        mItemListener.onClick(mDialog, position);
                    }
                    mDialog.dismiss();
                }
            });
        }

        FrameLayout custom = (FrameLayout) dialog.findViewById(R.id.bs_dialog_custom);
        if (mView == null) {
            custom.setVisibility(View.GONE);
        } else {
            // A View can have only one parent, and addView throws if it already has one, so the
            // view is detached from its current parent first.
            if (mView.getParent() != null) {
                ((ViewGroup) mView.getParent()).removeView(mView);
            }
            custom.addView(mView);
        }

        Button positive = (Button) dialog.findViewById(R.id.bs_dialog_positive);
        Button negative = (Button) dialog.findViewById(R.id.bs_dialog_negative);
        bindButton(positive, mPositiveText, mPositiveListener, DialogInterface.BUTTON_POSITIVE);
        bindButton(negative, mNegativeText, mNegativeListener, DialogInterface.BUTTON_NEGATIVE);
        // The bar is hidden only when both texts are null; an empty string still counts as a
        // button.
        if (mPositiveText == null && mNegativeText == null) {
            dialog.findViewById(R.id.bs_dialog_buttons).setVisibility(View.GONE);
        }
        // Applies an orientation set before install, when mRoot was still null and setOrientation
        // could only store it.
        applyOrientation(false);
    }

    private void bindButton(Button button, CharSequence text,
                            final DialogInterface.OnClickListener listener, final int which) {
        if (text == null) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // which is BUTTON_POSITIVE or BUTTON_NEGATIVE as passed by install. The dialog
                    // is dismissed even when no listener was given.
                    listener.onClick(mDialog, which);
                }
                mDialog.dismiss();
            }
        });
    }

    /**
     * Null until install has run.
     */
    public TextView getMessageView() {
        return mMessageView;
    }

    /**
     * Turns the content against the device orientation (0, 90, 180, 270), so it reads upright.
     */
    public void setOrientation(int orientation, boolean animation) {
        mOrientation = orientation;
        applyOrientation(animation);
    }

    private void applyOrientation(boolean animation) {
        if (mRoot == null) {
            return;
        }
        // Negated so the content turns against the device: orientation 90 gives a rotation of -90
        // degrees.
        float rotation = -mOrientation;
        if (animation) {
            // The animated path turns from the current angle to the new one; the other path jumps
            // there at once.
            mRoot.animate().rotation(rotation).start();
        } else {
            mRoot.setRotation(rotation);
        }
    }
}
