/*
 * Runs against the app's real content provider and album data manager inside Robolectric. Rows go
 * in through the ContentResolver, and the cloud set is read back through tags, counts and items. A
 * worker thread then reads items the way the pages do. Because the album database is shared by the
 * tests in this class, the group test empties it itself. The last test counts live threads by name
 * before and after creating and destroying the download service.
 */
package com.renbenix.album.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static us.renbenix.baby360.AppTests.waitFor;

import android.content.ContentResolver;
import android.content.ContentValues;

import com.renbenix.album.data.image.download.ImageDownloadService;
import com.renbenix.album.provider.PGAlbum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;

import us.renbenix.baby360.Baby360Application;

/**
 * The cloud album as the pages read it: rows written to photo_det through the real
 * ContentResolver come back from the album data manager's "/cloud/all" set newest first, under
 * paths named by photo id that carry the photo key; one day gives one sort tag; the same name
 * finds the same set; deleting by path removes the row. The service that saves cloud photos ends
 * its thread with it.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumCloudAlbumTest {

    /**
     * Builds one photo_det row where only the key, id, timestamp, date and week vary; the crc32 is
     * "crc-" plus the id, so a group row can name a photo by its crc.
     */
    private static ContentValues photo(String key, String id, long timestamp, long date, String week) {
        ContentValues v = new ContentValues();
        v.put("photo_key", key);
        v.put("photo_id", id);
        v.put("width", 640);
        v.put("height", 480);
        v.put("hasAudio", 0);
        v.put("avgColor", 0x336699);
        v.put("photo_crc32", "crc-" + id);
        v.put("timestamp", timestamp);
        v.put("date", date);
        v.put("week", week);
        return v;
    }

    @Test
    public void readsTagsItemsAndDeletesThroughTheProvider() throws InterruptedException {
        Baby360Application app = (Baby360Application) RuntimeEnvironment.getApplication();
        ContentResolver cr = app.getContentResolver();
        // Dates are yyyyMMdd-shaped numbers in the current year: year * 10000 + 305 puts month 03,
        // day 05 after the year.
        long year = Calendar.getInstance().get(Calendar.YEAR);
        // Photos 2 and 3 share the later day and photo 1 is on the earlier day; timestamps 3000,
        // 2000 and 1000 order them 2, 3, 1 newest first.
        cr.bulkInsert(PGAlbum.PGPhotoInfo.CONTENT_URI, new ContentValues[]{
                photo("k1", "1", 1000L, year * 10000 + 301, "5"),
                photo("k2", "2", 3000L, year * 10000 + 305, "2"),
                photo("k3", "3", 2000L, year * 10000 + 305, "2"),
        });

        AlbumDataManager manager = app.getAlbumDataManager();
        final MediaSet set = manager.getMediaSet(new MediaPath("/cloud/all", "0"));
        // The same path gives back the same instance, so the manager keeps sets by path.
        assertSame(set, manager.getMediaSet(new MediaPath("/cloud/all", "0")));

        // Reload reads the rows; the tag, count and item calls below depend on it.
        set.reload();
        ArrayList<MediaSet.SortTag> tags = new ArrayList<MediaSet.SortTag>();
        // Returns the item count, 3, and adds one tag per day: the newest day starts at index 0
        // with two items, and the older day starts at index 2.
        assertEquals(3, set.analysisSortTags(tags));
        assertEquals(2, tags.size());
        assertEquals(0, tags.get(0).index);
        assertEquals(2, tags.get(1).index);
        // A tag's beginTime is its day's date number as a string.
        assertEquals(String.valueOf(year * 10000 + 305), tags.get(0).beginTime);

        assertEquals(3, set.getMediaItemCount());
        // Items are read off the render (main) thread, as the page loaders do.
        final ArrayList<MediaItem> items = new ArrayList<MediaItem>();
        Thread reader = new Thread() {
            @Override
            public void run() {
                items.addAll(set.getMediaItem(0, 3));
            }
        };
        reader.start();
        reader.join();
        assertEquals(3, items.size());
        assertEquals("2", items.get(0).getPath().getIdentity());
        assertEquals("k2", items.get(0).getPath().getOptionIdentity());
        assertEquals("3", items.get(1).getPath().getIdentity());
        assertEquals("1", items.get(2).getPath().getIdentity());
        // The item's path finds the very same object, so item lookups by path share instances with
        // the set.
        assertSame(items.get(0), new MediaPath("/cloud/image/item", "2").getObject());

        // Deletes photo 3; the uncached count rereads the data and sees 2 rows.
        set.delete(new MediaPath[]{items.get(1).getPath()});
        assertEquals(2, set.getMediaItemCountWithoutCache());
    }

    @Test
    public void aGroupNamesItsDayAndTheOlderDayKeepsItsTag() {
        Baby360Application app = (Baby360Application) RuntimeEnvironment.getApplication();
        ContentResolver cr = app.getContentResolver();
        long year = Calendar.getInstance().get(Calendar.YEAR);
        // The album database outlives a test, so this one starts and ends with it empty.
        cr.delete(PGAlbum.PGPhotoInfo.CONTENT_URI, null, null);
        cr.bulkInsert(PGAlbum.PGPhotoInfo.CONTENT_URI, new ContentValues[]{
                photo("k1", "1", 1000L, year * 10000 + 301, "5"),
                photo("k2", "2", 3000L, year * 10000 + 305, "2"),
        });
        ContentValues trip = new ContentValues();
        trip.put("group_id", "g1");
        trip.put("group_name", "Trip");
        trip.put("begin_date", year * 10000 + 305);
        trip.put("end_date", year * 10000 + 305);
        // The group holds only the photo whose crc is "crc-2", which is photo 2, on the later day.
        trip.put("group_photo_crc32s", "crc-2");
        cr.bulkInsert(PGAlbum.PGPhotoGroup.CONTENT_URI, new ContentValues[]{trip});

        try {
            MediaSet set = app.getAlbumDataManager().getMediaSet(new MediaPath("/cloud/all", "0"));
            set.reload();
            ArrayList<MediaSet.SortTag> tags = new ArrayList<MediaSet.SortTag>();
            // Two photos and two tags: the later day's tag carries the group name "Trip", and the
            // older day keeps its own date tag starting at index 1.
            assertEquals(2, set.analysisSortTags(tags));
            assertEquals(2, tags.size());
            assertEquals("Trip", tags.get(0).tagName);
            assertEquals(String.valueOf(year * 10000 + 301), tags.get(1).beginTime);
            assertEquals(1, tags.get(1).index);
        } finally {
            // Group rows are removed before photos, and this runs even when an assertion fails.
            cr.delete(PGAlbum.PGPhotoGroup.CONTENT_URI, null, null);
            cr.delete(PGAlbum.PGPhotoInfo.CONTENT_URI, null, null);
        }
    }

    /**
     * Counts every live thread with that name anywhere in the process.
     */
    private static int serviceThreads() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("ServiceStartArguments".equals(thread.getName())) count++;
        }
        return count;
    }

    @Test
    public void theDownloadServiceEndsItsThreadWhenItIsDestroyed() throws Exception {
        // Baseline first, so threads that already exist, from the app or from other tests, are not
        // counted as leaks.
        final int before = serviceThreads();
        for (int i = 0; i < 3; i++) {
            // Three create and destroy cycles; any thread a cycle left running would raise the
            // count.
            Robolectric.buildService(ImageDownloadService.class).create().destroy();
        }
        // Threads end some time after destroy, so the test waits for the count to return to the
        // baseline instead of checking it once; the string is the failure message.
        waitFor("the service's threads outlive it", () -> serviceThreads() <= before);
    }
}
