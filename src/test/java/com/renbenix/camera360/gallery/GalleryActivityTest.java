/*
 * Opens the gallery the way the timeline, story editor, user info, camera and recorder screens do,
 * and checks what each gets back. ApiStandIn and Device are set up before each test and stopped
 * after. devicePhotos writes small JPEGs into DCIM/Camera, and the later tests rely on slot i
 * holding IMG_i. open builds the gallery from the intent a screen started and draws the GL root in
 * software until the album page has slot positions and a first item. tap turns a slot rectangle
 * into touch events on that root. Each controller goes into mGalleries so every gallery is closed
 * before the next opens and again at teardown.
 */
package com.renbenix.camera360.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.renbenix.baby360.AppTests.jpeg;
import static us.renbenix.baby360.AppTests.signUpWithAlbum;
import static us.renbenix.baby360.AppTests.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renbenix.album.views.GLRenderView;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.camera.event.EnterGalleryEvent;
import com.renbenix.camera360.gallery.data.DataManager;
import com.renbenix.camera360.gallery.data.Path;
import com.renbenix.camera360.gallery.ui.PhotoSelector;
import com.renbenix.camera360.save.sandbox.SandBoxSql;
import com.renbenix.camera360.video.VideoImportActivity;
import com.renbenix.lib.eventbus.PGEventBus;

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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.Color;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.api.ApiStandIn;
import stubs.device.Device;
import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.R;
import us.renbenix.baby360.activity.CameraActivity;
import us.renbenix.baby360.album.CropActivity;
import us.renbenix.baby360.album.UserInfoActivity;
import us.renbenix.baby360.album.model.BabyAlbum;
import us.renbenix.baby360.timeline.EditStoryActivity;
import us.renbenix.baby360.timeline.TimeLineActivity;
import us.renbenix.baby360.timeline.db.DBPhotoTable;
import us.renbenix.baby360.timeline.db.DBVideoTable;
import us.renbenix.baby360.timeline.model.BabyPhoto;
import us.renbenix.baby360.timeline.model.BabyUploadResult;
import us.renbenix.baby360.timeline.model.BabyVideo;
import us.renbenix.pgplayercore.Videorecorder;

