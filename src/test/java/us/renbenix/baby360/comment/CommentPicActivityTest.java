/*
 * Signs up with one album, uploads a single red photo, and opens the photo detail screen on it
 * with the photo and the timeline flag as extras. The test then drives the share sheet. The first
 * item raises only the not-installed toast. The last item hands an image file to the system
 * chooser through a SEND intent. The API and the device setup are started before each test, and
 * the API is stopped after it.
 */
package us.renbenix.baby360.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static us.renbenix.baby360.AppTests.await;
import static us.renbenix.baby360.AppTests.signUpWithAlbum;
import static us.renbenix.baby360.AppTests.waitFor;
import static us.renbenix.baby360.Screens.photo;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;

import stubs.api.ApiStandIn;
import stubs.device.Device;
import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.R;
import us.renbenix.baby360.album.model.BabyAlbum;
import us.renbenix.baby360.timeline.model.BabyPhoto;
import us.renbenix.baby360.timeline.model.BabyTimeLineIterator;

/** The photo detail screen, opened from the timeline as the timeline's rows open it. */
@RunWith(RobolectricTestRunner.class)
public class CommentPicActivityTest {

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
    public void photoGoesToTheSystemShareSheetWhenNoChatAppIsInstalled() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BabyAlbum album = signUpWithAlbum("13800138051", "Mia");
        photo(album, 1500000000000L, Color.RED);
        album.flush();
        // Waits until the buffer has nothing left to upload for this baby, so the photo has been
        // sent before the timeline is read.
        waitFor("photo uploaded", () -> Baby360.getAlbumBuffer().queryBabyDataToUpload(album.getBabyId()).isEmpty());
        BabyTimeLineIterator timeline = album.getBabyTimeLineIterator();
        // The timeline is reset and then moved to its first page, each awaited, so entry 0 of its
        // list is the only photo this test added.
        await(timeline.reset());
        await(timeline.moveFirst());

        Intent open = new Intent(context, CommentPicActivity.class)
                .putExtra("click_photo", (BabyPhoto) timeline.getTimeLine().getBabyDataList().get(0))
                .putExtra("start_from_timeline", true);
        CommentPicActivity detail = Robolectric.buildActivity(CommentPicActivity.class, open).setup().get();
        FragmentManager fragments = detail.getSupportFragmentManager();
        View share = detail.findViewById(R.id.comment_bottombar_share);
        // Until the photo has loaded the screen refuses to share it; the user taps again.
        waitFor("share sheet", () -> {
            // A tap is made only while no dialog with this tag is shown, so once the sheet is open
            // no second one is stacked on it.
            if (fragments.findFragmentByTag("photoDialog") == null) {
                share.performClick();
            }
            return fragments.findFragmentByTag("photoDialog") != null;
        });
        GridView sheet = (GridView) fragments.findFragmentByTag("photoDialog").getView()
                .findViewById(R.id.comment_share_view);

        sheet.performItemClick(null, 0, 0);
        // Runs the main looper's pending work so that any toast the click queued is shown before
        // getLatestToast reads it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.share_web_not_exist_tips),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_content)).getText().toString());

        // The last grid position is the system share entry. Its started activity is a chooser
        // wrapping a SEND intent, whose stream extra points at the shared file.
        sheet.performItemClick(null, sheet.getCount() - 1, 0);
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // decodeFile returns null for a file it cannot decode, so a non-null bitmap shows that the
        // stream is a readable image.
        assertNotNull("the shared card is a JPEG", BitmapFactory.decodeFile(shared.getPath()));
    }
}
