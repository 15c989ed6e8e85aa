/*
 * Checks the message centre after the father likes and comments on the mother's uploaded photo.
 * The first test opens the centre from the timeline's new-messages row, matches its three rows by
 * title and content, and opens a comment's photo, watching its unread dot disappear. The second
 * opens the centre filtered to a second album, where it is empty, then delivers a new intent that
 * asks only for a pull refresh and expects all three rows.
 */
package us.renbenix.baby360.comment.dynamic;

import static org.junit.Assert.assertEquals;
import static us.renbenix.baby360.AppTests.await;
import static us.renbenix.baby360.AppTests.signUpWithAlbum;
import static us.renbenix.baby360.AppTests.waitFor;
import static us.renbenix.baby360.Screens.column;
import static us.renbenix.baby360.Screens.dadLikesAndComments;
import static us.renbenix.baby360.Screens.next;
import static us.renbenix.baby360.Screens.photo;
import static us.renbenix.baby360.Screens.settle;
import static us.renbenix.baby360.Screens.tap;
import static us.renbenix.baby360.Screens.text;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import Ptr.PtrListView;
import stubs.api.ApiStandIn;
import stubs.device.Device;
import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.R;
import us.renbenix.baby360.album.model.BabyAlbum;
import us.renbenix.baby360.album.model.BabyInfo;
import us.renbenix.baby360.comment.CommentPicActivity;
import us.renbenix.baby360.timeline.TimeLineActivity;

/** The message centre, opened from the timeline's new-messages row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class MessageCentreTest {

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
    public void showsDadsCommentAndLikeOnMumsPhoto() throws Exception {
        BabyAlbum album = signUpWithAlbum("13800138401", "Mia");
        photo(album, 1500000000000L, Color.RED);
        album.flush();
        waitFor("photo uploaded", () -> Baby360.getAlbumBuffer().queryBabyDataToUpload(album.getBabyId()).isEmpty());
        // This makes three messages, counted by the timeline's badge as "3 new messages": the
        // father's comment, the heart comment his like adds, and the like itself.
        dadLikesAndComments("13800138402", "so cute");

        TimeLineActivity timeline = Robolectric.buildActivity(TimeLineActivity.class).setup().get();
        settle(3000);
        TextView news = timeline.findViewById(R.id.timeline_dynamic_txt);
        assertEquals("3 new messages", news.getText().toString());
        tap(timeline.findViewById(R.id.timeline_dynamic_layout));
        CommentDynamicActivity centre = next(timeline, CommentDynamicActivity.class);
        // The centre's list sits inside a PtrListView, and its rows are read from the inner
        // ListView that getListView returns.
        ListView list = ((PtrListView) centre.findViewById(R.id.lv_dynamic_comment)).getListView();
        // Made in the same second: in no set order.
        List<String> titles = column(list, R.id.tv_list_item_dynamic_title);
        List<String> contents = column(list, R.id.tv_list_item_dynamic_content);
        // Each row's title and content are joined as "title: content" and sorted, since the order
        // on screen is not fixed.
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < titles.size(); i++) {
            rows.add(titles.get(i) + ": " + contents.get(i));
        }
        Collections.sort(rows);
        String heart = "\u2764" + centre.getString(R.string.comment_i_like_the_photo);
        // Sorting puts "comment: so cute" before "comment: ❤…" because 's' comes before the heart
        // in char order, and "like: " comes last. The like row's content is empty.
        assertEquals(Arrays.asList("comment: so cute", "comment: " + heart, "like: "), rows);
        View row = text(list, "so cute");
        // Climbs from the matching text to the list's direct child, the row that holds the unread
        // dot and that the click is given.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        View dot = row.findViewById(R.id.img_list_item_dynamic_red_unread);
        assertEquals("new", View.VISIBLE, dot.getVisibility());

        // Like the detail tests, the row click follows a pause on the wall clock, which
        // Robolectric's paused system clock does not see.
        Thread.sleep(650);
        list.performItemClick(row, list.getPositionForView(row), 0);
        settle(300);
        // Opening the row marks it read by hiding its dot, and starts the photo's detail screen
        // with both of the father's comments.
        assertEquals("read", View.INVISIBLE, dot.getVisibility());
        CommentPicActivity photo = next(centre, CommentPicActivity.class);
        assertEquals(Arrays.asList(heart, "so cute"),
                column((ListView) photo.findViewById(R.id.comment_fragment_listview), R.id.comment_list_item_content));
    }

    @Test
    public void noticeOpenedOverOneAlbumsMessagesShowsEveryAlbums() throws Exception {
        BabyAlbum album = signUpWithAlbum("13800138403", "Mia");
        photo(album, 1500000000000L, Color.RED);
        album.flush();
        waitFor("photo uploaded", () -> Baby360.getAlbumBuffer().queryBabyDataToUpload(album.getBabyId()).isEmpty());
        dadLikesAndComments("13800138404", "so cute");
        Context context = RuntimeEnvironment.getApplication();
        // A second album, Leo's, which none of the father's actions touched.
        BabyInfo leo = await(Baby360.getAlbumManager().createMyAlbum("Leo", BabyInfo.MALE, "1400000000",
                context.getString(R.string.role_mother), null));

        // Leo's timeline row opens the centre for his album; then a new comment's notice is tapped.
        ActivityController<CommentDynamicActivity> centre = Robolectric.buildActivity(CommentDynamicActivity.class,
                new Intent(context, CommentDynamicActivity.class).putExtra(CommentDynamicActivity.FILTER_BABYID, leo.babyId)).setup();
        settle(1500);
        ListView list = ((PtrListView) centre.get().findViewById(R.id.lv_dynamic_comment)).getListView();
        // With the filter set to Leo's baby id, the centre shows none of the three messages.
        assertEquals(0, column(list, R.id.tv_list_item_dynamic_title).size());
        // newIntent reaches the running centre. This intent carries only the refresh flag and no
        // filter, and the rows that follow come from both albums.
        centre.newIntent(new Intent(context, CommentDynamicActivity.class).putExtra(CommentDynamicActivity.AUTO_PULL_REFRESH, true));
        settle(3000);
        assertEquals(3, column(list, R.id.tv_list_item_dynamic_title).size());
    }
}