/**
 * The gallery as its screens open it: photos imported from the timeline, pictures picked for a
 * story, the timeline's cover and the user's portrait, the camera's own photos, baby tagging and a device video imported
 * from the recorder. The grid is a GL view drawn in software; a tap on a slot is a touch on the
 * GL root at the slot's place.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    @Before
    public void setUp() {
        ApiStandIn.start();
        Device.setUp();
    }

    @After
    public void tearDown() {
        // Galleries are closed before ApiStandIn stops, so their pause and destroy still run while
        // it is up.
        closeGalleries();
        ApiStandIn.stop();
    }

    /**
     * Holds the controllers that closeGalleries still has to run down. open empties it before
     * adding its own, so after open it holds one gallery, reachable at index 0.
     */
    private final List<ActivityController<GalleryActivity>> mGalleries =
            new ArrayList<ActivityController<GalleryActivity>>();

    /**
     * The host's part once a gallery is done with: paused, stopped and destroyed as a device does
     * after finish() (its shared selection is cleared on that pause).
     */
    private void closeGalleries() {
        for (ActivityController<GalleryActivity> gallery : mGalleries) {
            // finish comes first, so isFinishing is already true when the pause runs.
            gallery.get().finish();
            gallery.pause().stop().destroy();
        }
        mGalleries.clear();
    }

    /** Count JPEGs in the camera folder, IMG_0 the newest, one minute apart. */
    private static File[] devicePhotos(int count) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        // mkdirs covers the first call in a test, when DCIM/Camera does not exist yet on the
        // emulated storage.
        dir.mkdirs();
        File[] files = new File[count];
        for (int i = 0; i < count; i++) {
            files[i] = new File(dir, "IMG_" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(files[i])) {
                out.write(jpeg(64, 48, Color.RED));
            }
            // File i is dated i minutes back: IMG_0 now, IMG_1 60000 ms earlier, IMG_2 120000 ms
            // earlier. This gives a fixed order by age.
            files[i].setLastModified(System.currentTimeMillis() - i * 60000L);
        }
        return files;
    }

    /**
     * Opens the gallery the intent starts (the one before is closed) and draws it until its grid
     * shows the first item.
     */
    private GalleryActivity open(Intent intent) throws Exception {
        // Closing first runs the previous gallery's pause, so any selection it left is cleared
        // before this one starts.
        closeGalleries();
        ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class, intent);
        mGalleries.add(controller);
        // setup takes the activity through create, start and resume and makes it visible, so the
        // GL root has been laid out before its size sizes the bitmap.
        GalleryActivity gallery = controller.setup().get();
        final GLRenderView root = (GLRenderView) gallery.findViewById(R.id.gl_root_view);
        final AlbumPage page = (AlbumPage) gallery.getStateManager().getTopState();
        // One bitmap the size of the root is reused for every software draw in the poll.
        final Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Each poll draws the GL root onto the bitmap, which drives the slot layout and loading as
        // a frame would. It ends once the slot view has positions and the loader holds index 0.
        waitFor("the grid shows no item", () -> {
            root.draw(new Canvas(frame));
            return page.mSlotView.getSlotPos() != null && page.mAlbumDataLoader.get(0) != null;
        });
        return gallery;
    }

    /** A tap on slot i of the grid (taps more than a double tap apart). */
    private static void tap(GalleryActivity gallery, int slot) {
        GLRenderView root = (GLRenderView) gallery.findViewById(R.id.gl_root_view);
        // The slot rect is in slot-view coordinates. Adding the left padding, and the top padding
        // plus the header bar height, moves its centre into GL root coordinates.
        Rect rect = ((AlbumPage) gallery.getStateManager().getTopState()).mSlotView.getSlotPos().get(slot).rect;
        UIConfig.AlbumPage ui = UIConfig.AlbumPage.get(gallery);
        float x = ui.slotViewSpec.paddingLeft + rect.centerX();
        float y = ui.slotViewSpec.paddingTop + ui.slotViewSpec.header_bar_height + rect.centerY();
        // DOWN and UP share the down time. UP comes 50 ms later at the same point, which reads as
        // a short tap, not a drag or long press.
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The 500 ms idle lets the tap be handled and keeps the next tap far enough away not to
        // count as a second tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Clicks the timeline's gallery button and picks item 1 of the dialog it shows. The intent
     * returned is the one the timeline started for the gallery.
     */
    private static Intent addPhotosFromTimeline(TimeLineActivity home) {
        home.findViewById(R.id.timeline_gallery_btn).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * Returns the uri of each item the album buffer has waiting to upload for this baby. The cast
     * relies on every pending item being a BabyPhoto.
     */
    private static List<String> queuedPhotos(BabyAlbum album) {
        List<String> uris = new ArrayList<String>();
        for (BabyUploadResult result : Baby360.getAlbumBuffer().queryBabyDataToUpload(album.getBabyId())) {
            uris.add(((BabyPhoto) result.babyData).getUri());
        }
        return uris;
    }

    @Test
    public void photosImportedFromTheTimelineReachTheUploadQueue() throws Exception {
        BabyAlbum album = signUpWithAlbum("13800138301", "Mia");
        File[] photos = devicePhotos(3);
        TimeLineActivity home = Robolectric.buildActivity(TimeLineActivity.class).setup().get();

        GalleryActivity gallery = open(addPhotosFromTimeline(home));
        // Done with nothing selected must finish the gallery and queue nothing.
        gallery.findViewById(R.id.select_done).performClick();
        waitFor("the gallery stays open", gallery::isFinishing);
        assertTrue(queuedPhotos(album).isEmpty());

        gallery = open(addPhotosFromTimeline(home));
        // Slots 0 to 2 are the three files, so tapping each selects them all, and the count label
        // reads 3.
        for (int i = 0; i < 3; i++) {
            tap(gallery, i);
        }
        assertEquals("3", ((TextView) gallery.findViewById(R.id.select_count)).getText().toString());
        gallery.findViewById(R.id.select_done).performClick();
        waitFor("the import does not end", gallery::isFinishing);
        // The import ends after the gallery finishes. The timeline's upload label reaching 3 marks
        // when the queue is filled.
        waitFor("the timeline shows no uploads", () -> "3".equals(
                ((TextView) home.findViewById(R.id.timeline_upload_txt)).getText().toString()));
        List<String> queued = queuedPhotos(album);
        assertEquals(3, queued.size());
        for (File photo : photos) {
            assertTrue(queued.contains(photo.getPath()));
        }
    }

    @Test
    public void storyPicturesPickedPastTheMaximumComeBackInTapOrder() throws Exception {
        signUpWithAlbum("13800138302", "Mia");
        File[] photos = devicePhotos(4);
        EditStoryActivity editor = Robolectric.buildActivity(EditStoryActivity.class).setup().get();
        editor.findViewById(R.id.editwish_bottom_pic).performClick();
        // The looper is idled 300 ms so whatever the click posted runs before the started intent
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent pick = shadowOf(editor).getNextStartedActivity();
        GalleryActivity gallery = open(pick);

        // Slots 2, 0 and 3 fill the limit of three. The fourth tap, on slot 1, is refused and
        // shows the notice checked below.
        tap(gallery, 2);
        tap(gallery, 0);
        tap(gallery, 3);
        tap(gallery, 1);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertTrue(texts(notice.getWindow().getDecorView()).contains("A story can hold at most 3 pictures."));
        gallery.findViewById(R.id.select_done).performClick();
        assertTrue(gallery.isFinishing());

        // The gallery's result is handed to the editor as its activity result. The story text must
        // then hold the paths in tap order 2, 0, 3, and not slot 1's path.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
        String story = ((TextView) editor.findViewById(R.id.editwish_content)).getText().toString();
        int third = story.indexOf(photos[2].getPath());
        int first = story.indexOf(photos[0].getPath());
        int fourth = story.indexOf(photos[3].getPath());
        assertTrue(story, third >= 0 && third < first && first < fourth);
        assertFalse(story.contains(photos[1].getPath()));
    }

    /**
     * Collects the text of a view tree depth-first, so the notice message is found whatever its
     * layout. Views that are neither TextView nor ViewGroup add nothing.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(texts(group.getChildAt(i)));
            }
        }
        return texts;
    }

    @Test
    public void coverAndPortraitComeBackToTheirScreens() throws Exception {
        BabyAlbum album = signUpWithAlbum("13800138303", "Mia");
        File[] photos = devicePhotos(2);
        TimeLineActivity home = Robolectric.buildActivity(TimeLineActivity.class).setup().get();

        home.findViewById(R.id.timeline_header_layout).performClick();
        // Item 0 of the header's choice dialog starts the cover picker.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = shadowOf(home).getNextStartedActivity();
        GalleryActivity gallery = open(pick);
        // In this mode one tap picks and finishes the gallery, with no done button.
        tap(gallery, 1);
        assertTrue(gallery.isFinishing());
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
        assertEquals("file://" + photos[1].getPath(), album.getCoverUri());

        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        info.findViewById(R.id.user_info_user_avatar).performClick();
        ListView sheet = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Item 1 is clicked through a view from the list's adapter, so the list's own item click
        // listener runs.
        sheet.performItemClick(sheet.getAdapter().getView(1, null, sheet), 1, 1);
        pick = shadowOf(info).getNextStartedActivity();
        gallery = open(pick);
        tap(gallery, 0);
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
        // The picked portrait is not set directly. The info screen next starts CropActivity with
        // the plain path as its path extra.
        Intent crop = shadowOf(info).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(photos[0].getPath(), crop.getStringExtra("path"));
    }

    @Test
    public void cameraPhotosAreListedInTheCamerasGallery() throws Exception {
        BabyAlbum album = signUpWithAlbum("13800138304", "Mia");
        File[] files = devicePhotos(2);
        // Two photos the camera saved, a day apart, as its save leaves them in the sandbox.
        for (int i = 0; i < 2; i++) {
            BabyPhoto photo = new BabyPhoto();
            photo.setUri(files[i].getPath());
            // Timestamps start at 1500000000000 ms and add 86400000 ms, one day, per photo. So
            // photos[1] has the later timestamp although its file is a minute older.
            photo.setTimeStamp(1500000000000L + i * 86400000L);
            photo.setWidth(64);
            photo.setHeight(48);
            photo.setBabyId(album.getBabyId());
            photo.setUserId(Baby360.getAppUserId());
            photo.roleName = album.getMyRoleName();
            // Rows go straight into the sandbox photo table, the way the camera's save would leave
            // them.
            new DBPhotoTable(SandBoxSql.getInstance()).insert(photo);
        }
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // The camera's gallery entry (nothing in the camera screen posts it: README, parts nothing opens).
        PGEventBus.getInstance().post(new EnterGalleryEvent());
        // Idling runs the event's handler, which starts the gallery from the camera activity.
        shadowOf(Looper.getMainLooper()).idle();
        // Built here instead of through open, since this gallery opens on its photo page and open
        // expects an album page with slots.
        ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class,
                shadowOf(camera).getNextStartedActivity());
        mGalleries.add(controller);
        GalleryActivity gallery = controller.setup().get();
        GLRenderView root = (GLRenderView) gallery.findViewById(R.id.gl_root_view);
        TextView shown = (TextView) gallery.findViewById(R.id.pic_time_and_owner);
        Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // The photo page freezes the GL root for a moment when it opens.
        waitFor("the newest photo is not shown", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            root.draw(new Canvas(frame));
            // The caption joins a date and the album's role name. The photo with the later
            // timestamp is expected first.
            return shown.getText().toString().equals("2017/07/15, by " + album.getMyRoleName());
        });

        // A drag along the vertical middle goes from 10 px inside the right edge to 10 px from the
        // left over 300 ms, in 100 ms steps. It swipes to the next photo, expected to be the
        // earlier one.
        long now = SystemClock.uptimeMillis();
        int y = root.getHeight() / 2;
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, root.getWidth() - 10, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, root.getWidth() / 2, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_MOVE, 10, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, 10, y, 0));
        waitFor("the older photo is not shown", () -> {
            root.draw(new Canvas(frame));
            return shown.getText().toString().equals("2017/07/14, by " + album.getMyRoleName());
        });
    }

    @Test
    public void babyTaggingAsksTheServiceAboutEachUnselectedPhoto() throws Exception {
        signUpWithAlbum("13800138305", "Mia");
        devicePhotos(3);
        // An intent with no extras opens the plain gallery, which offers baby tagging.
        GalleryActivity gallery = open(new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class));
        tap(gallery, 1);
        AlbumPage page = (AlbumPage) gallery.getStateManager().getTopState();
        // The id of the selected item's media row is kept to show that tagging skips it.
        int selected = ((com.renbenix.camera360.gallery.data.LocalMediaItem) page.mAlbumDataLoader.get(1)).id;

        gallery.findViewById(R.id.tag_baby_progress_view).performClick();
        // The progress view shows as soon as tagging starts. The start button coming back, with
        // the progress view invisible, marks the end.
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.progress_tag_baby).getVisibility());
        waitFor("tagging does not end", () -> gallery.findViewById(R.id.start_tag_baby).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, gallery.findViewById(R.id.progress_tag_baby).getVisibility());
        // The stand-in sees no baby: each photo asked about is stored as untagged, none selected.
        java.util.HashMap<String, Integer> tags = SandBoxSql.getInstance().getAllTagedPicsId();
        // Three photos minus the one selected leave two stored rows. The selected id is absent, no
        // row has value 1, and the count label still reads 1.
        assertEquals(2, tags.size());
        assertFalse(tags.containsKey(String.valueOf(selected)));
        assertFalse(tags.containsValue(1));
        assertEquals("1", ((TextView) gallery.findViewById(R.id.select_count)).getText().toString());
    }

    @Test
    public void theCameraCellOpensTheCameraWhileTaggingRuns() throws Exception {
        signUpWithAlbum("13800138307", "Mia");
        devicePhotos(8);
        GalleryActivity gallery = open(new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class));
        AlbumPage page = (AlbumPage) gallery.getStateManager().getTopState();
        // Results stored by an earlier tagging are reported 200 ms apart, so this one runs a while.
        ContentValues[] stored = new ContentValues[8];
        for (int i = 0; i < 8; i++) {
            stored[i] = new ContentValues();
            stored[i].put("imageId", ((com.renbenix.camera360.gallery.data.LocalMediaItem) page.mAlbumDataLoader.get(i)).id);
            stored[i].put("isTag", 0);
        }
        // All eight items get a stored result with isTag 0. At 200 ms each that is about 1600 ms
        // of reporting, longer than the 500 ms idle after the tap below.
        SandBoxSql.getInstance().buckedReplace("photo_tag", null, stored);

        gallery.findViewById(R.id.tag_baby_progress_view).performClick();
        // The tap must land while the selector is in its waiting-for-tag mode.
        waitFor("tagging does not start", () -> PhotoSelector.getInstance().inWaittingForTagMode());
        // The camera cell is the one left of slot 0.
        GLRenderView root = (GLRenderView) gallery.findViewById(R.id.gl_root_view);
        Rect rect = page.mSlotView.getSlotPos().get(0).rect;
        UIConfig.AlbumPage ui = UIConfig.AlbumPage.get(gallery);
        // Half a slot width left of slot 0's left edge is the centre of the cell before it. The
        // same padding and header offsets as in tap move it into root coordinates.
        float x = ui.slotViewSpec.paddingLeft + rect.left - rect.width() / 2;
        float y = ui.slotViewSpec.paddingTop + ui.slotViewSpec.header_bar_height + rect.centerY();
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        // The camera cell finishes the gallery and starts CameraActivity even while tagging runs.
        assertTrue(gallery.isFinishing());
        assertEquals(CameraActivity.class.getName(),
                shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deviceVideoImportedFromTheRecorderReachesTheAlbum() throws Exception {
        BabyAlbum album = signUpWithAlbum("13800138306", "Mia");
        // A clip the device holds, as the recorder writes one.
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        String clip = new File(dir, "VID_1.mp4").getPath();
        Videorecorder.configAVOutput(clip, 480, 480, 30, 800 * 1024, 1, 22050, 16);
        // Header, frames and trailer are written in that order to close the clip file.
        Videorecorder.writeAVheader();
        // Each frame buffer is 640*480*3/2 = 460800 bytes. The two frames' timestamps, 1 and 2500,
        // set the span that the album later records as duration 2.
        Videorecorder.writeAVFrame(new byte[640 * 480 * 3 / 2], 1, 640, 480, 90);
        Videorecorder.writeAVFrame(new byte[640 * 480 * 3 / 2], 2500, 640, 480, 90);
        Videorecorder.writeAVtrailer();

        Intent recorder = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class)
                .putExtra("recorder", true);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, recorder).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Idling first lets the recorder-mode camera settle before its import button is clicked.
        // The gallery that click starts is then opened.
        camera.findViewById(R.id.video_import_layout).performClick();
        GalleryActivity gallery = open(shadowOf(camera).getNextStartedActivity());
        // Tapping the clip's slot starts VideoImportActivity with it.
        tap(gallery, 0);
        // The player minds its state as a device's does.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(InvalidStateBehavior.EMULATE));
        VideoImportActivity preview = Robolectric.buildActivity(VideoImportActivity.class,
                shadowOf(gallery).getNextStartedActivity()).setup().get();
        // First focus gain, then an idle so the player's posted preparation work runs before focus
        // comes back.
        preview.onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        // Focus comes back to the prepared player (a shade pulled down and up).
        preview.onWindowFocusChanged(true);
        preview.findViewById(R.id.import_done).performClick();

        // The import is done when the preview starts the timeline.
        waitFor("the timeline does not open", () -> shadowOf(preview).getNextStartedActivity() != null);
        // The preview stays under the timeline; back on it, it is free again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // No dialog left showing and the done button enabled again show the preview left its busy
        // state after the import.
        assertTrue(preview.findViewById(R.id.import_done).isEnabled());
        BabyVideo imported = null;
        // The imported row is found by save path among the baby's videos over the whole time
        // range, 0 to Long.MAX_VALUE.
        for (BabyVideo video : new DBVideoTable(SandBoxSql.getInstance())
                .queryByCreateTime(album.getBabyId(), 0, Long.MAX_VALUE)) {
            if (clip.equals(video.savePath)) {
                imported = video;
            }
        }
        assertEquals(2, imported.duration);
    }

    @Test
    public void videoThePlayerCannotOpenClosesItsPreview() throws Exception {
        String clip = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/VID_2.mp4").getPath();
        // The clip the gallery listed is gone: the device's player cannot open it.
        ShadowMediaPlayer.addException(DataSource.toDataSource(clip), new FileNotFoundException(clip));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoImportActivity.class)
                .putExtra(VideoImportActivity.KEY_VIDEO_PATH, new Path(DataManager.MEDIA_TYPE_SYSTEM_VIDEO, clip));
        VideoImportActivity preview = Robolectric.buildActivity(VideoImportActivity.class, intent).create().get();
        assertTrue(preview.isFinishing());
        assertEquals("This video can't be played.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePhotoPageLaunchOpensThePhotoPageOfTheGalleryOnTop() throws Exception {
        signUpWithAlbum("13800138308", "Mia");
        devicePhotos(1);
        GalleryActivity gallery = open(new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class));
        // launch with true starts the gallery again. Handing that intent to the open gallery as a
        // new intent puts PhotoPage on top of its states.
        GalleryActivity.launch(gallery, true);
        mGalleries.get(0).newIntent(shadowOf(gallery).getNextStartedActivity());
        assertTrue(gallery.getStateManager().getTopState() instanceof PhotoPage);
    }

    @Test
    public void changedDescriptionsAreSentOnPauseAWeekAfterTheLastUpload() throws Exception {
        signUpWithAlbum("13800138309", "Mia");
        devicePhotos(1);
        CameraBusinessSettingModel settings = CameraBusinessSettingModel.instance();
        settings.setIsChangedPicDesciribe(true);
        // The last upload is put 8 days back, 8 * 86400000 ms, past the week the test's name
        // gives.
        long lastUpload = System.currentTimeMillis() - 8 * 86400000L;
        settings.setFirstUploadPicInfoTime(lastUpload);
        open(new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class));
        // Closing pauses the gallery. The stored upload time moving past lastUpload shows that the
        // pause sent the changed descriptions.
        closeGalleries();
        assertTrue(settings.getFirstUploadPicInfoTime() > lastUpload);
    }
}
