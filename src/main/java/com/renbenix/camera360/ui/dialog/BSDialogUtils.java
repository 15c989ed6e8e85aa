/*
 * Static helpers that build alert dialogs through BSAlertDialog.Builder and progress dialogs, show
 * them and return them so the caller can dismiss them later. Both public showDialogNoTitle
 * overloads turn the message into a CharSequence and meet in the private one. addButtons is the
 * one place where NO_RES drops a button. showDialog and showProgressDialog set the orientation on
 * the dialog only after it has been shown.
 */
package com.renbenix.camera360.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Static helpers that build and show BSAlertDialog and BSProgressDialog. A button id of NO_RES
 * (-999) leaves that button out.
 */
public final class BSDialogUtils {

    /**
     * Any value other than this is passed to getText as a string resource, so it must be a real
     * one. Example: a positive id with negativeTextID NO_RES gives a one-button dialog.
     */
    public static final int NO_RES = -999;

    private BSDialogUtils() {
    }

    public static BSAlertDialog showDialogNoTitle(Context context, int message,
            int positiveTextID, int negativeTextID,
            DialogInterface.OnClickListener positiveListener,
            DialogInterface.OnClickListener negativeListener) {
        // Resolves the message resource with context.getText, so any styling in the string
        // resource stays in the CharSequence.
        return showDialogNoTitle(context, context.getText(message), positiveTextID, negativeTextID,
                positiveListener, negativeListener);
    }

    public static BSAlertDialog showDialogNoTitle(Context context, String message,
            int positiveTextID, int negativeTextID,
            DialogInterface.OnClickListener positiveListener,
            DialogInterface.OnClickListener negativeListener) {
        // The cast selects the private CharSequence overload; without it the String argument would
        // resolve to this same method and recurse until the stack overflows.
        return showDialogNoTitle(context, (CharSequence) message, positiveTextID, negativeTextID,
                positiveListener, negativeListener);
    }

    /**
     * Message-only dialog: setTitle is never called, so the controller gets no title.
     */
    private static BSAlertDialog showDialogNoTitle(Context context, CharSequence message,
            int positiveTextID, int negativeTextID,
            DialogInterface.OnClickListener positiveListener,
            DialogInterface.OnClickListener negativeListener) {
        BSAlertDialog.Builder builder = new BSAlertDialog.Builder(context);
        builder.setMessage(message);
        addButtons(builder, positiveTextID, negativeTextID, positiveListener, negativeListener);
        return builder.show();
    }

    /**
     * Shows a dialog with title and message, then turns it to the given orientation.
     */
    public static BSAlertDialog showDialog(Context context, String title, String message,
            int positiveTextID, int negativeTextID,
            DialogInterface.OnClickListener positiveListener,
            DialogInterface.OnClickListener negativeListener, int orientation, boolean animation) {
        BSAlertDialog.Builder builder = new BSAlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        addButtons(builder, positiveTextID, negativeTextID, positiveListener, negativeListener);
        BSAlertDialog alertDialog = builder.show();
        // Applied after builder.show() has already put the dialog on screen, with the caller's
        // choice of animation.
        alertDialog.setOrientation(orientation, animation);
        return alertDialog;
    }

    /**
     * Shows a spinner dialog with the message msgId, turned to the given orientation.
     */
    public static BSProgressDialog showProgressDialog(Context context, int msgId, boolean cancelable,
            int orientation) {
        BSProgressDialog progressDialog = new BSProgressDialog(context);
        progressDialog.setMessage(context.getString(msgId));
        // Set before show, so it holds from the moment the dialog appears.
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
        // Turned right after show, without animation.
        progressDialog.setOrientation(orientation, false);
        return progressDialog;
    }

    private static void addButtons(BSAlertDialog.Builder builder, int positiveTextID,
            int negativeTextID, DialogInterface.OnClickListener positiveListener,
            DialogInterface.OnClickListener negativeListener) {
        // A listener given with NO_RES is dropped together with its button. NO_RES for both ids
        // gives a dialog with no buttons.
        if (positiveTextID != NO_RES) {
            builder.setPositiveButton(positiveTextID, positiveListener);
        }
        if (negativeTextID != NO_RES) {
            builder.setNegativeButton(negativeTextID, negativeListener);
        }
    }
}
