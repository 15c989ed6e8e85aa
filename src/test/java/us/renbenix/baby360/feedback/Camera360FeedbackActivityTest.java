/*
 * Drives the feedback chat screen. Messages are typed and sent, the list is read back oldest
 * first, and after the device's copy is wiped a new screen must rebuild the same list through the
 * API. A second test sends while the API is stopped, waits for the failure toast, restarts the API
 * and runs five seconds of main-looper time, so the message is sent again and listed.
 */
package us.renbenix.baby360.feedback;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.renbenix.baby360.AppTests.signUpWithAlbum;
import static us.renbenix.baby360.AppTests.waitFor;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.api.ApiStandIn;
import stubs.device.Device;
import us.renbenix.baby360.R;

/** The feedback chat against the API stand-in's conversation. */
@RunWith(RobolectricTestRunner.class)
public class Camera360FeedbackActivityTest {

    @Before
    public void setUp() {
        ApiStandIn.start();
        Device.setUp();
    }

    @After
    public void tearDown() {
        ApiStandIn.stop();
    }

    @Test
    public void twoMessagesSentListedAndReadBackButNotAnEmptyOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        signUpWithAlbum("13800138041", "Mia");
        Camera360FeedbackActivity chat = Robolectric.buildActivity(Camera360FeedbackActivity.class).setup().get();
        // An empty message must not be sent. The test takes the absence of any shown dialog as
        // proof of that.
        send(chat, "");
        assertTrue("nothing sent", ShadowDialog.getShownDialogs().isEmpty());
        send(chat, "Photos load slowly");
        waitFor("first listed", () -> rows(chat).equals(Arrays.asList("Photos load slowly")));
        send(chat, "On Wi-Fi too");
        waitFor("second listed", () -> rows(chat).equals(Arrays.asList("Photos load slowly", "On Wi-Fi too")));

        // What the device kept goes; a new chat screen reads the conversation from the stand-in.
        context.getContentResolver().delete(Camera360FeedbackDatabaseField.CONTENT_URI, null, null);
        Camera360FeedbackActivity again = Robolectric.buildActivity(Camera360FeedbackActivity.class).setup().get();
        waitFor("read back", () -> rows(again).equals(Arrays.asList("Photos load slowly", "On Wi-Fi too")));
    }

    @Test
    public void messageWhoseUploadFailedIsSentAgain() throws Exception {
        signUpWithAlbum("13800138042", "Mia");
        Camera360FeedbackActivity chat = Robolectric.buildActivity(Camera360FeedbackActivity.class).setup().get();
        // Stopping the API before the send makes the upload fail, which the screen reports with a
        // toast.
        ApiStandIn.stop();
        send(chat, "Photos load slowly");
        waitFor("upload failed", () -> ShadowToast.getLatestToast() != null);
        ApiStandIn.start();
        // Five seconds of main-looper time are run, so any delayed resend posted there fires
        // against the restarted API.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor("sent again", () -> rows(chat).equals(Arrays.asList("Photos load slowly")));
    }

    /** Types into the box beside the send button (the list's rows use the box's id too) and taps send. */
    private static void send(Camera360FeedbackActivity chat, String text) {
        View send = chat.findViewById(R.id.umeng_fb_send);
        ((EditText) ((View) send.getParent()).findViewById(R.id.umeng_fb_reply_content)).setText(text);
        send.performClick();
    }

    /** The messages the list shows, oldest first. */
    private static List<String> rows(Camera360FeedbackActivity chat) {
        ListView list = (ListView) chat.findViewById(R.id.umeng_fb_reply_list);
        List<String> rows = new ArrayList<String>();
        // Only laid-out children are read, so the list holds every message only while all of them
        // fit on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.umeng_fb_reply_content)).getText().toString());
        }
        return rows;
    }
}
