/*
 * Exercises the upload screen and the photo task's network rules under Robolectric.
 * offlineAfterAnUpload signs up, uploads one photo and waits for the task to stop. It then calls
 * internetGone, which replaces the default ProxySelector with one that routes every URI to a local
 * ServerSocket, and that socket drops each connection after 500 ms, so later uploads fail while
 * the device still reports a connection. Tests put the saved selector back to restore the network,
 * then tap a row's icon or check the retry-all button, and poll until rows leave the list.
 * tearDown restores the selector and closes the socket even when a test fails early.
 */
package us.renbenix.baby360.timeline;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static us.renbenix.baby360.AppTests.signUpWithAlbum;
import static us.renbenix.baby360.AppTests.waitFor;
import static us.renbenix.baby360.Screens.next;
import static us.renbenix.baby360.Screens.photo;
import static us.renbenix.baby360.Screens.settle;
import static us.renbenix.baby360.Screens.tap;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.awt.Color;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import stubs.api.ApiStandIn;
import stubs.device.Device;
import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.R;
import us.renbenix.baby360.album.model.BabyAlbum;
import us.renbenix.baby360.album.offline.BabyPhotoUploadTask;
import us.renbenix.baby360.timeline.model.BabyStory;

/** The upload screen, opened from the timeline's cloud icon. */
@RunWith(RobolectricTestRunner.class)
public class UploadActivityTest {

    /**
     * Captured when the test instance is built, before any test swaps the selector, so both
     * restore points put the real one back.
     */
    private final ProxySelector mNetwork = ProxySelector.getDefault();
    /**
     * Null until internetGone runs; tearDown closes it only if it was opened.
     */
    private ServerSocket mNowhere;

    @Before
    public void setUp() {
        ApiStandIn.start();
        Device.setUp();
    }

    @After
    public void tearDown() throws IOException {
        ProxySelector.setDefault(mNetwork);
        if (mNowhere != null) {
            mNowhere.close();
        }
        ApiStandIn.stop();
    }

