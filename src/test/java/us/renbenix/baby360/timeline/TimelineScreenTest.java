/*
 * Exercises the timeline and the screens it opens through Robolectric. Every test first signs up
 * with an album named Mia, then seeds photos or stories through that album. open builds the
 * activity and waits for loading to settle. list, days and row read only the rows that are laid
 * out, which the tall screen qualifier serves. uploaded flushes the album and waits until nothing
 * is left to upload, and several tests then reopen after freshInstall to show that a change
 * outlives it.
 */
package us.renbenix.baby360.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static us.renbenix.baby360.AppTests.await;
import static us.renbenix.baby360.AppTests.freshInstall;
import static us.renbenix.baby360.AppTests.signUpWithAlbum;
import static us.renbenix.baby360.AppTests.waitFor;
import static us.renbenix.baby360.Screens.DAY;
import static us.renbenix.baby360.Screens.back;
import static us.renbenix.baby360.Screens.column;
import static us.renbenix.baby360.Screens.drag;
import static us.renbenix.baby360.Screens.next;
import static us.renbenix.baby360.Screens.photo;
import static us.renbenix.baby360.Screens.pick;
import static us.renbenix.baby360.Screens.settle;
import static us.renbenix.baby360.Screens.tap;
import static us.renbenix.baby360.Screens.text;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import Ptr.PtrListView;
import stubs.api.ApiStandIn;
import stubs.device.Device;
import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.R;
import us.renbenix.baby360.album.api.ApiAddStory;
import us.renbenix.baby360.album.model.BabyAlbum;
import us.renbenix.baby360.album.model.BabyInfo;
import us.renbenix.baby360.comment.CommentPicActivity;
import us.renbenix.baby360.timeline.model.BabyTimeFormater;
import us.renbenix.baby360.timeline.view.RulerView;

