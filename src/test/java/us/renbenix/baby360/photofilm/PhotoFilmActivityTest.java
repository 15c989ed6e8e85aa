/*
 * Seeds three photos of one day straight into the local photo table for a signed-up album, opens
 * the timeline, and follows the day title's "more" menu into the photo film. The intent the
 * timeline starts is checked for its photo list. That intent then builds PhotoFilmActivity, whose
 * player is read by reflection to confirm the film and its music are playing with the screen kept
 * on. Tapping share pauses the film and shows a ShareVideoViewDialog, and the test takes its share
 * link apart.
 */
package us.renbenix.baby360.photofilm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.renbenix.baby360.AppTests.jpeg;
import static us.renbenix.baby360.AppTests.signUpWithAlbum;
import static us.renbenix.baby360.AppTests.waitFor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.GridView;

import com.hw.photomovie.app.PhotoMoviePlayer;
import com.renbenix.camera360.save.sandbox.SandBoxSql;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.api.ApiStandIn;
import stubs.device.Device;
import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.R;
import us.renbenix.baby360.album.model.BabyAlbum;
import us.renbenix.baby360.share.ShareVideoViewDialog;
import us.renbenix.baby360.timeline.TimeLineActivity;
import us.renbenix.baby360.timeline.db.DBPhotoTable;
import us.renbenix.baby360.timeline.model.BabyDay;
import us.renbenix.baby360.timeline.model.BabyPhoto;

/** The photo film of a day, opened from the day title's "more" on the timeline. */
@RunWith(RobolectricTestRunner.class)
public class PhotoFilmActivityTest {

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
    public void dayPhotosPlayWithMusicAndTheShareSheetHoldsTheFilmLink() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BabyAlbum album = signUpWithAlbum("13800138311", "Mia");
        long day = 1500000000000L;
        List<String> files = new ArrayList<String>();
        // Three red 64x48 JPEGs are written to the cache dir, each stored as a BabyPhoto one
        // minute after the last: day, day + 60000 and day + 120000. All three fall on one timeline
        // day.
        for (int i = 0; i < 3; i++) {
            File file = new File(context.getCacheDir(), "day" + i + ".jpg");
            Files.write(file.toPath(), jpeg(64, 48, Color.RED));
            files.add("file://" + file.getPath());
            BabyPhoto photo = new BabyPhoto();
            photo.setUri(file.getPath());
            photo.setTimeStamp(day + i * 60000L);
            photo.setWidth(64);
            photo.setHeight(48);
            photo.setBabyId(album.getBabyId());
            photo.setUserId(Baby360.getAppUserId());
            new DBPhotoTable(SandBoxSql.getInstance()).insert(photo);
        }
        ActivityController<TimeLineActivity> timeline = Robolectric.buildActivity(TimeLineActivity.class).setup();
        TimeLineActivity home = timeline.get();
        // The day row appears only after the photos load, so waitFor holds until its "more" button
        // exists.
        waitFor("no day on the timeline", () -> home.findViewById(R.id.timeline_day_title_more) != null);
        home.findViewById(R.id.timeline_day_title_more).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // The label of menu item 1 is checked before it is clicked, so a reordered menu fails here
        // instead of opening another entry.
        assertEquals(context.getString(R.string.timeline_daytitle_photofilm), menu.getListView().getAdapter().getItem(1));
        shadowOf(menu).clickOnItem(1);

        Intent open = shadowOf(home).getNextStartedActivity();
        // The host's part: the film covers the timeline.
        timeline.pause().stop();
        List<String> shown = new ArrayList<String>();
        for (BabyPhoto photo : open.<BabyPhoto>getParcelableArrayListExtra("photo_list")) {
            shown.add(photo.getUri());
        }
        // Checking containment both ways compares the two lists as sets, so the order the photos
        // arrive in does not matter.
        assertTrue(shown.containsAll(files) && files.containsAll(shown));
        PhotoFilmActivity film = Robolectric.buildActivity(PhotoFilmActivity.class, open).setup().get();
        PhotoMoviePlayer player = ReflectionHelpers.getField(film, "mPhotoMoviePlayer");
        waitFor("the film does not play", () -> {
            // Each poll advances the main looper by 100 ms, so work posted for playback runs
            // between the checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return player.isPlaying();
        });
        assertTrue(player.getMusicPlayer().isPlaying());
        assertTrue((film.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        film.findViewById(R.id.photofilm_title_share).performClick();
        assertFalse(player.isPlaying());
        ShareVideoViewDialog sheet = (ShareVideoViewDialog) ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertEquals(5, ((GridView) sheet.findViewById(R.id.share_view_grid)).getAdapter().getCount());
        Uri link = Uri.parse((String) ReflectionHelpers.getField(sheet, "mUri"));
        // Only the part before '?' is compared here. The query parameters are checked separately
        // below.
        assertEquals("http://api.service.example/baby/video/share", link.toString().substring(0, link.toString().indexOf('?')));
        assertEquals(album.getBabyId(), link.getQueryParameter("babyId"));
        // The today parameter is in seconds: BabyDay's millisecond start of the photos' day,
        // divided by 1000.
        assertEquals(String.valueOf(new BabyDay(day).getDayStartTime() / 1000), link.getQueryParameter("today"));
    }
}