    /**
     * The Wi-Fi stays connected but the internet is gone: every connection goes to a place that
     * drops it half a second later, as a dead network does after a while.
     */
    private void internetGone() throws IOException {
        // Port 0 makes the system pick a free port, which getLocalPort reads back below.
        mNowhere = new ServerSocket(0);
        Thread dropping = new Thread(() -> {
            // The loop ends after tearDown closes the socket: the blocked accept throws
            // IOException, that is swallowed, and isClosed then returns true.
            while (!mNowhere.isClosed()) {
                try (Socket connection = mNowhere.accept()) {
                    Thread.sleep(500);
                } catch (IOException | InterruptedException e) {
                    // closed
                }
            }
        });
        // A daemon thread, so one still blocked in accept cannot keep the test JVM alive.
        dropping.setDaemon(true);
        dropping.start();
        // An HTTP proxy on the loopback port. Connections do reach the socket, so uploads fail by
        // being dropped rather than refused.
        final Proxy nowhere = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", mNowhere.getLocalPort()));
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(nowhere);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    /** A photo uploaded, then the internet gone and a second photo taken. */
    private BabyAlbum offlineAfterAnUpload(String phone) throws Exception {
        BabyAlbum album = signUpWithAlbum(phone, "Mia");
        photo(album, 1500000000000L, Color.RED);
        album.flush();
        // The condition needs both an empty buffer and a stopped task, so the second photo is left
        // to a later run that meets the dropped network.
        waitFor("first photo uploaded", () -> Baby360.getAlbumBuffer().queryBabyDataToUpload(album.getBabyId()).isEmpty()
                && !Baby360.getAlbumBuffer().getBabyPhotoUploadTask(album.getBabyId()).isStarted());

        internetGone();
        // The blue photo is the only item left to upload, so it becomes the single row on the
        // upload screen.
        photo(album, 1500000100000L, Color.BLUE);
        return album;
    }

    @Test
    public void failedRowRetriedFromItsIcon() throws Exception {
        BabyAlbum album = offlineAfterAnUpload("13800138211");
        // setup takes the timeline through create, start and resume; settle then lets the screen's
        // loading finish before the tap.
        TimeLineActivity timeline = Robolectric.buildActivity(TimeLineActivity.class).setup().get();
        settle(1000);
        tap(timeline.findViewById(R.id.timeline_upload_btn));
        UploadActivity uploads = next(timeline, UploadActivity.class);
        ListView list = uploads.findViewById(R.id.upload_listview);
        // Each poll calls settle so the UI thread can update; the row counts as failed when its
        // icon shows the upload_error drawable.
        waitFor("the row failed", () -> {
            settle(100);
            View icon = list.getChildAt(0).findViewById(R.id.upload_item_icon);
            return icon.getVisibility() == View.VISIBLE && shadowOf(((ImageView) icon).getDrawable())
                    .getCreatedFromResId() == R.drawable.upload_error;
        });
        assertEquals(1, list.getCount());
        assertEquals("all failed: retry all offered", View.VISIBLE, uploads.findViewById(R.id.title_right_btn).getVisibility());

        // The real selector goes back before the tap, so the retry reaches ApiStandIn.
        ProxySelector.setDefault(mNetwork);
        tap(list.getChildAt(0).findViewById(R.id.upload_item_icon));
        waitFor("the row uploaded and gone", () -> {
            settle(100);
            return list.getCount() == 0;
        });
        assertEquals(View.VISIBLE, uploads.findViewById(R.id.upload_empty).getVisibility());
        // The row left the list because its upload went through, not because the buffer lost it.
        assertEquals(0, Baby360.getAlbumBuffer().queryBabyDataToUpload(album.getBabyId()).size());
    }

    @Test
    public void onMobileDataAWifiOnlyPhotoWaits() throws Exception {
        BabyAlbum album = signUpWithAlbum("13800138212", "Mia");
        // The Wi-Fi-only photo preference is set before any photo is taken.
        Baby360.getPreferences().edit().putBoolean("key_sync_photo_by_wifi", true).commit();
        // Wi-Fi is switched on but joined to no network; the phone is on mobile data.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Mobile data becomes the active, connected network, so a Wi-Fi-only photo should not go
        // out.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        photo(album, 1500000000000L, Color.RED);
        BabyPhotoUploadTask task = Baby360.getAlbumBuffer().getBabyPhotoUploadTask(album.getBabyId());
        final boolean[] sawPhoto = new boolean[1];
        // A one-element array lets the lambda set a flag. It turns true once the task reports a
        // positive Integer total, and |= keeps it true through later notifications.
        task.addObserver((o, total) -> sawPhoto[0] |= total instanceof Integer && (Integer) total > 0);
        album.flush();
        // The task saw the photo and then stopped, yet the buffer still holds it.
        waitFor("the photo task ran", () -> sawPhoto[0] && !task.isStarted());
        assertEquals("still waiting for Wi-Fi", 1, Baby360.getAlbumBuffer().queryBabyDataToUpload(album.getBabyId()).size());

        // The shadow's Wi-Fi info becomes the active network, so the next flush is allowed to send
        // the photo.
        shadowOf(cm).setActiveNetworkInfo(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI));
        album.flush();
        waitFor("uploaded on Wi-Fi", () -> Baby360.getAlbumBuffer().queryBabyDataToUpload(album.getBabyId()).isEmpty());
    }

    @Test
    public void retryAllOfferedWhenTheRowsLeftAllFailed() throws Exception {
        BabyAlbum album = offlineAfterAnUpload("13800138213");
        BabyStory story = new BabyStory("[{\"content\":\"first steps\",\"type\":\"text\"}]");
        story.userId = Baby360.getAppUserId();
        story.babyId = album.getBabyId();
        story.day = 1500000200000L;
        // A story stored while offline adds a second row that also fails.
        album.addStory(story);
        TimeLineActivity timeline = Robolectric.buildActivity(TimeLineActivity.class).setup().get();
        settle(1000);
        tap(timeline.findViewById(R.id.timeline_upload_btn));
        UploadActivity uploads = next(timeline, UploadActivity.class);
        ListView list = uploads.findViewById(R.id.upload_listview);
        View retryAll = uploads.findViewById(R.id.title_right_btn);
        waitFor("both rows failed", () -> {
            settle(100);
            return list.getCount() == 2 && retryAll.getVisibility() == View.VISIBLE;
        });

        ProxySelector.setDefault(mNetwork);
        // Only the first row's icon is tapped, so only that row is retried; the wait expects the
        // photo to be that row.
        tap(list.getChildAt(0).findViewById(R.id.upload_item_icon));
        waitFor("the photo uploaded and gone", () -> {
            settle(100);
            return list.getCount() == 1;
        });
        // The story was never retried and stays failed, so every remaining row has failed and
        // retry all is still shown.
        assertEquals("the story left failed: retry all offered", View.VISIBLE, retryAll.getVisibility());
    }
}
