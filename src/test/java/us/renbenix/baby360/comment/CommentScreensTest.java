/*
 * Walks the photo and video detail screens from a running timeline. A photo that the father liked
 * and commented on is commented on, replied to, trimmed, liked and unliked, given a description
 * and a new date, then deleted, and the deletion is checked again after freshInstall. Another
 * photo is saved to the phone, and a recorded clip is shared and saved. Each test uploads first
 * and waits for the upload buffer to drain, then builds the timeline, taps the first photo and
 * takes the next started activity as the detail screen. The helpers read, type into and tap the
 * detail screen's comment list and bottom bar.
 */
package us.renbenix.baby360.comment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.renbenix.baby360.AppTests.freshInstall;
import static us.renbenix.baby360.AppTests.signUpWithAlbum;
import static us.renbenix.baby360.AppTests.waitFor;
import static us.renbenix.baby360.Screens.back;
import static us.renbenix.baby360.Screens.column;
import static us.renbenix.baby360.Screens.dadLikesAndComments;
import static us.renbenix.baby360.Screens.next;
import static us.renbenix.baby360.Screens.photo;
import static us.renbenix.baby360.Screens.pick;
import static us.renbenix.baby360.Screens.settle;
import static us.renbenix.baby360.Screens.tap;
import static us.renbenix.baby360.Screens.text;

import android.app.DatePickerDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import com.renbenix.camera360.save.sandbox.SandBoxSql;
import com.renbenix.camera360.video.VideoPreviewFragment;

import stubs.api.ApiStandIn;
import stubs.device.Device;
import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.R;
import us.renbenix.baby360.album.model.BabyAlbum;
import us.renbenix.baby360.timeline.TimeLineActivity;
import us.renbenix.baby360.timeline.db.DBPhotoDelTable;
import us.renbenix.baby360.timeline.model.BabyVideo;
import us.renbenix.pgplayercore.Videorecorder;

