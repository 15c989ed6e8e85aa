/*
 * Drives the timeline end to end through ApiStandIn. Each test stores photos, stories, likes,
 * comments, videos or deletions on the device, then polls until the album buffer or the favorite,
 * comment or photo-delete table has drained. It then reads the timeline again. Several tests call
 * reinstall between writing and reading, so whatever they see can only have come back from the
 * server sync and not from local rows. The timeline helper resets an iterator and returns its
 * single first page, and only filters that page by type. setUp starts ApiStandIn and the device
 * before signing up; tearDown stops ApiStandIn after each test.
 */
package us.renbenix.baby360.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static us.renbenix.baby360.AppTests.await;
import static us.renbenix.baby360.AppTests.freshInstall;
import static us.renbenix.baby360.AppTests.signUpWithAlbum;
import static us.renbenix.baby360.AppTests.waitFor;
import static us.renbenix.baby360.Screens.photo;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.renbenix.camera360.save.sandbox.SandBoxSql;

import stubs.api.ApiStandIn;
import stubs.device.Device;
import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.Baby360Application;
import us.renbenix.baby360.album.model.BabyAlbum;
import us.renbenix.baby360.timeline.db.DBCommentTable;
import us.renbenix.baby360.timeline.db.DBFavoriteRecord;
import us.renbenix.baby360.timeline.db.DBFavoriteTable;
import us.renbenix.baby360.timeline.db.DBPhotoDelTable;
import us.renbenix.baby360.timeline.db.DBVideoTable;
import us.renbenix.baby360.timeline.model.BabyComment;
import us.renbenix.baby360.timeline.model.BabyData;
import us.renbenix.baby360.timeline.model.BabyNavigation;
import us.renbenix.baby360.timeline.model.BabyPhoto;
import us.renbenix.baby360.timeline.model.BabyStory;
import us.renbenix.baby360.timeline.model.BabyTimeLineIterator;
import us.renbenix.baby360.timeline.model.BabyVideo;

