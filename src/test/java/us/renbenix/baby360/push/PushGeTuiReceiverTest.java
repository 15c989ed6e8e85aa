/*
 * Broadcasts pass-through messages shaped like the push SDK's to the receiver in the manifest,
 * then checks what the app does with them. One test first builds a real comment. The mother's
 * photo is uploaded, the father joins her album on a second sign-up and comments, and then the
 * mother's user is restored before the push arrives. The notice's tap intent must open the message
 * centre listing that comment. The other test has a dated push kept on external storage, and
 * checks that a later connectivity change, with the clock past the push's end, deletes it and
 * shows nothing.
 */
package us.renbenix.baby360.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.renbenix.baby360.AppTests.await;
import static us.renbenix.baby360.AppTests.freshInstall;
import static us.renbenix.baby360.AppTests.setClock;
import static us.renbenix.baby360.AppTests.signUpWithAlbum;
import static us.renbenix.baby360.AppTests.waitFor;
import static us.renbenix.baby360.Screens.photo;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.Color;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.renbenix.camera360.save.sandbox.SandBoxSql;

import Ptr.PtrListView;
import stubs.api.ApiStandIn;
import stubs.device.Device;
import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.R;
import us.renbenix.baby360.album.model.BabyAlbum;
import us.renbenix.baby360.album.utils.UserUtils;
import us.renbenix.baby360.comment.dynamic.CommentDynamicActivity;
import us.renbenix.baby360.login.model.User;
import us.renbenix.baby360.timeline.db.DBCommentTable;
import us.renbenix.baby360.timeline.model.BabyPhoto;
import us.renbenix.baby360.timeline.model.BabyTimeLineIterator;

/** A pass-through message of the push service, as its SDK broadcasts it to the manifest's receiver. */
@RunWith(RobolectricTestRunner.class)
public class PushGeTuiReceiverTest {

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
    public void newCommentNoticeOpensTheMessageCentre() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String babyId = motherGetsACommentFromFather(context);

        // The clock is set before sending, so the receiver handles the push at a known time.
        setClock(1, 10);
        String payload = "{\"id\":\"c1\",\"show\":\"1\",\"notify\":{\"title\":\"New comment\",\"msg\":\"Dad wrote\"},"
                + "\"data\":{\"link\":\"app://baby360/album/newComment\",\"babyId\":\"" + babyId + "\"}}";
        // The payload goes in as UTF-8 bytes under the "payload" extra, with action 10001, the
        // form this receiver is sent here.
        context.sendBroadcast(new Intent("com.igexin.sdk.action.YOUR_GETUI_APP_ID").putExtra("action", 10001)
                .putExtra("payload", payload.getBytes(StandardCharsets.UTF_8)));
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // The notice is posted asynchronously, so the test polls until a notification exists
        // instead of checking right away.
        waitFor("notice shown", () -> !shadowOf(manager).getAllNotifications().isEmpty());
        Notification notice = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New comment", shadowOf(notice).getContentTitle().toString());

