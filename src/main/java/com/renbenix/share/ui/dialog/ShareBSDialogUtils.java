/*
 * Static helpers that build ShareBSAlertDialog and ShareBSProgressDialog instances in one call.
 * Each alert helper creates a Builder, sets title and message from resource ids or strings, adds a
 * positive or negative button only when its text id differs from NO_RES, then creates the dialog.
 * Most helpers show the dialog before returning it, but the two seven-argument showDialog
 * overloads taking an int title id return it unshown. Some variants also let an outside touch
 * cancel the dialog or apply an orientation after showing, and the progress helpers resolve the
 * message string and set cancelability and orientation.
 */
package com.renbenix.share.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;

public final class ShareBSDialogUtils {

    /**
     * Sentinel text id meaning no button: pass it as positiveTextID or negativeTextID to omit that
     * button, in which case the matching listener is ignored.
     */
    public static final int NO_RES = -999;

    /**
     * Private so the class is used only through its static helpers.
     */
    private ShareBSDialogUtils() {
    }

    /**
     * Message from a resource id; the dialog is shown before it is returned, so the caller can
     * keep it to dismiss later.
     */
    public static ShareBSAlertDialog showDialogNoTitle(Context context, int message,
            int positiveTextID, int negativeTextID,
            DialogInterface.OnClickListener positiveListener,
            DialogInterface.OnClickListener negativeListener) {
        ShareBSAlertDialog.Builder builder = new ShareBSAlertDialog.Builder(
                context);
        builder.setMessage(message);
        // Example: a real string id for positiveTextID with NO_RES for negativeTextID yields a
        // dialog with only the positive button.
        if (positiveTextID != NO_RES) {
            builder.setPositiveButton(positiveTextID, positiveListener);
        }
        if (negativeTextID != NO_RES) {
            builder.setNegativeButton(negativeTextID, negativeListener);
        }
        ShareBSAlertDialog alertDialog = builder.create();
        alertDialog.show();
        return alertDialog;
    }

    /**
     * The message id is resolved to a String here because the Builder's rich-text setMessage takes
     * the text; tapping outside the dialog cancels it.
     */
    public static ShareBSAlertDialog showDialogNoTitle(Context context, int message,
            int positiveTextID, int negativeTextID,
            DialogInterface.OnClickListener positiveListener,
            DialogInterface.OnClickListener negativeListener, ShareBSAlertController.RichText richText) {
        ShareBSAlertDialog.Builder builder = new ShareBSAlertDialog.Builder(
                context);
        builder.setMessage(richText, context.getResources().getString(message));
        if (positiveTextID != NO_RES) {
            builder.setPositiveButton(positiveTextID, positiveListener);
        }
        if (negativeTextID != NO_RES) {
            builder.setNegativeButton(negativeTextID, negativeListener);
        }
        ShareBSAlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
        return alertDialog;
    }

    public static ShareBSAlertDialog showDialogNoTitle(Context context, String message,
            int positiveTextID, int negativeTextID,
            DialogInterface.OnClickListener positiveListener,
            DialogInterface.OnClickListener negativeListener) {
        ShareBSAlertDialog.Builder builder = new ShareBSAlertDialog.Builder(
                context);
        builder.setMessage(message);
        if (positiveTextID != NO_RES) {
            builder.setPositiveButton(positiveTextID, positiveListener);
        }
        if (negativeTextID != NO_RES) {
            builder.setNegativeButton(negativeTextID, negativeListener);
        }
        ShareBSAlertDialog alertDialog = builder.create();
        alertDialog.show();
        return alertDialog;
    }

    /**
     * Passes gravity through to the Builder together with the message text.
     */
    public static ShareBSAlertDialog showDialogNoTitle(Context context, String message,
            int positiveTextID, int negativeTextID,
            DialogInterface.OnClickListener positiveListener,
            DialogInterface.OnClickListener negativeListener, int gravity) {
        ShareBSAlertDialog.Builder builder = new ShareBSAlertDialog.Builder(
                context);
        builder.setMessage(message, gravity);
        if (positiveTextID != NO_RES) {
            builder.setPositiveButton(positiveTextID, positiveListener);
        }
        if (negativeTextID != NO_RES) {
            builder.setNegativeButton(negativeTextID, negativeListener);
        }
        ShareBSAlertDialog alertDialog = builder.create();
        alertDialog.show();
        return alertDialog;
    }


    /**
     * Message-only dialog: both text ids are NO_RES, so no buttons are added and the null
     * listeners are never used; it is shown at once.
     */
    public static ShareBSAlertDialog showDialogNoTitle(Context context, int message) {
        return showDialogNoTitle(context, message, NO_RES, NO_RES, null, null);
    }

    /**
     * Title and message come from resource ids; setOrientation runs after show(), on the dialog
     * already displayed, with animation chosen by the caller.
     */
    public static ShareBSAlertDialog showDialog(Context context, int title, int message,
            int positiveTextID, int negativeTextID,
            DialogInterface.OnClickListener positiveListener,
            DialogInterface.OnClickListener negativeListener, int orientation, boolean animation) {
        ShareBSAlertDialog.Builder builder = new ShareBSAlertDialog.Builder(
                context);
        builder.setTitle(title);
        builder.setMessage(message);
        if (positiveTextID != NO_RES) {
            builder.setPositiveButton(positiveTextID, positiveListener);
        }
        if (negativeTextID != NO_RES) {
            builder.setNegativeButton(negativeTextID, negativeListener);
        }
        ShareBSAlertDialog alertDialog = builder.create();
        alertDialog.show();
        alertDialog.setOrientation(orientation, animation);
        return alertDialog;
    }


