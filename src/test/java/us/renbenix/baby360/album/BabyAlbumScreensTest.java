package us.renbenix.baby360.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.renbenix.baby360.AppTests.await;
import static us.renbenix.baby360.AppTests.jpeg;
import static us.renbenix.baby360.AppTests.returnResult;
import static us.renbenix.baby360.AppTests.signUp;
import static us.renbenix.baby360.AppTests.signUpWithAlbum;
import static us.renbenix.baby360.AppTests.started;
import static us.renbenix.baby360.AppTests.waitFor;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.Color;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

import com.renbenix.camera360.gallery.GalleryActivity;

import stubs.api.ApiStandIn;
import stubs.device.Device;
import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.R;
import us.renbenix.baby360.album.archive.BabyCoverCache;
import us.renbenix.baby360.album.model.BabyInfo;
import us.renbenix.baby360.timeline.TimeLineActivity;

/**
 * The album screens as a user goes through them, against the API stand-in: a new album made on
 * the form (avatar picked in the gallery and cropped), the baby's info and cover edited.
 */
@RunWith(RobolectricTestRunner.class)
public class BabyAlbumScreensTest {

    /**
     * Application context, used for resource strings and as the owner of the cache directory the
     * helper photos are written to.
     */
    private Context mContext;

    @Before
    public void setUp() {
        ApiStandIn.start();
        Device.setUp();
        mContext = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        ApiStandIn.stop();
    }

    /** A photo on the device, as the gallery hands back its path. */
    private String photo(String name, Color color) throws Exception {
        // The file is 120 by 90 pixels. Its plain path, not a URI, is what the gallery result
        // carries in its filePath extra.
        File file = new File(mContext.getExternalCacheDir(), name);
        Files.write(file.toPath(), jpeg(120, 90, color));
        return file.getPath();
    }