        // getSavedIntent returns the intent the PendingIntent wraps. Launching
        // CommentDynamicActivity with it does what a tap would.
        Intent tap = shadowOf(notice.contentIntent).getSavedIntent();
        CommentDynamicActivity centre = Robolectric.buildActivity(CommentDynamicActivity.class, tap).setup().get();
        ListView list = ((PtrListView) centre.findViewById(R.id.lv_dynamic_comment)).getListView();
        // The list is expected to fill asynchronously, so the test waits until a laid-out row
        // shows the father's comment.
        waitFor("comment listed", () -> listed(list, "so cute"));
    }

    /** A push kept on the device at night whose end has passed when the service runs again: gone, unshown. */
    @Test
    public void pushStoredAtNightAndPastItsEndTheNextDayIsDropped() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BabyAlbum album = signUpWithAlbum("13800138033", "Mia");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the store needs a mounted card
        // The push's "to" field is the time setClock returns for (2, 8), formatted as yyyyMMdd
        // HH:mm. The later clock of (2, 10) is past it.
        String end = new SimpleDateFormat("yyyyMMdd HH:mm").format(new Date(setClock(2, 8)));

        setClock(1, 23);
        String payload = "{\"id\":\"n1\",\"show\":\"1\",\"to\":\"" + end + "\",\"notify\":{\"title\":\"Sale\","
                + "\"msg\":\"Tonight\"},\"data\":{\"link\":\"app://baby360/album/newComment\",\"babyId\":\""
                + album.getBabyId() + "\"}}";
        context.sendBroadcast(new Intent("com.igexin.sdk.action.YOUR_GETUI_APP_ID").putExtra("action", 10001)
                .putExtra("payload", payload.getBytes(StandardCharsets.UTF_8)));
        File stored = new File(context.getExternalCacheDir(), "push/activity");
        // stored.list() is null until the directory exists, so both conditions are needed before
        // counting its single file.
        waitFor("kept for the day", () -> stored.list() != null && stored.list().length == 1);

        setClock(2, 10);
        // The connectivity broadcast makes the service run again. With the clock past "to", the
        // stored file must go.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("dropped", () -> stored.list().length == 0);
        // Dropped also means unshown: no notification was posted at any point.
        assertTrue(shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    private static boolean listed(ListView list, String text) {
        // Only rows that are laid out are searched, so a comment scrolled off screen is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView content = (TextView) list.getChildAt(i).findViewById(R.id.tv_list_item_dynamic_content);
            // contentEquals compares against the CharSequence directly, whether the view holds a
            // String or a styled text.
            if (content != null && text.contentEquals(content.getText())) {
                return true;
            }
        }
        return false;
    }

    /** The mother's photo, commented on by the father on his phone; then the mother's phone again. */
    private static String motherGetsACommentFromFather(Context context) throws Exception {
        BabyAlbum album = signUpWithAlbum("13800138031", "Mia");
        // The photo is queued and flushed, and the wait holds until nothing is left to upload for
        // the album, so the father's timeline will contain it.
        photo(album, 1500000000000L, Color.RED);
        album.flush();
        waitFor("photo uploaded", () -> Baby360.getAlbumBuffer().queryBabyDataToUpload(album.getBabyId()).isEmpty());
        String father = context.getString(R.string.role_father);
        // The invitation carries the father's role, the mother's own role name and the father's
        // number.
        await(Baby360.getAlbumManager().sendInvitation(father, album.getMyRoleName(), "13800138032"));
        // The mother's user info is kept here because the father signs up on the same device
        // below.
        User.Info mother = User.create(context).getInfo();

        signUpWithAlbum("13800138032", "Leo");
        // The father accepts, syncs the baby list, then switches to Mia's album so that getMyAlbum
        // returns it.
        await(Baby360.getAlbumManager().acceptInvitation(album.getBabyId()));
        await(Baby360.getAlbumManager().syncBabyList());
        Baby360.getAlbumManager().switchMyAlbum(album.getBabyId());
        BabyTimeLineIterator timeline = Baby360.getMyAlbum().createBabyTimeLineIterator();
        // reset then moveFirst loads the first page. Item 0 of its data is the mother's only
        // photo.
        await(timeline.reset());
        await(timeline.moveFirst());
        ((BabyPhoto) timeline.getTimeLine().getBabyDataList().get(0)).addComment("so cute");
        // queryByEmptyId lists comments that still have no server id. An empty result means the
        // comment was sent.
        waitFor("comment sent", () -> new DBCommentTable(SandBoxSql.getInstance()).queryByEmptyId().isEmpty());

        // Saving the kept Info after freshInstall puts the mother back as the user, and the sync
        // refreshes her album list.
        freshInstall();
        UserUtils.clearUserInfoCache(context);
        new User(context, mother).save();
        await(Baby360.getAlbumManager().syncBabyList());
        return album.getBabyId();
    }
}
