package com.renbenix.camera360.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.renbenix.baby360.AppTests.run;
import static us.renbenix.baby360.AppTests.signUpWithAlbum;
import static us.renbenix.baby360.AppTests.surfaceShown;
import static us.renbenix.baby360.AppTests.tap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.view.SurfaceView;
import android.os.Environment;
import android.view.View;

import com.renbenix.camera360.save.sandbox.SandBoxSql;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.api.ApiStandIn;
import stubs.device.Device;
import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.Baby360Application;
import us.renbenix.baby360.R;
import us.renbenix.baby360.activity.CameraActivity;
import us.renbenix.baby360.album.model.BabyAlbum;
import us.renbenix.baby360.timeline.TimeLineActivity;
import us.renbenix.baby360.timeline.db.DBVideoTable;
import us.renbenix.baby360.timeline.model.BabyVideo;

/**
 * Short videos, recorded from the timeline's camera button: a clip is previewed, then discarded or
 * saved at the speed last chosen, and a saved clip joins the album with its duration and cover and
 * uploads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Baby360Application.class)
public class VideoRecorderTest {

    private BabyAlbum mAlbum;
    private ActivityController<CameraActivity> mController;
    private Activity mRecorder;

    @Before
    public void setUp() throws Exception {
        ApiStandIn.start();
        Device.setUp();
        mAlbum = signUpWithAlbum("13800138113", "Mia");
        // Animations follow the clock, as on a device; else Robolectric runs the recorder's 30 s bar
        // through at once and a recording stops by itself.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        // The recorder goes away (it lets the camera go).
        mController.pause().stop().destroy();
        ApiStandIn.stop();
    }

    @Test
    public void twoClipsRecordedOneSavedAtItsSpeedOneDiscarded() throws Exception {
        openRecorder();

        String discarded = recordClip();
        // The clip's audio stays at hand after the recording.
        assertFalse(RecPcmAudio.getInstance().getAudioData(1).isEmpty());
        mRecorder.findViewById(R.id.video_btn_discard).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_positive).performClick();
        assertFalse(new File(discarded).exists());

        String saved = recordClip();
        for (int speed : new int[]{R.id.video_btn_speed_1, R.id.video_btn_speed_2, R.id.video_btn_speed_3,
                R.id.video_btn_speed_0_5}) {
            mRecorder.findViewById(speed).performClick();
            run(300);
        }
        mRecorder.findViewById(R.id.video_btn_save).performClick();
        until("the recorder is still open", () -> mRecorder.isFinishing());

        final DBVideoTable videos = new DBVideoTable(SandBoxSql.getInstance());
        until("the clip does not upload", () -> videos.queryByCreateTime(mAlbum.getBabyId(), 0, Long.MAX_VALUE)
                .size() == 1 && Baby360.getAlbumBuffer().queryBabyDataToUpload(mAlbum.getBabyId()).isEmpty());
        List<BabyVideo> album = videos.queryByCreateTime(mAlbum.getBabyId(), 0, Long.MAX_VALUE);
        BabyVideo video = album.get(0);
        // Saved as made at half speed: a clip of over a second lasts over two.
        assertEquals(saved.replace(".mp4", "_output.mp4"), video.savePath);
        assertTrue(video.duration >= 2);
        assertNotNull(BitmapFactory.decodeFile(video.cover));
        assertNotNull(video.vId);
    }

    @Test
    public void aClipStoppedAtItsLimitIsPreviewedAndTheShutterStartsNoOther() throws Exception {
        openRecorder();
        final View shutter = mRecorder.findViewById(R.id.shutter_btn);
        until("the shutter is not ready", () -> shutter.isEnabled());

        // The 30 s bar runs through at once, so the recording stops by itself.
        ShadowChoreographer.setPaused(false);
        tap(shutter);
        until("the clip is not previewed", () -> mRecorder.findViewById(R.id.video_btn_save) != null
                && mRecorder.findViewById(R.id.video_btn_save).isShown());
        surfaceShown((SurfaceView) mRecorder.findViewById(R.id.surface_view));
        // While the clip waits to be saved or discarded, the shutter records nothing.
        tap(shutter);
        run(300);
        File dcim = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM);
        assertEquals(1, dcim.list((dir, name) -> name.endsWith(".mp4")).length);
    }

    @Test
    public void aSpeedChosenStaysWhenTheRecorderComesBack() throws Exception {
        openRecorder();
        MediaMetadataRetriever clip = new MediaMetadataRetriever();
        clip.setDataSource(recordClip());
        long length = Long.parseLong(clip.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        clip.release();
        mRecorder.findViewById(R.id.video_btn_speed_2).performClick();
        run(300);

        // Away and back: the clip plays again at twice its speed, so it ends well before its length.
        mController.pause().stop().start().resume();
        long back = SystemClock.uptimeMillis();
        final View play = mRecorder.findViewById(R.id.play_video);
        until("the clip does not end", () -> play.getVisibility() == View.VISIBLE);
        assertTrue(SystemClock.uptimeMillis() - back < length * 3 / 4);
    }

    /** From the timeline's menu, the video recorder, its camera showing. */
    private void openRecorder() throws Exception {
        Activity timeline = Robolectric.buildActivity(TimeLineActivity.class).setup().get();
        timeline.findViewById(R.id.timeline_gallery_btn).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
        Intent record = shadowOf(timeline).getNextStartedActivity();
        mController = Robolectric.buildActivity(CameraActivity.class, record).setup();
        mRecorder = mController.get();
        surfaceShown((SurfaceView) mRecorder.findViewById(R.id.sur_camera));
    }

    /** Record, a second and more, stop: the clip's preview opens. Returns the clip's file. */
    private String recordClip() throws Exception {
        File dcim = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM);
        List<String> before = Arrays.asList(dcim.list());
        final View shutter = mRecorder.findViewById(R.id.shutter_btn);
        until("the shutter is not ready", () -> shutter.isEnabled());
        tap(shutter);
        run(1300);
        tap(shutter);
        until("the clip is not previewed", () -> mRecorder.findViewById(R.id.surface_view) != null
                && mRecorder.findViewById(R.id.video_btn_save).isShown());
        // The preview's player waits for its surface.
        surfaceShown((SurfaceView) mRecorder.findViewById(R.id.surface_view));
        run(300);
        for (String name : dcim.list()) {
            if (!before.contains(name)) {
                return new File(dcim, name).getPath();
            }
        }
        throw new AssertionError("no clip in " + dcim);
    }

    /** Waits up to 20 s until the check holds, the clock running meanwhile. */
    private static void until(String what, Callable<Boolean> check) throws Exception {
        for (int waited = 0; !check.call(); waited += 50) {
            assertTrue(what, waited < 20000);
            run(50);
        }
    }
}
