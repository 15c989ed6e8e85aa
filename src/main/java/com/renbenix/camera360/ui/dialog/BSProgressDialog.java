package com.renbenix.camera360.ui.dialog;

import android.content.Context;

import com.renbenix.share.ui.dialog.ShareBSProgressDialog;

/**
 * The camera/gallery progress dialog; same as the share module's progress dialog.
 */
public class BSProgressDialog extends ShareBSProgressDialog {

    public BSProgressDialog(Context context) {
        super(context);
    }
}