    /** Picks path in the gallery the screen opened, then crops it; the crop comes back to screen. */
    private void pickAndCrop(Activity screen, String path) throws Exception {
        // getNextStartedActivity removes the intent from the shadow's queue. It must therefore run
        // right after the click that opened the gallery, before anything else starts an activity.
        Intent gallery = shadowOf(screen).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // Delivers the gallery's answer to the screen's onActivityResult under that intent's
        // request code. The screen must respond by starting CropActivity, which started then
        // builds.
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("filePath", path));
        CropActivity crop = started(screen, CropActivity.class);
        // Cropping finishes in the background, so the test waits for the crop screen to finish
        // before returnResult hands its result intent back to the screen.
        crop.findViewById(R.id.crop_crop).performClick();
        waitFor("cropped", crop::isFinishing);
        returnResult(screen, crop);
    }

    /** The capture the screen asked for, answered as a camera app does: a JPEG at EXTRA_OUTPUT. */
    private static void takePicture(Activity screen) throws Exception {
        // Same queue rule as the gallery: this must be the next intent the screen started, and it
        // must be an image capture.
        Intent capture = shadowOf(screen).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = screen.getContentResolver().openOutputStream(output)) {
            out.write(jpeg(90, 120, Color.ORANGE));
        }
        // The result carries no data intent, so the screen has to read the picture back from the
        // output URI it chose itself.
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
    }

    /**
     * Clicks a row in the latest alert dialog. Row meanings differ by sheet: in these tests gender
     * row 1 ends as FEMALE and row 0 as MALE, avatar row 1 opens the gallery and row 0 the camera,
     * and cover row 0 opens the gallery.
     */
    private static void chooseInSheet(int item) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /**
     * The app's common dialog shows its text in its own layout, so the message is read from
     * common_dialog_message.
     */
    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_message)).getText().toString();
    }

    @Test
    public void createAlbumOnTheForm() throws Exception {
        signUp("13800138101");
        // setup() drives the activity through create, start and resume.
        BabyNewAlbumActivity albums = Robolectric.buildActivity(BabyNewAlbumActivity.class).setup().get();
        // The new-album entry exists only once the album list has loaded.
        waitFor("album list", () -> albums.findViewById(R.id.view_pager_new_album) != null);
        albums.findViewById(R.id.view_pager_new_album).performClick();
        BabyAlbumInfoActivity form = started(albums, BabyAlbumInfoActivity.class);
        // Saving the empty form must be refused with the ask-for-a-name dialog, which the positive
        // button then closes, before any field is filled.
        form.findViewById(R.id.title_right_img_btn).performClick();
        assertEquals(mContext.getString(R.string.baby_create_input_baby_name), dialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_positive).performClick();

        ((EditText) form.findViewById(R.id.id_baby_album_baby_name)).setText("Lily");
        form.findViewById(R.id.btn_baby_album_baby_gender).performClick();
        chooseInSheet(1);
        form.findViewById(R.id.btn_baby_album_baby_birthday).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 4 is May, matching the 2014-05-13 asserted below.
        date.updateDate(2014, 4, 13);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        form.findViewById(R.id.btn_baby_album_relationship).performClick();
        SelectRelationActivity relation = started(form, SelectRelationActivity.class);
        ListView list = (ListView) relation.findViewById(R.id.baby_album_relation_list_view);
        // Relation row 1 is the one read back below as the role_mother string.
        shadowOf(list).performItemClick(1);
        returnResult(form, relation);
        form.findViewById(R.id.baby_album_create_baby_avatar).performClick();
        chooseInSheet(1);
        pickAndCrop(form, photo("lily.jpg", Color.PINK));

        // The second save, with name, gender, birthday, relation and avatar all set, has to create
        // the album, close the form and open the timeline.
        form.findViewById(R.id.title_right_img_btn).performClick();
        waitFor("album made", form::isFinishing);
        assertEquals(TimeLineActivity.class.getName(),
                shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        await(Baby360.getAlbumManager().syncBabyList());
        BabyInfo baby = Baby360.getMyAlbum().getBabyInfo();
        assertEquals("Lily", baby.babyName);
        assertEquals(BabyInfo.FEMALE, baby.gender);
        assertEquals("2014-05-13", new SimpleDateFormat("yyyy-MM-dd").format(baby.getBirthday()));
        assertEquals(mContext.getString(R.string.role_mother), baby.roleName);
        assertTrue(baby.avatar, baby.avatar.startsWith("http://photos.example/"));
    }

    @Test
    public void editBabyInfoAvatarAndCoverFromTheTimeline() throws Exception {
        // The account starts with an album for a baby named Mia, which the name field must show.
        signUpWithAlbum("13800138102", "Mia");
        TimeLineActivity timeline = Robolectric.buildActivity(TimeLineActivity.class).setup().get();
        waitFor("timeline header", () -> timeline.findViewById(R.id.timeline_header_portrait) != null);
        timeline.findViewById(R.id.timeline_header_portrait).performClick();
        BabyInfoActivity info = started(timeline, BabyInfoActivity.class);
        EditText name = (EditText) info.findViewById(R.id.id_edit_baby_album_baby_baby_info_baby_name);
        assertEquals("Mia", name.getText().toString());
        name.setText("Mia Rose");
        info.findViewById(R.id.btn_baby_album_baby_baby_info_gender).performClick();
        chooseInSheet(0);
        info.findViewById(R.id.baby_family_baby_info_baby_avatar).performClick();
        chooseInSheet(1);
        pickAndCrop(info, photo("mia.jpg", Color.GREEN));
        info.findViewById(R.id.title_right_img_btn).performClick();
        waitFor("saved", info::isFinishing);
        // The info screen's result goes to the timeline, which is expected to refresh its header;
        // the wait passes only when the new name appears there.
        returnResult(timeline, info);
        waitFor("name on the timeline", () -> "Mia Rose".equals(
                ((TextView) timeline.findViewById(R.id.timeline_header_babyname)).getText().toString()));

        // The cover: the header offers to change it and the gallery gives the photo. The main
        // thread gets no turn until the upload is done, so the baby list synced alongside it
        // (answered before the upload landed) is applied after it, as on a busy phone.
        Thread.sleep(600); // the timeline drops a tap that follows the last one within 600 ms
        timeline.findViewById(R.id.timeline_header_layout).performClick();
        // Cover row 0 has to open the gallery, as the next assertion checks.
        chooseInSheet(0);
        Intent gallery = shadowOf(timeline).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        shadowOf(timeline).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().putExtra("filePath", photo("cover.jpg", Color.BLUE)));
        // The loop uses plain sleeps, so it does no work of its own on the main thread. It ends
        // when the cover cache file is gone or after 20 seconds, without failing, and leaves the
        // check to the waitFor below.
        long end = System.currentTimeMillis() + 20000;
        while (new BabyCoverCache(mContext).exists() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // The baby list synced during the upload is applied after it. This passes only if that
        // list did not overwrite the album's cover with its older value.
        waitFor("the uploaded cover after the syncs", () -> Baby360.getMyAlbum().getCoverUri().startsWith("http://photos.example/"));

        // A further sync confirms that the server kept all four edits: name, gender, avatar and
        // cover.
        await(Baby360.getAlbumManager().syncBabyList());
        BabyInfo baby = Baby360.getMyAlbum().getBabyInfo();
        assertEquals("Mia Rose", baby.babyName);
        assertEquals(BabyInfo.MALE, baby.gender);
        assertTrue(baby.avatar, baby.avatar.startsWith("http://photos.example/"));
        assertTrue(baby.cover, baby.cover.startsWith("http://photos.example/"));
    }

    @Test
    public void cameraAvatarRetakenAfterACancelledCrop() throws Exception {
        signUpWithAlbum("13800138103", "Mia");
        // BabyInfoActivity is built directly, with no timeline behind it.
        BabyInfoActivity info = Robolectric.buildActivity(BabyInfoActivity.class).setup().get();
        info.findViewById(R.id.baby_family_baby_info_baby_avatar).performClick();
        chooseInSheet(0);
        takePicture(info);
        CropActivity crop = started(info, CropActivity.class);
        // Backing out of the crop must send the screen straight back to the camera. No click comes
        // between this and the second takePicture, which expects the next started intent to be
        // another capture.
        crop.findViewById(R.id.crop_back).performClick();
        returnResult(info, crop);
        takePicture(info);
        crop = started(info, CropActivity.class);
        crop.findViewById(R.id.crop_crop).performClick();
        waitFor("cropped", crop::isFinishing);
        returnResult(info, crop);
        // Only the second, completed crop is saved, and the synced avatar must then be an uploaded
        // URL.
        info.findViewById(R.id.title_right_img_btn).performClick();
        waitFor("saved", info::isFinishing);
        await(Baby360.getAlbumManager().syncBabyList());
        String avatar = Baby360.getMyAlbum().getBabyInfo().avatar;
        assertTrue(avatar, avatar.startsWith("http://photos.example/"));
    }
}
