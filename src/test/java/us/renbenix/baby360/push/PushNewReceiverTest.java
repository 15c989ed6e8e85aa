/*
 * Sends the platform's connectivity broadcast to the manifest receiver, with the device clock set
 * by setClock, and checks two outcomes. In one, a signed-up album's waiting photo must upload and
 * PushService must be started. In the other, the stored last launch is a month back: a wake-up
 * notice must appear only once the clock moves from night to the day hour, and its tap must open
 * CameraActivity.
 */
package us.renbenix.baby360.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.renbenix.baby360.AppTests.setClock;
import static us.renbenix.baby360.AppTests.signUpWithAlbum;
import static us.renbenix.baby360.AppTests.waitFor;
import static us.renbenix.baby360.Screens.photo;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.Color;

import stubs.api.ApiStandIn;
import stubs.device.Device;
import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.R;
import us.renbenix.baby360.activity.CameraActivity;
import us.renbenix.baby360.album.model.BabyAlbum;
import us.renbenix.baby360.push.utils.PushPreference;

/**
 * The network coming back, as the platform broadcasts it to the receiver of the manifest. The
 * receiver reads the device's clock (its package is instrumented), which the tests set.
 */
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
        // Unlike the other tests, no flush follows photo here. The test expects the broadcast to
        // start the upload.
        photo(album, 1500000000000L, Color.RED);

        setClock(1, 10);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("photo uploaded", () -> Baby360.getAlbumBuffer().queryBabyDataToUpload(album.getBabyId()).isEmpty());
        // getNextStartedService takes the next service the application started, which must be
        // PushService.
        assertEquals("the push service woken", PushService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void wakeUpNoticeAfterAMonthAwayComesInTheDayOnly() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        signUpWithAlbum("13800138012", "Mia");
        PushPreference preference = new PushPreference(context);
        // 31 * 24 * 60 * 60 * 1000 = 2678400000 ms, more than an int holds. The 1000L makes the
        // last multiply run in long. The result is stored before the time setClock(0, 0) returns
        // and committed so the receiver can read it.
        preference.putLong(PushNewReceiver.KEY_LAST_LUNCH_TIME, setClock(0, 0) - 31 * 24 * 60 * 60 * 1000L);
        preference.commit();
        NotificationManager manager = context.getSystemService(NotificationManager.class);

        setClock(1, 23);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // idle runs everything the broadcast posted to the main looper. An empty list then means
        // no notice, not a notice still pending.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("no notice at night", shadowOf(manager).getAllNotifications().isEmpty());

        setClock(2, 10);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // The notice is looked up by the receiver's own id, so no other notification can pass this
        // check.
        Notification notice = shadowOf(manager).getNotification(PushNewReceiver.WEAK_UP_NOTIFY_ID);
        assertEquals(context.getString(R.string.str_weak_up_title), shadowOf(notice).getContentTitle().toString());
        assertEquals(CameraActivity.class.getName(),
                shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