/**
 * The timeline, the launcher of a signed-in user with an album, and the screens it opens. The
 * phone is a tall one, so that a day's rows are on screen together.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class TimelineScreenTest {

    /** Mia's birthday (the album signUpWithAlbum makes). */
    private static final long BIRTH = 1400000000000L;

    @Before
    public void setUp() {
        ApiStandIn.start();
        Device.setUp();
    }

    @After
    public void tearDown() {
        ApiStandIn.stop();
    }

    private static TimeLineActivity open() throws InterruptedException {
        TimeLineActivity screen = Robolectric.buildActivity(TimeLineActivity.class).setup().get();
        // settle(3000) gives the first load time to reach the list before callers read it.
        settle(3000);
        return screen;
    }

    private static ListView list(TimeLineActivity screen) {
        return ((PtrListView) screen.findViewById(R.id.main_listview)).getListView();
    }

    private static List<String> days(TimeLineActivity screen) {
        return column(list(screen), R.id.timeline_day_title_date);
    }

    private static String date(long time) {
        // Uses the day title's yyyy/M/d form, with no zero padding on month or day, in the default
        // time zone.
        return new SimpleDateFormat("yyyy/M/d").format(new Date(time));
    }

    private static void uploaded(BabyAlbum album) throws Exception {
        album.flush();
        // The wait ends only once the buffer reports nothing left to upload for this album.
        waitFor("uploads pending", () -> Baby360.getAlbumBuffer().queryBabyDataToUpload(album.getBabyId()).isEmpty());
    }

    /** The row on screen that holds the view with that text. */
    private static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only laid-out children are searched, so the text must be on screen, not just in the
            // adapter.
            if (text(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text + " is not on screen");
    }

    @Test
    public void timelineByDayPullToRefreshLoadMoreAndNoMore() throws Exception {
        BabyAlbum album = signUpWithAlbum("13800138201", "Mia");
        long first = 1500000000000L;
        List<String> expected = new ArrayList<String>();
        for (int i = 0; i < 55; i++) {
            // i / 5 is integer division: photos 0 to 4 land on day 0, 5 to 9 on day 1, and so on
            // up to 50 to 54 on day 10. Adding i seconds keeps each time distinct. That gives 11
            // days of 5 photos.
            photo(album, first + (i / 5) * DAY + i * 1000L, Color.RED);
        }
        // Newest first, as the timeline lists them: day 10 down to day 0.
        for (int day = 10; day >= 0; day--) {
            expected.add(date(first + day * DAY));
        }
        uploaded(album);
        freshInstall();

        TimeLineActivity screen = open();
        PtrListView ptr = screen.findViewById(R.id.main_listview);
        // The first page therefore spans days 10 down to 1, expected entries 0 to 9. Day 0's five
        // photos are left for the next page.
        assertEquals("one page: 50 photos, 5 a day", expected.subList(0, 10), days(screen));

        // Written on her other phone meanwhile; the pull brings it in.
        assertEquals(200, new ApiAddStory(screen, album.getBabyId(), "[{\"type\":\"text\",\"content\":\"from the tablet\"}]",
                String.valueOf(System.currentTimeMillis() / 1000), album.getMyRoleName()).executeSync().result.status);
        // Dragging from y 50 to 600 pulls the list down to refresh it.
        drag(ptr, 50, 600);
        settle(3000);
        // The story's day shows first, under the relative "today" title.
        assertEquals(screen.getString(R.string.relative_time_today), days(screen).get(0));
        assertEquals(Arrays.asList("from the tablet"), column(list(screen), R.id.timeline_story_text));

        // Scrolled to the end: the next page, then the footer that says there is no more.
        ListView list = list(screen);
        // Up to 40 upward drags, stopping once the last item is visible, give the next page room
        // to load.
        for (int i = 0; i < 40 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            drag(ptr, 400, 10);
            settle(500);
        }
        assertEquals(expected.get(10), days(screen).get(11));
        // Twelve titles: today plus the 11 photo days, with day 0 at index 11.
        assertEquals(12, days(screen).size());
        // The footer is looked for at the second-to-last adapter position. Building that view
        // through the adapter does not depend on it being laid out.
        View last = list.getAdapter().getView(list.getAdapter().getCount() - 2, null, list);
        assertNotNull("no-more footer", last.findViewById(R.id.timeline_loadmore_cover));
    }

    @Test
    public void sideMenuSwitchesBaby() throws Exception {
        BabyAlbum mia = signUpWithAlbum("13800138202", "Mia");
        photo(mia, BIRTH + 21 * DAY, Color.RED);
        // Leo's album is made with the father's role and a birthday in seconds. The header check
        // below expects it to be the album the timeline opens on.
        await(Baby360.getAlbumManager().createMyAlbum("Leo", BabyInfo.MALE, "1500000000",
                RuntimeEnvironment.getApplication().getString(R.string.role_father), null));
        // Uploaded once Leo is made, so the baby list synced after the upload holds him.
        uploaded(mia);
        await(Baby360.getAlbumManager().syncBabyList());

        TimeLineActivity screen = open();
        assertEquals("Leo", ((TextView) screen.findViewById(R.id.timeline_header_babyname)).getText().toString());
        tap(screen.findViewById(R.id.timeline_top_menu));
        GridView babies = screen.findViewById(R.id.slide_menu_baby_grid);
        View cell = text(babies, "Mia");
        // Climbs from the text to the grid's direct child, since performItemClick and
        // getPositionForView both work on the cell itself.
        while (cell.getParent() != babies) {
            cell = (View) cell.getParent();
        }
        // Mia's cell must show the count text for her one photo.
        assertNotNull(text(cell, "1张照片"));
        Thread.sleep(650);
        babies.performItemClick(cell, babies.getPositionForView(cell), 0);
        settle(3000);

        assertEquals("Mia", ((TextView) screen.findViewById(R.id.timeline_header_babyname)).getText().toString());
        // After the switch, Mia's single photo day is the whole list.
        assertEquals(Arrays.asList(date(BIRTH + 21 * DAY)), days(screen));
        assertEquals(mia.getBabyId(), Baby360.getMyAlbum().getBabyId());
    }

    @Test
    public void directoryOpensItsChildTimeline() throws Exception {
        BabyAlbum mia = signUpWithAlbum("13800138203", "Mia");
        photo(mia, BIRTH + 21 * DAY, Color.RED);
        photo(mia, BIRTH + 40 * DAY, Color.BLUE);
        uploaded(mia);

        TimeLineActivity screen = open();
        drag(screen.findViewById(R.id.main_listview), 50, 600);
        settle(2000);
        // The tab's label sits inside its tappable parent, so the parent is tapped.
        tap((View) text(list(screen), screen.getString(R.string.timeline_tab_albums)).getParent());
        // The photos taken 21 and 40 days after BIRTH are expected under two entries, Month 1 and
        // Month 2.
        assertNotNull(text(list(screen), "Month 2"));
        View month1 = (View) text(list(screen), "Month 1").getParent();
        tap(month1.findViewById(R.id.timeline_directory_img));

        ChildTimelineActivity child = next(screen, ChildTimelineActivity.class);
        // Month 1's child timeline holds only the photo from 21 days after BIRTH.
        assertEquals(Arrays.asList(date(BIRTH + 21 * DAY)),
                column(((PtrListView) child.findViewById(R.id.main_listview)).getListView(), R.id.timeline_day_title_date));
    }

    @Test
    public void heightAndWeightFromADayTitleStartAtTheWhoMedian() throws Exception {
        BabyAlbum mia = signUpWithAlbum("13800138204", "Mia");
        long day = BIRTH + 21 * DAY;
        photo(mia, day, Color.RED);
        uploaded(mia);

        TimeLineActivity screen = open();
        View title = row(list(screen), date(day));
        tap(title.findViewById(R.id.timeline_day_title_more));
        pick(screen.getString(R.string.timeline_daytitle_editinfo));
        SetBabyInfoActivity info = next(screen, SetBabyInfoActivity.class);

        // A girl of three weeks: the WHO medians.
        assertEquals(52.5f, ((RulerView) info.findViewById(R.id.setbabyinfo_ruler_height)).getRealValue(), 0.05f);
        assertEquals(3.8f, ((RulerView) info.findViewById(R.id.setbabyinfo_ruler_weight)).getRealValue(), 0.05f);
        View rulers = info.findViewById(R.id.setbabyinfo_main);
        // A 40 px drag, from y 600 to 560, moves the height ruler. Only the form "Height 5x.xcm"
        // is required, not an exact value.
        drag(rulers, 600, 560);
        settle(500);
        String height = ((TextView) info.findViewById(R.id.setbabyinfo_height)).getText().toString();
        assertTrue(height, height.matches("Height 5\\d\\.\\dcm"));
        // The title's right button saves, and back returns to the timeline.
        tap(info.findViewById(R.id.title_right_img_btn));
        back(screen, info);

        String shown = ((TextView) row(list(screen), date(day)).findViewById(R.id.timeline_day_title_info)).getText().toString();
        // The day title's info line must begin with the height chosen on the info screen.
        assertTrue(shown, shown.startsWith(height));
        freshInstall();
        screen = open();
        // The same text after freshInstall and a reopen shows that the value outlives
        // freshInstall.
        assertEquals(shown, ((TextView) row(list(screen), date(day)).findViewById(R.id.timeline_day_title_info)).getText().toString());
    }

    @Test
    public void onHerFirstBirthdaySheIsOneYearOld() throws Exception {
        BabyAlbum mia = signUpWithAlbum("13800138207", "Mia");
        // A year on, a minute earlier in the day than her birth.
        long day = BIRTH + 365 * DAY - 60000;
        photo(mia, day, Color.RED);
        uploaded(mia);

        TimeLineActivity screen = open();
        // The age column must already read 1 year on that day, though not quite 365 full days have
        // passed.
        assertEquals(Arrays.asList("1 years"), column(list(screen), R.id.timeline_day_title_age));
        // The short form, as the header and the side menu show it.
        assertEquals("1 years", BabyTimeFormater.getBabyAgeStr_short(screen, day, mia.getBabyInfo()));
    }

    @Test
    public void pastThirteenWeeksTheRulersStartAtTheMonthlyMedianOfItsGender() throws Exception {
        signUpWithAlbum("13800138206", "Mia");
        // As a day title of a boy of six months and a few days opens it, nothing recorded yet.
        SetBabyInfoActivity info = boyOfSixMonthsInfo();
        // 190 days is past 13 weeks, so the rulers start at the monthly medians for a boy: 67.6 cm
        // and 7.9 kg, each within 0.05.
        assertEquals(67.6f, ((RulerView) info.findViewById(R.id.setbabyinfo_ruler_height)).getRealValue(), 0.05f);
        assertEquals(7.9f, ((RulerView) info.findViewById(R.id.setbabyinfo_ruler_weight)).getRealValue(), 0.05f);
        // The label stays dashed until a value is chosen, even though the rulers show the medians.
        assertEquals("Height --.-cm", ((TextView) info.findViewById(R.id.setbabyinfo_height)).getText().toString());
    }

    @Test
    public void aFlickRunsTheHeightRulerOnPastTheFinger() throws Exception {
        signUpWithAlbum("13800138207", "Mia");
        SetBabyInfoActivity info = boyOfSixMonthsInfo();
        RulerView height = info.findViewById(R.id.setbabyinfo_ruler_height);
        // 300 px up in 0.1 s: the finger carries the ruler 5 cm (6 px a mm), the flick some 20 more.
        drag(info.findViewById(R.id.setbabyinfo_main), 450, 150);
        float lifted = height.getRealValue();
        settle(1000);
        // The ruler must end more than 10 below its value at lift-off. That is half the flick's
        // run of some 20, which leaves a margin.
        assertTrue(height.getRealValue() + " after the flick", height.getRealValue() < lifted - 10);
    }

    @Test
    public void pastingAStoryKeepsTheTextBetweenItsPictures() throws Exception {
        signUpWithAlbum("13800138208", "Mia");
        EditStoryActivity write = Robolectric.buildActivity(EditStoryActivity.class).setup().get();
        ((ClipboardManager) write.getSystemService(Context.CLIPBOARD_SERVICE))
                .setText("first <img /a.jpg img>steps<img /b.jpg img>!");
        EditText text = write.findViewById(R.id.editwish_content);
        // android.R.id.paste takes the same path as choosing Paste from the text menu. The two img
        // tags must be stripped, keeping the text between and after them.
        text.onTextContextMenuItem(android.R.id.paste);
        assertEquals("first steps!", text.getText().toString());
    }

    /** The baby-info screen as a day title of a boy of six months and a few days opens it. */
    private static SetBabyInfoActivity boyOfSixMonthsInfo() throws Exception {
        // Gives the extras a day title would pass: the day's time, 190 days after BIRTH, then the
        // birthday, then gender 1.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SetBabyInfoActivity.class)
                .putExtra("time", BIRTH + 190 * DAY).putExtra("birthday", BIRTH).putExtra("gender", 1);
        SetBabyInfoActivity info = Robolectric.buildActivity(SetBabyInfoActivity.class, open).setup().get();
        // settle(300) lets the rulers lay out before their values are read.
        settle(300);
        return info;
    }

    @Test
    public void storyWrittenThenEditedFromItsDetail() throws Exception {
        BabyAlbum mia = signUpWithAlbum("13800138205", "Mia");
        TimeLineActivity screen = open();
        tap(screen.findViewById(R.id.timeline_gallery_btn));
        pick(screen.getString(R.string.timeline_menu_write_story));
        EditStoryActivity write = next(screen, EditStoryActivity.class);
        ((EditText) write.findViewById(R.id.editwish_content)).setText("first steps");
        Thread.sleep(650);
        write.findViewById(R.id.title_right_img_btn).performClick();
        // back returns to the timeline, and uploaded then waits until the story has been sent.
        back(screen, write);
        uploaded(mia);
        settle(500);

        View card = screen.findViewById(R.id.timeline_story_card);
        assertEquals("first steps", ((TextView) card.findViewById(R.id.timeline_story_text)).getText().toString());
        // The upload mark is GONE once the story has been uploaded.
        assertEquals("uploaded: no mark", View.GONE, card.findViewById(R.id.timeline_story_upload_mark).getVisibility());

        tap(card);
        CommentPicActivity detail = next(screen, CommentPicActivity.class);
        // The detail's right title button opens the editor on the same story, with its text filled
        // in.
        tap(detail.findViewById(R.id.title_right_btn));
        EditStoryActivity edit = next(detail, EditStoryActivity.class);
        EditText text = edit.findViewById(R.id.editwish_content);
        assertEquals("first steps", text.getText().toString());
        text.setText("first steps, then a fall");
        tap(edit.findViewById(R.id.title_right_img_btn));
        back(detail, edit);
        uploaded(mia);

        // The edit replaces the old text, so only one story row remains.
        assertEquals(Arrays.asList("first steps, then a fall"), column(list(screen), R.id.timeline_story_text));
        freshInstall();
        // Opening after freshInstall shows the edited text, so the edit outlived freshInstall.
        assertEquals(Arrays.asList("first steps, then a fall"), column(list(open()), R.id.timeline_story_text));
    }

    @Test
    public void storyTextEndingLikeAFileNameStaysText() throws Exception {
        signUpWithAlbum("13800138207", "Mia");
        TimeLineActivity screen = open();
        tap(screen.findViewById(R.id.timeline_gallery_btn));
        pick(screen.getString(R.string.timeline_menu_write_story));
        EditStoryActivity write = next(screen, EditStoryActivity.class);
        ((EditText) write.findViewById(R.id.editwish_content)).setText("her drawing.png");
        tap(write.findViewById(R.id.title_right_img_btn));
        back(screen, write);

        // Text ending in ".png" must stay a text story and not be treated as a picture.
        assertEquals(Arrays.asList("her drawing.png"), column(list(screen), R.id.timeline_story_text));
    }
}