/**
 * The timeline against the API stand-in, through the app's own chain: items stored on the device
 * are flushed by the album's upload tasks and come back on the next timeline sync, which the
 * iterator reads from the database. Each test signs up and creates a new album first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Baby360Application.class)
public class TimelineSyncTest {

    /**
     * Application context from Robolectric, used for the cache directory that the missing video
     * file points into.
     */
    private Context mContext;
    /**
     * Replaced by reinstall, so the helpers always query the album held by the current managers.
     */
    private BabyAlbum mAlbum;

    @Before
    public void setUp() throws Exception {
        ApiStandIn.start();
        Device.setUp();
        mContext = RuntimeEnvironment.getApplication();
        // Each test starts as a fresh install; Robolectric keeps the app's statics between tests.
        mAlbum = signUpWithAlbum("13800138001", "Mia");
    }

    /** Drops the local database and the managers, as a reinstall (or another phone) would. */
    private void reinstall() throws Exception {
        freshInstall();
        // Fetched again after freshInstall because the previous album object belongs to the
        // managers that were just dropped.
        mAlbum = Baby360.getMyAlbum();
    }

    @After
    public void tearDown() {
        ApiStandIn.stop();
    }

    private void waitForUploads() throws Exception {
        // The condition holds once the album buffer has nothing left to upload for this baby;
        // stored photos and stories both count as pending there.
        waitFor("uploads pending", () -> Baby360.getAlbumBuffer().queryBabyDataToUpload(mAlbum.getBabyId()).isEmpty());
    }

    /** The first page of the timeline after a pull-to-refresh (reset) and moveFirst. */
    private List<BabyData> timeline() throws Exception {
        BabyTimeLineIterator iterator = mAlbum.createBabyTimeLineIterator();
        // reset runs before moveFirst, as a pull-to-refresh does, so the page is built from the
        // sync rather than from whatever the iterator held.
        await(iterator.reset());
        await(iterator.moveFirst());
        // The tests store at most two items, so everything fits on the first page, and moveNext
        // must report that there is no further page.
        assertFalse("one page only", await(iterator.moveNext()));
        // Copied so later calls on the iterator cannot change the list the test asserts on.
        return new ArrayList<BabyData>(iterator.getTimeLine().getBabyDataList());
    }

    /**
     * Keeps timeline order; if nothing matches it returns an empty list, and the callers' get(0)
     * then throws and fails the test.
     */
    private static <T> List<T> only(List<BabyData> list, Class<T> type) {
        List<T> out = new ArrayList<T>();
        for (BabyData data : list) {
            if (type.isInstance(data)) {
                out.add(type.cast(data));
            }
        }
        return out;
    }

    @Test
    public void photoAndStoryComeBackInTheTimeline() throws Exception {
        photo(mAlbum, 1500000000000L, Color.RED);
        BabyStory story = new BabyStory("[{\"type\":\"text\",\"content\":\"first steps\"}]");
        story.babyId = mAlbum.getBabyId();
        story.userId = Baby360.getAppUserId();
        story.roleName = mAlbum.getMyRoleName();
        story.day = 1500000100000L;
        mAlbum.addStory(story);
        waitForUploads();

        reinstall();
        List<BabyData> timeline = timeline();
        // One photo plus one story, both rebuilt from the server after the reinstall.
        assertEquals(2, timeline.size());
        BabyPhoto photo = only(timeline, BabyPhoto.class).get(0);
        assertNotNull(photo.getPicId());
        assertEquals(1500000000000L, photo.getTimeStamp());
        assertTrue(photo.getUri().startsWith("http://photos.example/"));
        // Masking with 0xF0F0F0 keeps only the high four bits of each channel. A pure red average
        // of 0xFF0000 therefore becomes 0xF00000, and small rounding in the low bits is ignored.
        assertEquals("the stand-in saw a red picture", 0xF00000, photo.getImageAve() & 0xF0F0F0);
        BabyStory stored = only(timeline, BabyStory.class).get(0);
        assertNotNull(stored.storyId);
        assertEquals("first steps", stored.getTextContent());
    }

    private boolean commentsSent() throws Exception {
        // A comment row without a server id is still pending, so an empty result means every
        // stored comment has been sent.
        return new DBCommentTable(SandBoxSql.getInstance()).queryByEmptyId().isEmpty();
    }

    @Test
    public void likeAndCommentComeBackOnTheNextSync() throws Exception {
        photo(mAlbum, 1500000000000L, Color.RED);
        mAlbum.flush();
        waitForUploads();
        BabyPhoto photo = only(timeline(), BabyPhoto.class).get(0);

        // Another member liked it on this phone too; that like waits for its own user's sync.
        DBFavoriteRecord other = new DBFavoriteRecord();
        // The record targets the same photo by id and type but belongs to a different user id, so
        // it should stay out of this user's upload.
        other.dataId = photo.getId();
        other.dataType = photo.getType();
        other.userId = "another member";
        new DBFavoriteTable(SandBoxSql.getInstance()).insert(other);
        // One at a time: a flush while a task still runs doesn't start it again.
        photo.iLikeIt();
        // The condition checks only the signed-in user's unuploaded likes, plus any comment still
        // waiting, before the next write starts.
        waitFor("like pending", () -> new DBFavoriteTable(SandBoxSql.getInstance())
                .queryByUploaded(Baby360.getAppUserId(), 0).isEmpty() && commentsSent());
        // The foreign like is still unuploaded after the sync, showing that only the signed-in
        // user's records were sent.
        assertEquals(1, new DBFavoriteTable(SandBoxSql.getInstance()).queryByUploaded("another member", 0).size());
        photo.addComment("so cute");
        waitFor("comment pending", this::commentsSent);

        reinstall();
        photo = only(timeline(), BabyPhoto.class).get(0);
        // After the reinstall, the like flag can only have been restored from the server's data.
        assertTrue(photo.iLikeItOrNot());
        List<String> texts = new ArrayList<String>();
        for (BabyComment comment : photo.getComments()) {
            assertNotNull(comment.commentId);
            texts.add(comment.content);
        }
        // Two entries carrying server ids come back although the test added only one comment
        // itself; only "so cute" is checked by its text.
        assertEquals(2, texts.size());
        assertTrue("the heart the like posts, then the comment", texts.contains("so cute"));
    }

    @Test
    public void deletedPhotoLeavesTheTimeline() throws Exception {
        photo(mAlbum, 1500000000000L, Color.RED);
        photo(mAlbum, 1500000100000L, Color.RED);
        mAlbum.flush();
        waitForUploads();
        BabyPhoto photo = only(timeline(), BabyPhoto.class).get(0);

        mAlbum.deletePhoto(photo);
        // The delete is queued in the photo-delete table; an empty first range of 50 rows means it
        // has been sent.
        waitFor("delete pending", () -> new DBPhotoDelTable(SandBoxSql.getInstance()).queryByRange(0, 50).isEmpty());

        // No reinstall here: the reset page reflects the synced state with the deleted photo gone.
        List<BabyPhoto> photos = only(timeline(), BabyPhoto.class);
        assertEquals(1, photos.size());
        // Compared by picId, the server's id, so the test proves the surviving photo is the other
        // one.
        assertFalse(photo.getPicId().equals(photos.get(0).getPicId()));
    }

    @Test
    public void commentOnAVideoWhoseFileIsGoneDoesNotHoldBackOtherComments() throws Exception {
        photo(mAlbum, 1500000000000L, Color.RED);
        mAlbum.flush();
        waitForUploads();
        BabyVideo video = new BabyVideo();
        video.babyId = mAlbum.getBabyId();
        video.userId = Baby360.getAppUserId();
        video.roleName = mAlbum.getMyRoleName();
        video.exifTime = 1500000100000L;
        // The file is never written, so the row points at a video that does not exist.
        video.savePath = new File(mContext.getCacheDir(), "gone.mp4").getPath();
        // The row id returned by insert becomes the video's local id, narrowed to int, so the
        // comment below can reference the row.
        video.id = (int) new DBVideoTable(SandBoxSql.getInstance()).insert(video);

        // Not uploaded yet, so the comment waits; the upload task drops the video's row, at once
        // or on the next flush.
        video.addComment("lovely");
        waitForUploads();
        // Read after the video comment is queued, so the photo comment below enters the same
        // pending table behind it.
        final BabyPhoto photo = only(timeline(), BabyPhoto.class).get(0);
        photo.addComment("so cute");
        // Passes once the photo's comment carries a server id, even though the video comment can
        // never be sent.
        waitFor("photo comment sent", () -> {
            for (BabyComment comment : photo.getComments()) {
                if ("so cute".equals(comment.content) && comment.commentId != null) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void moveFirstShowsOnlyWhatIsStillThere() throws Exception {
        photo(mAlbum, 1500000000000L, Color.RED);
        photo(mAlbum, 1500000100000L, Color.RED);
        // The album's iterator, which the timeline screen loads again on a refresh.
        BabyTimeLineIterator iterator = mAlbum.getBabyTimeLineIterator();
        // No flush and no reset, so the page holds the two photos stored locally.
        await(iterator.moveFirst());

        // The cast holds because only photos were stored; the first item on the page is deleted.
        mAlbum.deletePhoto((BabyPhoto) iterator.getTimeLine().getBabyDataList().get(0));
        await(iterator.moveFirst());
        // Two photos minus the deleted one; calling moveFirst again must not keep showing it.
        assertEquals(1, iterator.getTimeLine().getBabyDataList().size());
    }

    @Test
    public void firstPageFromTheDatabaseAlsoSyncsTheDirectories() throws Exception {
        photo(mAlbum, 1500000000000L, Color.RED);
        mAlbum.flush();
        waitForUploads();

        // A new iterator's moveFirst without reset. The poll then needs the album's navigation to
        // carry a non-empty directory list.
        await(mAlbum.createBabyTimeLineIterator().moveFirst());
        waitFor("directories synced", () -> {
            BabyNavigation navigation = mAlbum.getNavigation();
            return navigation != null && navigation.directory != null && !navigation.directory.isEmpty();
        });
    }
}