    /**
     * String counterpart of the above, with the same order: build, show, then orient.
     */
    public static ShareBSAlertDialog showDialog(Context context, String title, String message,
            int positiveTextID, int negativeTextID,
            DialogInterface.OnClickListener positiveListener,
            DialogInterface.OnClickListener negativeListener, int orientation, boolean animation) {
        ShareBSAlertDialog.Builder builder = new ShareBSAlertDialog.Builder(
                context);
        builder.setTitle(title);
        builder.setMessage(message);
        if (positiveTextID != NO_RES) {
            builder.setPositiveButton(positiveTextID, positiveListener);
        }
        if (negativeTextID != NO_RES) {
            builder.setNegativeButton(negativeTextID, negativeListener);
        }
        ShareBSAlertDialog alertDialog = builder.create();
        alertDialog.show();
        alertDialog.setOrientation(orientation, animation);
        return alertDialog;
    }

    /**
     * Strings for title and message, shown with no orientation change.
     */
    public static ShareBSAlertDialog showDialog(Context context, String title,
            String message, int positiveTextID,
            int negativeTextID, DialogInterface.OnClickListener positiveListener,
            DialogInterface.OnClickListener negativeListener) {
        ShareBSAlertDialog.Builder builder = new ShareBSAlertDialog.Builder(
                context);
        builder.setTitle(title);
        builder.setMessage(message);
        if (positiveTextID != NO_RES) {
            builder.setPositiveButton(positiveTextID, positiveListener);
        }
        if (negativeTextID != NO_RES) {
            builder.setNegativeButton(negativeTextID, negativeListener);
        }
        ShareBSAlertDialog alertDialog = builder.create();
        alertDialog.show();
        return alertDialog;
    }

    /**
     * Title from an id and message handed to the Builder with RichText; outside touches cancel it.
     */
    public static ShareBSAlertDialog showDialog(Context context, int title,
                                                String message, int positiveTextID,
                                                int negativeTextID, DialogInterface.OnClickListener positiveListener,
                                                DialogInterface.OnClickListener negativeListener, ShareBSAlertController.RichText richText) {
        ShareBSAlertDialog.Builder builder = new ShareBSAlertDialog.Builder(
                context);
        builder.setTitle(title);
        builder.setMessage(richText, message);
        if (positiveTextID != NO_RES) {
            builder.setPositiveButton(positiveTextID, positiveListener);
        }
        if (negativeTextID != NO_RES) {
            builder.setNegativeButton(negativeTextID, negativeListener);
        }
        ShareBSAlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
        return alertDialog;
    }

    /**
     * Builds but does not show: the caller must call show() on the result.
     */
    public static ShareBSAlertDialog showDialog(Context context, int titleID,
            String message, int positiveTextID,
            int negativeTextID, DialogInterface.OnClickListener positiveListener,
            DialogInterface.OnClickListener negativeListener) {
        ShareBSAlertDialog.Builder builder = new ShareBSAlertDialog.Builder(
                context);
        builder.setTitle(titleID);
        builder.setMessage(message);
        if (positiveTextID != NO_RES) {
            builder.setPositiveButton(positiveTextID, positiveListener);
        }
        if (negativeTextID != NO_RES) {
            builder.setNegativeButton(negativeTextID, negativeListener);
        }
        return builder.create();
    }

    /**
     * Also returned unshown, with cancel on outside touch already set, so it applies once the
     * caller shows it.
     */
    public static ShareBSAlertDialog showDialog(Context context, int titleID,
            int messageID, int positiveTextID,
            int negativeTextID, DialogInterface.OnClickListener positiveListener,
            DialogInterface.OnClickListener negativeListener) {
        ShareBSAlertDialog.Builder builder = new ShareBSAlertDialog.Builder(
                context);
        builder.setTitle(titleID);
        builder.setMessage(messageID);
        if (positiveTextID != NO_RES) {
            builder.setPositiveButton(positiveTextID, positiveListener);
        }
        if (negativeTextID != NO_RES) {
            builder.setNegativeButton(negativeTextID, negativeListener);
        }
        ShareBSAlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);

        return alertDialog;
    }


    /**
     * getString resolves msgId immediately and throws Resources.NotFoundException for an unknown
     * id; the orientation is applied after show() and without animation.
     */
    public static ShareBSProgressDialog showProgressDialog(Context context, int msgId, boolean cancelable, int orientation) {
        ShareBSProgressDialog mProgressDialog = new ShareBSProgressDialog(context);
        mProgressDialog.setMessage(context.getString(msgId));
        mProgressDialog.setCancelable(cancelable);
        mProgressDialog.show();
        mProgressDialog.setOrientation(orientation, false);
        return mProgressDialog;
    }

    /**
     * Same as above, plus a cancel listener registered before show(); it runs when the dialog is
     * canceled, which the back key can trigger only if cancelable is true.
     */
    public static ShareBSProgressDialog showProgressDialog(Context context, int msgId, boolean cancelable, DialogInterface.OnCancelListener cancelListener, int orientation) {
        ShareBSProgressDialog mProgressDialog = new ShareBSProgressDialog(context);
        mProgressDialog.setMessage(context.getString(msgId));
        mProgressDialog.setCancelable(cancelable);
        mProgressDialog.setOnCancelListener(cancelListener);
        mProgressDialog.show();
        mProgressDialog.setOrientation(orientation, false);
        return mProgressDialog;
    }
}
