/*
 * Shows a no-title BS dialog with only an OK button on a bare Robolectric activity, clicks OK, and
 * checks that the listener got the dialog and BUTTON_POSITIVE and that the dialog closed.
 */
package com.renbenix.camera360.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import us.renbenix.baby360.R;

/**
 * Unlike CommonAlertDialog, BS dialogs close themselves after a button's listener ran (callers
 * such as VideoFragment only finish the activity), and a button id of -999 leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class BSAlertDialogTest {

    @Test
    public void buttonCallsListenerWithWhichAndDismisses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // One-element arrays let the anonymous listener hand results back, since it can only
        // capture effectively final locals.
        final int[] which = {0};
        final DialogInterface[] seen = {null};
        BSAlertDialog dialog = BSDialogUtils.showDialogNoTitle(activity, "Mic failed",
                R.string.dialogs_ok, -999, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int w) {
                        seen[0] = d;
                        which[0] = w;
                    }
                }, null);

        assertEquals(View.GONE, dialog.findViewById(R.id.bs_dialog_negative).getVisibility());
        assertEquals("Mic failed", dialog.getDialogMessageView().getText().toString());
        dialog.findViewById(R.id.bs_dialog_positive).performClick();

        // The listener receives the dialog itself and BUTTON_POSITIVE as which, not a view id. The
        // listener never dismisses, so isShowing false shows that the dialog closed itself.
        assertSame(dialog, seen[0]);
        assertEquals(DialogInterface.BUTTON_POSITIVE, which[0]);
        assertFalse(dialog.isShowing());
    }
}
