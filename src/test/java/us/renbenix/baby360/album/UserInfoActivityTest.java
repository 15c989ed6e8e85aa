/*
 * Checks the camera path for the user's own avatar, from the side-menu screen through to an
 * uploaded photo. The test picks the camera row in the avatar sheet and plays the camera app by
 * writing a 320 by 240 JPEG to the EXTRA_OUTPUT URI. It then builds CropActivity from the intent
 * the screen started, crops, and hands the crop's result back itself before waiting for the
 * upload.
 */
package us.renbenix.baby360.album;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static us.renbenix.baby360.AppTests.jpeg;
import static us.renbenix.baby360.AppTests.signUpWithAlbum;
import static us.renbenix.baby360.AppTests.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.awt.Color;
import java.io.OutputStream;

import stubs.api.ApiStandIn;
import stubs.device.Device;
import us.renbenix.baby360.R;
import us.renbenix.baby360.login.model.User;

/** The user-info screen, opened from the side menu. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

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
    public void cameraAvatarIsCroppedAndUploaded() throws Exception {
        signUpWithAlbum("13800138021", "Mia");
        Activity screen = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        screen.findViewById(R.id.user_info_user_avatar).performClick();
        ListView sheet = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Clicks the sheet's first row through ListView.performItemClick with a view taken from
        // the adapter. That row must open the camera, as the next assertion checks.
        sheet.performItemClick(sheet.getAdapter().getView(0, null, sheet), 0, 0);

        // The camera app writes its picture to the output it was given, and answers OK.
        Intent capture = shadowOf(screen).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = screen.getContentResolver().openOutputStream(output)) {
            out.write(jpeg(320, 240, Color.RED));
        }
        // No data intent, as from camera apps that write to EXTRA_OUTPUT, so the screen reads the
        // picture from its own URI.
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);

        Intent crop = shadowOf(screen).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        // Building the crop screen with the screen's own intent gives it the extras the screen
        // sent.
        Activity cropScreen = Robolectric.buildActivity(CropActivity.class, crop).setup().get();
        cropScreen.findViewById(R.id.crop_crop).performClick();
        waitFor("cropped", cropScreen::isFinishing);
        // Forwards the crop's result under the crop intent's request code, as the platform would
        // on return.
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropScreen).getResultIntent());
        waitFor("avatar uploaded", () -> String.valueOf(User.create(screen).getInfo().avatar)
                .startsWith("http://photos.example/avatar/"));
    }
}
