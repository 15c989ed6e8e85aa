package com.renbenix.camera360.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.renbenix.baby360.AppTests.await;
import static us.renbenix.baby360.AppTests.freshInstall;
import static us.renbenix.baby360.AppTests.waitFor;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.renbenix.camera360.save.sandbox.SandBoxSql;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;

import stubs.api.ApiStandIn;
import stubs.device.Device;
import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.Baby360Application;
import us.renbenix.baby360.R;
import us.renbenix.baby360.album.model.BabyInfo;
import us.renbenix.baby360.album.utils.UserUtils;
import us.renbenix.baby360.login.model.PhoneRegister;
import us.renbenix.baby360.login.model.PhoneVerify;
import us.renbenix.baby360.login.model.User;
import us.renbenix.baby360.timeline.db.DBVideoTable;
import us.renbenix.baby360.timeline.model.BabyVideo;
import us.renbenix.pgplayercore.Videorecorder;

/**
 * Save on the preview of a recorded clip: the clip (written by the recorder) becomes a BabyVideo of
 * the signed-in user in the current baby's album.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Baby360Application.class)
public class VideoPreviewSaveTest {

    @Before
    public void setUp() throws Exception {
        ApiStandIn.start();
        Device.setUp();
        freshInstall();
    }

    @After
    public void tearDown() {
        ApiStandIn.stop();
    }

    @Test
    public void savedClipIsAddedToTheCurrentBabysAlbum() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String phone = "13800000061";
        User.create(context).logout();
        UserUtils.clearUserInfoCache(context);
        await(new PhoneRegister(context, phone, ""));
        await(new PhoneVerify(context, phone, ApiStandIn.running().codes().lastCode(phone)));
        BabyInfo baby = await(Baby360.getAlbumManager().createMyAlbum("Lily", BabyInfo.FEMALE, "1400000000",
                context.getString(R.string.role_mother), null));
        assertTrue(await(Baby360.getAlbumManager().syncBabyList()));
        assertEquals(baby.babyId, Baby360.getMyAlbum().getBabyId());

        // A 1.5 s clip, as the recorder thread writes it.
        String clip = new File(context.getExternalFilesDir(null), "Baby_1_.mp4").getPath();
        Videorecorder.configAVOutput(clip, 480, 480, 30, 800 * 1024, 1, 22050, 16);
        Videorecorder.writeAVheader();
        Videorecorder.writeAVFrame(new byte[640 * 480 * 3 / 2], 1, 640, 480, 90);
        Videorecorder.writePCMFrame(new byte[2048], 2048);
        Videorecorder.writeAVFrame(new byte[640 * 480 * 3 / 2], 1500, 640, 480, 90);
        Videorecorder.writeAVtrailer();
        assertTrue(new File(clip).length() > 2 * 640 * 480 * 3 / 2);

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        VideoPreviewFragment fragment = new VideoPreviewFragment();
        Bundle args = new Bundle();
        args.putString(VideoPreviewFragment.KEY_VIDEO_URI, clip);
        args.putInt(VideoPreviewFragment.KEY_VIDEO_VIEW_TOP_MARGIN, 48);
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        activity.getSupportFragmentManager().executePendingTransactions();

        // The host's part: Robolectric gives the preview surface no size, so tell its callbacks.
        SurfaceView surface = (SurfaceView) fragment.getView().findViewById(R.id.surface_view);
        SurfaceHolder holder = surface.getHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(
                shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 320, 320);
        }

        fragment.getView().findViewById(R.id.video_btn_save).performClick();

        final DBVideoTable table = new DBVideoTable(SandBoxSql.getInstance());
        final String babyId = baby.babyId;
        final String path = clip;
        waitFor("the clip is not in the album", () -> find(table, babyId, path) != null);
        BabyVideo saved = find(table, babyId, path);
        assertEquals(User.create(context).getInfo().userId, saved.userId);
    }

    private static BabyVideo find(DBVideoTable table, String babyId, String path) {
        for (BabyVideo video : table.queryByCreateTime(babyId, 0, Long.MAX_VALUE)) {
            if (path.equals(video.savePath)) {
                return video;
            }
        }
        return null;
    }
}
