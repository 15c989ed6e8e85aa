package us.renbenix.baby360.push;

import static us.renbenix.baby360.AppTests.jpeg;
import static us.renbenix.baby360.AppTests.signUpWithAlbum;
import static us.renbenix.baby360.AppTests.waitFor;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;

import com.renbenix.camera360.save.sandbox.SandBoxSql;

import stubs.api.ApiStandIn;
import stubs.device.Device;
import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.album.model.BabyAlbum;
import us.renbenix.baby360.timeline.db.DBPhotoTable;
import us.renbenix.baby360.timeline.model.BabyPhoto;

/** The network coming back, as the platform broadcasts it to the receiver of the manifest. */
@RunWith(RobolectricTestRunner.class)
public class PushNewReceiverTest {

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
    public void networkBackUploadsThePhotosWaiting() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BabyAlbum album = signUpWithAlbum("13800138011", "Mia");
        File file = new File(context.getCacheDir(), "waiting.jpg");
        Files.write(file.toPath(), jpeg(16, 12, Color.RED));
        BabyPhoto photo = new BabyPhoto();
        photo.setUri(file.getPath());
        photo.setTimeStamp(1500000000000L);
        photo.setWidth(16);
        photo.setHeight(12);
        photo.setBabyId(album.getBabyId());
        photo.setUserId(Baby360.getAppUserId());
        new DBPhotoTable(SandBoxSql.getInstance()).insert(photo);

        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("photo uploaded", () -> Baby360.getAlbumBuffer().queryBabyDataToUpload(album.getBabyId()).isEmpty());
    }
}
