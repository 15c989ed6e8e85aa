package us.renbenix.baby360;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static us.renbenix.baby360.AppTests.await;
import static us.renbenix.baby360.AppTests.freshInstall;
import static us.renbenix.baby360.AppTests.jpeg;
import static us.renbenix.baby360.AppTests.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.renbenix.camera360.save.sandbox.SandBoxSql;

import stubs.api.ApiStandIn;
import us.renbenix.baby360.album.model.BabyAlbum;
import us.renbenix.baby360.album.utils.UserUtils;
import us.renbenix.baby360.login.model.PhoneRegister;
import us.renbenix.baby360.login.model.PhoneVerify;
import us.renbenix.baby360.login.model.User;
import us.renbenix.baby360.timeline.db.DBCommentTable;
import us.renbenix.baby360.timeline.db.DBFavoriteTable;
import us.renbenix.baby360.timeline.db.DBPhotoTable;
import us.renbenix.baby360.timeline.model.BabyData;
import us.renbenix.baby360.timeline.model.BabyPhoto;
import us.renbenix.baby360.timeline.model.BabyTimeLineIterator;

/**
 * Test support for the screens: a user's taps, drags and reading of what a screen shows, with the
 * main looper's clock running while the app's background work goes on.
 */
public final class Screens {

    public static final long DAY = 86400000L;

    private Screens() {
    }

    /** Runs the main looper for ms of its clock, in steps, letting background work go on. */
    public static void settle(int ms) throws InterruptedException {
        for (int i = 0; i < ms; i += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /** A tap, after the 600 ms the app needs between two taps (ClickUtil). */
    public static void tap(View view) throws InterruptedException {
        assertNotNull("nothing to tap", view);
        Thread.sleep(650);
        view.performClick();
        settle(300);
    }

    /** A finger moved vertically over the view, from y to y. */
    public static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x,
                    fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, toY, 0));
    }

    /** The shown view whose text is text, or null. */
    public static View text(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text of the view with that id inside each row of the list that has one. */
    public static List<String> column(ListView list, int id) {
        List<String> texts = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View view = adapter.getView(i, null, list).findViewById(id);
            if (view != null && view.getVisibility() == View.VISIBLE) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    /** Picks the item with that text in the list dialog on screen. */
    public static void pick(String item) throws InterruptedException {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        View row = text(list, item);
        assertNotNull(item + " is not in the dialog", row);
        list.performItemClick(row, list.getPositionForView(row), 0);
        settle(300);
    }

    /** Opens the activity the screen started last, as the system would, and lets it load. */
    public static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        T screen = AppTests.started(from, type);
        settle(1500);
        return screen;
    }

    /** Hands the result of a finished screen to the screen that started it. */
    public static void back(Activity caller, Activity finished) throws InterruptedException {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        settle(1000);
    }

    /** A JPEG of one colour on the phone, stored as a photo of the album the way the gallery import does. */
    public static BabyPhoto photo(BabyAlbum album, long time, Color color) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + time + ".jpg");
        Files.write(file.toPath(), jpeg(16, 12, color));
        BabyPhoto photo = new BabyPhoto();
        photo.setUri(file.getPath());
        photo.setTimeStamp(time);
        photo.setWidth(16);
        photo.setHeight(12);
        photo.setBabyId(album.getBabyId());
        photo.setUserId(Baby360.getAppUserId());
        new DBPhotoTable(SandBoxSql.getInstance()).insert(photo);
        return photo;
    }

    /**
     * Dad, invited by mum from this phone, joins her current album on his own phone and likes and
     * comments its newest item there; then the app is back on mum's phone, signed in as she was.
     */
    public static void dadLikesAndComments(String dad, String comment) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String babyId = Baby360.getMyAlbum().getBabyId();
        await(Baby360.getAlbumManager().sendInvitation(context.getString(R.string.role_father),
                context.getString(R.string.role_mother), dad));
        User.Info mum = User.create(context).getInfo();

        freshInstall();
        User.create(context).logout();
        UserUtils.clearUserInfoCache(context);
        await(new PhoneRegister(context, dad, ""));
        await(new PhoneVerify(context, dad, ApiStandIn.running().codes().lastCode(dad)));
        await(Baby360.getAlbumManager().acceptInvitation(babyId));
        await(Baby360.getAlbumManager().syncBabyList());
        await(Baby360.getAlbumManager().getBabyMember());
        BabyTimeLineIterator timeline = Baby360.getMyAlbum().createBabyTimeLineIterator();
        await(timeline.reset());
        BabyData newest = timeline.getTimeLine().getBabyDataList().get(0);
        // One at a time: a flush while the task runs doesn't start it again.
        newest.iLikeIt();
        waitFor("like and its heart sent", () -> new DBFavoriteTable(SandBoxSql.getInstance())
                .queryByUploaded(Baby360.getAppUserId(), 0).isEmpty()
                && new DBCommentTable(SandBoxSql.getInstance()).queryByEmptyId().isEmpty());
        newest.addComment(comment);
        waitFor("comment sent", () -> new DBCommentTable(SandBoxSql.getInstance()).queryByEmptyId().isEmpty());

        freshInstall();
        UserUtils.clearUserInfoCache(context);
        new User(context, mum).save();
        await(Baby360.getAlbumManager().syncBabyList());
        await(Baby360.getAlbumManager().getBabyMember());
        Baby360.getPreferences().edit().putBoolean("key_sync_photo_by_wifi", false).commit();
    }
}
