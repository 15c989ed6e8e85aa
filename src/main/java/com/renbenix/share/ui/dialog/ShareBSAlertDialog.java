/*
 * Wraps a ShareBSAlertController: setters on the Builder, or setView on the dialog, fill the
 * controller, and onCreate asks it to install the content into this dialog. Because install reads
 * the content only once, everything must be set before the dialog is first shown. Orientation
 * changes are forwarded at any time.
 */
package com.renbenix.share.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;

import us.renbenix.baby360.R;

/**
 * Alert dialog of the share module, built with its Builder or subclassed with a custom view
 * (ShareProcessBar). Buttons call their listener and dismiss the dialog.
 */
public class ShareBSAlertDialog extends Dialog implements ShareRotatable {

    /**
     * Shared with the Builder that created this dialog, not copied.
     */
    private final ShareBSAlertController mAlert;

    public ShareBSAlertDialog(Context context) {
        this(new ShareBSAlertController(context));
    }

    /**
     * Protected so subclasses can pass a prefilled controller; the dialog's context comes from the
     * controller.
     */
    protected ShareBSAlertDialog(ShareBSAlertController alert) {
        super(alert.getContext(), R.style.RenbeNixApiDialog);
        mAlert = alert;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAlert.install(this);
    }

    /**
     * Takes effect only if called before onCreate, since install places the view once.
     */
    public void setView(View view) {
        mAlert.setView(view);
    }

    @Override
    public void setOrientation(int orientation, boolean animation) {
        mAlert.setOrientation(orientation, animation);
    }

    public static class Builder {

        /**
         * create hands this same controller to the dialog. Builder calls made after create, but
         * before the dialog is shown, therefore still reach it.
         */
        private final ShareBSAlertController P;

        public Builder(Context context) {
            P = new ShareBSAlertController(context);
        }

        /**
         * Resource ids are resolved through the controller's context as soon as the setter is
         * called.
         */
        public Builder setTitle(int titleId) {
            P.setTitle(P.getContext().getText(titleId));
            return this;
        }

        public Builder setTitle(String title) {
            P.setTitle(title);
            return this;
        }

        public Builder setMessage(int messageId) {
            P.setMessage(P.getContext().getText(messageId));
            return this;
        }

        public Builder setMessage(String message) {
            P.setMessage(message);
            return this;
        }

        public Builder setMessage(String message, int gravity) {
            P.setMessage(message, gravity);
            return this;
        }

        public Builder setMessage(ShareBSAlertController.RichText richText, String message) {
            P.setMessage(richText, message);
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            P.setPositiveButton(P.getContext().getText(textId), listener);
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            P.setNegativeButton(P.getContext().getText(textId), listener);
            return this;
        }

        public Builder setAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
            P.setAdapter(adapter, listener);
            return this;
        }

        public ShareBSAlertDialog create() {
            return new ShareBSAlertDialog(P);
        }
    }
}