/** The detail screen of a photo or a video, opened from it on the timeline. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class CommentScreensTest {

    @Before
    public void setUp() {
        ApiStandIn.start();
        Device.setUp();
    }

    @After
    public void tearDown() {
        ApiStandIn.stop();
    }

    /**
     * Builds the timeline through its whole lifecycle, then settles for 3000 ms so its loading can
     * finish before any view is looked up.
     */
    private static TimeLineActivity timeline() throws InterruptedException {
        TimeLineActivity screen = Robolectric.buildActivity(TimeLineActivity.class).setup().get();
        settle(3000);
        return screen;
    }

    /**
     * Reads the content text of each comment row. A ListView has children only for rows that are
     * laid out, so the tall-screen qualifier on the class keeps every comment the tests check in
     * view.
     */
    private static List<String> comments(CommentPicActivity detail) {
        return column((ListView) detail.findViewById(R.id.comment_fragment_listview), R.id.comment_list_item_content);
    }

    /**
     * Fills the chat bar's text box and taps send. The tests open the bar first by tapping the
     * comment button or a comment row.
     */
    private static void send(CommentPicActivity detail, String comment) throws InterruptedException {
        ((EditText) detail.findViewById(R.id.chatbottom_edittext)).setText(comment);
        tap(detail.findViewById(R.id.chatbottom_send));
    }

    /** The comment row on screen with that text. */
    private static View row(CommentPicActivity detail, String comment) {
        ListView list = detail.findViewById(R.id.comment_fragment_listview);
        View row = text(list, comment);
        // Climbs from the matching text view up to the list's direct child, which is the row view
        // that getPositionForView and performItemClick are given.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        return row;
    }

    private static void tapRow(CommentPicActivity detail, String comment) throws InterruptedException {
        ListView list = detail.findViewById(R.id.comment_fragment_listview);
        View row = row(detail, comment);
        // Thread.sleep moves only the wall clock, not Robolectric's paused system clock, so the
        // pause matters only to code that times taps with wall time.
        Thread.sleep(650);
        list.performItemClick(row, list.getPositionForView(row), 0);
        settle(300);
    }

    private static int image(View view) {
        // getCreatedFromResId gives the resource id the drawable was loaded from, so icons are
        // compared directly against R.drawable ids.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void commentsReplyDeleteLikeDescriptionDateAndDelete() throws Exception {
        BabyAlbum album = signUpWithAlbum("13800138301", "Mia");
        photo(album, 1500000000000L, Color.RED);
        album.flush();
        waitFor("photo uploaded", () -> Baby360.getAlbumBuffer().queryBabyDataToUpload(album.getBabyId()).isEmpty());
        // A second account, in the father's role, likes and comments on the photo. The like shows
        // in the list as a comment whose text is a heart followed by the like string.
        dadLikesAndComments("13800138302", "so cute");

        TimeLineActivity screen = timeline();
        tap((View) screen.findViewById(R.id.photo_img).getParent());
        CommentPicActivity detail = next(screen, CommentPicActivity.class);
        String heart = "\u2764" + detail.getString(R.string.comment_i_like_the_photo);
        assertEquals(Arrays.asList(heart, "so cute"), comments(detail));

        tap(detail.findViewById(R.id.comment_bottombar_comment));
        send(detail, "first");
        tap(detail.findViewById(R.id.comment_bottombar_comment));
        send(detail, "second");
        // Tapping the father's comment turns the bar into a reply: the hint is the reply format
        // filled with the father's role, and the next send goes in as the reply.
        tapRow(detail, "so cute");
        assertEquals(String.format(detail.getString(R.string.comment_reply_hint), detail.getString(R.string.role_father)),
                ((EditText) detail.findViewById(R.id.chatbottom_edittext)).getHint().toString());
        send(detail, "thanks");
        // Tapping one's own comment offers a menu. Picking delete removes that comment and leaves
        // heart, so cute, second and thanks in that order.
        tapRow(detail, "first");
        pick(detail.getString(R.string.comment_delete));
        assertEquals(Arrays.asList(heart, "so cute", "second", "thanks"), comments(detail));

        View like = detail.findViewById(R.id.comment_list_header_like);
        // The first tap swaps the header icon to the yes drawable and appends a heart comment as
        // the fifth row, index 4. The second tap puts the no drawable back.
        tap(like);
        assertEquals(R.drawable.comment_like_yes, image(like));
        assertEquals(heart, comments(detail).get(4));
        tap(like);
        assertEquals(R.drawable.comment_like_no, image(like));

        EditText description = detail.findViewById(R.id.comment_list_header_description);
        long t = SystemClock.uptimeMillis();
        // A touch down and a touch up at the same point, ten milliseconds apart, act as a tap on
        // the description field before it is typed into.
        description.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        description.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 10, 10, 0));
        settle(500);
        description.setText("at the beach");
        // The title bar's right button keeps the edited text, and the field still reads the new
        // description after it.
        tap(detail.findViewById(R.id.title_right_img_btn));
        assertEquals("at the beach", description.getText().toString());

        // The bottom bar's delete button opens a menu holding save, change date and delete, each
        // picked by its string.
        tap(detail.findViewById(R.id.comment_bottombar_delete));
        pick(detail.getString(R.string.comment_change_date));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from zero, so 6 is the seventh month. After OK the title
        // shows the baby's age, which must end in seven days.
        date.updateDate(2017, 6, 20);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(500);
        String age = ((TextView) detail.findViewById(R.id.title_text_title)).getText().toString();
        assertTrue(age, age.endsWith("7 days"));

        tap(detail.findViewById(R.id.comment_bottombar_delete));
        pick(detail.getString(R.string.comment_delete_content));
        // Confirming in the dialog finishes the detail screen, and back on the timeline no photo
        // is left.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_positive));
        assertTrue(detail.isFinishing());
        back(screen, detail);
        assertNull(screen.findViewById(R.id.photo_img));
        // The deletion table empties once the pending delete has been sent. After freshInstall,
        // the rebuilt timeline must also show no photo.
        waitFor("deletion sent", () -> new DBPhotoDelTable(SandBoxSql.getInstance()).queryByRange(0, 50).isEmpty());
        freshInstall();
        assertNull(timeline().findViewById(R.id.photo_img));
    }

    @Test
    public void photoSavedToThePhone() throws Exception {
        BabyAlbum album = signUpWithAlbum("13800138311", "Mia");
        photo(album, 1500000000000L, Color.RED);
        album.flush();
        waitFor("photo uploaded", () -> Baby360.getAlbumBuffer().queryBabyDataToUpload(album.getBabyId()).isEmpty());
        // freshInstall runs after the upload, so the detail screen opened below works on the
        // uploaded photo.
        freshInstall();

        TimeLineActivity screen = timeline();
        tap((View) screen.findViewById(R.id.photo_img).getParent());
        CommentPicActivity detail = next(screen, CommentPicActivity.class);
        tap(detail.findViewById(R.id.comment_bottombar_delete));
        pick(detail.getString(R.string.comment_save_to_local));
        File saved = new File(CommentShareController.DOWNLOAD_PICTURE_SAVE_PATH);
        // The save folder is polled, settling 100 ms each round, until it holds exactly one file.
        waitFor("saved", () -> {
            settle(100);
            return saved.list() != null && saved.list().length == 1;
        });
        // The photo as it was uploaded, in the phone's pictures; the media store's scan is the device's part.
        Bitmap picture = BitmapFactory.decodeFile(saved.listFiles()[0].getPath());
        // Masking each channel to its top four bits tolerates JPEG rounding. A red pixel such as
        // 0xFE0102 masks to 0xF00000, while any green or blue above 0x0F would show.
        assertEquals(0xF00000, picture.getPixel(8, 6) & 0xF0F0F0);
    }

    @Test
    public void videoSharedAndSaved() throws Exception {
        BabyAlbum album = signUpWithAlbum("13800138321", "Mia");
        // A 1.5 s clip as the recorder writes it, kept as the video screen's save keeps it.
        String clip = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Baby_1_.mp4").getPath();
        Videorecorder.configAVOutput(clip, 480, 480, 30, 800 * 1024, 1, 22050, 16);
        Videorecorder.writeAVheader();
        // Each frame is an all-zero buffer of 640*480*3/2 = 460800 bytes: a full luma plane plus
        // two quarter-size chroma planes. Frames at times 1 and 1500 give the clip its 1.5 s
        // length.
        Videorecorder.writeAVFrame(new byte[640 * 480 * 3 / 2], 1, 640, 480, 90);
        Videorecorder.writeAVFrame(new byte[640 * 480 * 3 / 2], 1500, 640, 480, 90);
        Videorecorder.writeAVtrailer();
        // The video record is filled by hand with the clip's size, owner, baby, creation time,
        // path and a thumbnail cover, then added to the album, which puts it in the upload buffer.
        BabyVideo video = new BabyVideo();
        video.setWidth(480);
        video.setHeight(480);
        video.duration = 1;
        video.babyId = album.getBabyId();
        video.userId = Baby360.getAppUserId();
        video.createTime = 1500000000000L;
        video.savePath = clip;
        video.cover = VideoPreviewFragment.getThunbnail(clip, 480);
        album.addVideo(video);
        waitFor("video uploaded", () -> Baby360.getAlbumBuffer().queryBabyDataToUpload(album.getBabyId()).isEmpty());
        freshInstall();

        TimeLineActivity screen = timeline();
        tap((View) screen.findViewById(R.id.photo_img).getParent());
        CommentPicActivity detail = next(screen, CommentPicActivity.class);
        tap(detail.findViewById(R.id.comment_bottombar_share));
        GridView sheet = ShadowDialog.getLatestDialog().findViewById(R.id.share_view_grid);
        // A video's share sheet has six entries and no system chooser entry. Position 0 gives the
        // not-installed toast, and position 5, the last, saves the clip.
        assertEquals("no system sheet for a video", 6, sheet.getCount());
        sheet.performItemClick(null, 0, 0);
        settle(300);
        assertEquals(detail.getString(R.string.share_web_not_exist_tips),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_content)).getText().toString());

        // The share button is tapped again, and the grid is re-read from the newest dialog, before
        // the save entry is picked.
        tap(detail.findViewById(R.id.comment_bottombar_share));
        sheet = ShadowDialog.getLatestDialog().findViewById(R.id.share_view_grid);
        sheet.performItemClick(null, 5, 0);
        // The folder the album's save copies to (VideoLoader's like-named path is fixed apart, when that class loads).
        File saved = new File(BabyAlbum.DOWNLOAD_VIDEO_SAVE_PATH);
        waitFor("saved", () -> {
            settle(100);
            return saved.list() != null && saved.list().length == 1;
        });
        // The saved file must equal the recorded clip byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get(clip)), Files.readAllBytes(saved.listFiles()[0].toPath()));
    }
}
