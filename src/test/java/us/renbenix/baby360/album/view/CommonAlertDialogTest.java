/*
 * Checks CommonAlertDialog's button wiring inside a bare Activity, with one test for each
 * constructor used. With listeners set, each button only calls its own listener, passing the
 * dialog, and closing is left to that listener. The message-only dialog hides its title and
 * negative button, and its positive button closes the dialog with no listener set.
 */
package us.renbenix.baby360.album.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.baby360.R;

/**
 * Callers dismiss the dialog from their listener: each button must call its own listener with
 * the dialog; a button without a listener closes the dialog itself.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonAlertDialogTest {

    private Activity mActivity;
    /**
     * Records listener calls in order, so one assertion checks both which buttons fired and in
     * what sequence.
     */
    private final List<String> mCalls = new ArrayList<String>();

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void buttonsCallTheirListenerWithTheDialog() {
        // As the assertions below show, the first string becomes the message and the last the
        // title.
        final CommonAlertDialog dialog = new CommonAlertDialog(mActivity, "Delete?", "exsit_title", "Tip");
        dialog.setPositiveOnClickLister(new CommonAlertDialog.PositiveOnClickLister() {
            @Override
            public void onClick(CommonAlertDialog d) {
                assertSame(dialog, d);
                mCalls.add("positive");
                // The positive listener closes the dialog itself; the later isShowing check
                // depends on this call.
                d.dismiss();
            }
        });
        dialog.setNegativeOnClickLister(new CommonAlertDialog.NegativeOnClickLister() {
            @Override
            public void onClick(CommonAlertDialog d) {
                mCalls.add("negative");
            }
        });
        dialog.show();
        assertEquals("Tip", ((TextView) dialog.findViewById(R.id.common_dialog_title)).getText().toString());
        assertEquals("Delete?", ((TextView) dialog.findViewById(R.id.common_dialog_message)).getText().toString());

        dialog.findViewById(R.id.common_dialog_negative).performClick();
        // The negative listener does not dismiss, so the dialog still showing proves the button
        // did not close it on its own.
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.common_dialog_positive).performClick();
        assertEquals("[negative, positive]", mCalls.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void messageOnlyDialogHasOneButtonThatClosesWithoutListener() {
        CommonAlertDialog dialog = new CommonAlertDialog(mActivity, "Saved");
        dialog.show();
        // With only a message, the title and the negative button are GONE and just the positive
        // button remains.
        assertEquals(View.GONE, dialog.findViewById(R.id.common_dialog_title).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.common_dialog_negative).getVisibility());

        dialog.findViewById(R.id.common_dialog_positive).performClick();
        assertFalse(dialog.isShowing());
    }
}
