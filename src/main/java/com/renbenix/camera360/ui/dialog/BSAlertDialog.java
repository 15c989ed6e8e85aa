/*
 * Builds the camera/gallery alert dialog in two stages. Builder collects the title, message,
 * buttons and list adapter into one ShareBSAlertController. show() then wraps that same controller
 * in a new dialog and shows it. The dialog keeps the controller so that getDialogMessageView can
 * reach the view it holds. The constructor is private, so Builder.show is the only way to get a
 * dialog.
 */
package com.renbenix.camera360.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.renbenix.share.ui.dialog.ShareBSAlertController;
import com.renbenix.share.ui.dialog.ShareBSAlertDialog;

/**
 * The camera/gallery alert dialog: the share module's alert dialog with a Builder that returns
 * this type. Buttons call their listener and dismiss the dialog.
 */
public class BSAlertDialog extends ShareBSAlertDialog {

    /**
     * The controller the Builder filled, kept after show so the message view can be fetched from
     * it.
     */
    private final ShareBSAlertController mAlert;

    /**
     * Private, so dialogs come only from Builder.show, which passes in the controller it filled.
     */
    private BSAlertDialog(ShareBSAlertController alert) {
        super(alert);
        mAlert = alert;
    }

    /**
     * The message view, once the dialog has been shown.
     */
    public TextView getDialogMessageView() {
        return mAlert.getMessageView();
    }

    public static class Builder {

        /**
         * Holds every setting until show. Each setter forwards to it and returns this so calls can
         * be chained.
         */
        private final ShareBSAlertController P;

        public Builder(Context context) {
            P = new ShareBSAlertController(context);
        }

        /**
         * The resource-id overloads resolve their text through the controller's context before
         * storing it, so the id must name a string resource there.
         */
        public Builder setTitle(int titleId) {
            P.setTitle(P.getContext().getText(titleId));
            return this;
        }

        public Builder setTitle(CharSequence title) {
            P.setTitle(title);
            return this;
        }

        public Builder setMessage(int messageId) {
            P.setMessage(P.getContext().getText(messageId));
            return this;
        }

        public Builder setMessage(CharSequence message) {
            P.setMessage(message);
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            P.setPositiveButton(P.getContext().getText(textId), listener);
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            P.setPositiveButton(text, listener);
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            P.setNegativeButton(P.getContext().getText(textId), listener);
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            P.setNegativeButton(text, listener);
            return this;
        }

        public Builder setAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
            P.setAdapter(adapter, listener);
            return this;
        }

        /**
         * Creates the dialog and shows it.
         */
        public BSAlertDialog show() {
            // Each call wraps the same controller P in a new dialog, so everything set before show
            // applies. The dialog is already showing when it is returned.
            BSAlertDialog dialog = new BSAlertDialog(P);
            dialog.show();
            return dialog;
        }
    }
}
