/*
 * Exposes the cloud photo table of the album provider as one media set, serving images or videos
 * according to a constructor flag. A cursor over every row, newest timestamp first, is opened
 * lazily by the count and item readers and kept in mAlbumCursor until closeCursor drops it. reload
 * calls closeCursor and takes a new data version whenever the DataNotifier watching the same URI
 * reports a change. Rows become CloudImage or CloudVideo items keyed by photo id, with the photo
 * key kept as option identity. analysisSortTags builds timeline headers from fresh queries,
 * folding per-day tags into named photo groups when the groups' photo lists match.
 */
package com.renbenix.album.data.source;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.util.SparseArray;

import com.renbenix.album.PGAlbumApp;
import com.renbenix.album.common.PGLog;
import com.renbenix.album.data.AlbumDataManager;
import com.renbenix.album.data.DataNotifier;
import com.renbenix.album.data.MediaItem;
import com.renbenix.album.data.MediaPath;
import com.renbenix.album.data.MediaSet;
import com.renbenix.album.data.image.CloudImage;
import com.renbenix.album.data.image.CloudMediaItem;
import com.renbenix.album.data.video.CloudVideo;
import com.renbenix.album.provider.PGAlbum;
import com.renbenix.album.utils.PGAlbumUtils;
import com.renbenix.album.utils.Utils;
import com.renbenix.album.views.layout.ThumbnailLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * Media set over cloud photo rows; every read goes through the resolver and base URI fixed in the
 * constructor.
 */
public class CloudAlbum extends MediaSet {
    private static final String TAG = CloudAlbum.class.getSimpleName();

    /**
     * Single-column projection that asks the provider for the row total, so the uncached count
     * reads no photo rows.
     */
    private static final String[] COUNT_PROJECTION = new String[] {"count(*)"};

    private PGAlbumApp mPGAlbumApp;
    private final ContentResolver mResolver;
    private final DataNotifier mNotifier;

    private final Uri mBaseUri;

    private final String[] mProjection;
    /**
     * Cached full-table cursor shared by getMediaItemCount and both getMediaItem overloads; null
     * means not yet opened or closed by closeCursor, and the next reader reopens it.
     */
    private Cursor mAlbumCursor;
    private final String mOrderClause;

    private final boolean mIsImage;
    /**
     * Prefix for child item paths; together with mIsImage it is the only thing that differs
     * between the image and video albums.
     */
    private final String mItemPath;

    public CloudAlbum(MediaPath path, PGAlbumApp application, boolean isImage) {
        // Each instance starts with a fresh version number; reload replaces it when the notifier
        // reports a change.
        super(path, nextVersionNumber());
        mPGAlbumApp = application;

        mBaseUri = PGAlbum.PGPhotoInfo.CONTENT_URI;
        mResolver = application.getContentResolver();

        // Watches the same provider URI that items are read from, so reload can tell when the
        // cached cursor is stale.
        mNotifier = new DataNotifier(this, PGAlbum.PGPhotoInfo.CONTENT_URI, application);

        // Both kinds share the image projection; the readers below take column 0 as the photo key
        // and column 1 as the photo id.
        mProjection = CloudImage.PROJECTION;
        mIsImage = isImage;
        if (isImage) {
            mItemPath = "/cloud/image/item";
        } else {
            mItemPath = "/cloud/video/item";
        }
        // Newest first; the same order is used by the cached cursor, the id lookup and the per-day
        // query in analysisSortTags.
        mOrderClause = "timestamp DESC";
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public long reload() {
        // Only a change reported by the notifier bumps the version; closing the cursor makes the
        // next read requery, while an unchanged album keeps both.
        if (mNotifier.isDirty()) {
            mDataVersion = nextVersionNumber();
            closeCursor();
        }
        return mDataVersion;
    }

    /**
     * Analysis sort tags of sub-item .
     *
     * @param tags list that receives the tags
     * @return count of media item with in this album.
     */
    @Override
    public int analysisSortTags(ArrayList<SortTag> tags) {
        // Works in two passes: per-day timeline tags with year headers are built into
        // timeLineTags, then named groups from the photo-group table replace the runs of days they
        // cover. Tags reach the caller's list only in the second pass, so when the first query
        // yields no rows the list is left untouched and 0 comes back.
        ArrayList<SortTag> timeLineTags = new ArrayList<SortTag>();
        // The selection closes the provider's WHERE parenthesis and opens a group by, so each row
        // is one date with its week, its photo count and its comma-joined photo checksums.
        Cursor cursor = mResolver.query(mBaseUri, new String[] {"date", "week", "count(date)", "group_concat(photo_crc32)"}, "1=1) group by (date", null, mOrderClause);
        if (cursor == null) {
            PGLog.w(TAG, "query fail: " + mBaseUri);
            return 0;
        }

        int photoCount = 0;
        try {
            // Year of the device clock, as text, compared with the leading digits of each date.
            String currentYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
            String lastYear = "";

            while (cursor.moveToNext()) {
                SortTag tag = new SortTag();
                // The date value serves as the sort key and, as text, as both start and end of a
                // one-day tag.
                tag.beginTimeLong = cursor.getLong(0);
                tag.beginTime = String.valueOf(tag.beginTimeLong);
                tag.endTime = tag.beginTime;
                tag.week = cursor.getString(1);
                // index is the number of photos on newer dates, i.e. the position of this date's
                // first photo: with counts 3, 2 and 4 the three days get indices 0, 3 and 5, and
                // photoCount ends at 9.
                if (timeLineTags.size() > 0) {
                    tag.index = photoCount;
                } else {
                    tag.index = 0;
                }
                photoCount += cursor.getInt(2);

                tag.crc32s = cursor.getString(3);

                // The first four digits of the date are taken as its year; a shorter value is
                // treated as the current year.
                String tagYear = currentYear;
                if (tag.beginTime.length() > 4) {
                    tagYear = tag.beginTime.substring(0, 4);
                }

                // The newest date gets a year header only when it lies outside the current year;
                // later dates get one whenever their year differs from the previous row's. The
                // header is the original tag flagged isYearTag with checksums cleared, followed by
                // an unflagged copy, so a header is always immediately followed by the day tag of
                // its own date.
                if (lastYear.length() == 0) {
                    if (!tagYear.startsWith(currentYear)) {
                        SortTag tagEx = new SortTag(tag);
                        tag.isYearTag = true;
                        tag.crc32s = null;
                        timeLineTags.add(tag);
                        tagEx.isYearTag = false;
                        timeLineTags.add(tagEx);
                    } else {
                        tag.isYearTag = false;
                        timeLineTags.add(tag);
                    }
                } else {
                    if (tag.beginTime.startsWith(lastYear)) {
                        tag.isYearTag = false;
                        timeLineTags.add(tag);
                    } else {
                        SortTag tagEx = new SortTag(tag);
                        tag.isYearTag = true;
                        tag.crc32s = null;
                        timeLineTags.add(tag);
                        tagEx.isYearTag = false;
                        timeLineTags.add(tagEx);
                    }
                }
                lastYear = tagYear;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // No dates means no photos, and tags stays empty.
        if (timeLineTags.size() == 0) {
            return photoCount;
        }

        // Groups come newest end first, so the merge below only compares each group with the range
        // built so far.
        cursor = mResolver.query(PGAlbum.PGPhotoGroup.CONTENT_URI,
                new String[] {"group_name", "begin_date", "end_date", "group_photo_crc32s"},
                null,
                null,
                "end_timestamp DESC");

        try {
            // Without groups the timeline tags are used as they are, checksums included.
            if (cursor == null || cursor.getCount() == 0) {
                tags.addAll(timeLineTags);
                return photoCount;
            }
            ArrayList<StandaloneTagGroup> standaloneTagGroups = new ArrayList<StandaloneTagGroup>();

            long curGroupBeginTime, curGroupEndTime;
            // -1 marks that no range has been started; with non-negative dates the first group
            // fails the overlap test and starts the first range.
            long lastDayBeginTime = -1;
            long lastDayEndTime = -1;

            ArrayList<Long> beginTimeList = new ArrayList<Long>(), endTimeList = new ArrayList<Long>();
            ArrayList<String> nameList = new ArrayList<String>(), crc32sList = new ArrayList<String>();

            while(cursor.moveToNext()) {

                String tagName = cursor.getString(0);
                curGroupBeginTime = cursor.getLong(1);
                curGroupEndTime = cursor.getLong(2);
                String crc32s = cursor.getString(3);

                // Overlap test between this group and the running range [lastDayBeginTime,
                // lastDayEndTime]: a group [3,6] against a range [5,8] overlaps and widens the
                // range to [3,8]. A group whose checksum string is already in the run is skipped
                // as a duplicate.
                if (lastDayBeginTime <= curGroupEndTime && lastDayEndTime >= curGroupBeginTime) {

                    if (!crc32sList.contains(crc32s)) {
                        beginTimeList.add(curGroupBeginTime);
                        endTimeList.add(curGroupEndTime);
                        crc32sList.add(crc32s);
                        nameList.add(tagName);

                        if (lastDayBeginTime > curGroupBeginTime) {
                            lastDayBeginTime = curGroupBeginTime;
                        }
                        if (lastDayEndTime < curGroupEndTime) {
                            lastDayEndTime = curGroupEndTime;
                        }
                    }

                } else {
                    // A non-overlapping group closes the previous run into a StandaloneTagGroup
                    // and starts a new one; addTagData copies the list contents, so clearing the
                    // scratch lists afterwards leaves the stored group intact.
                    if (lastDayBeginTime != -1 && lastDayEndTime != -1) {
                        StandaloneTagGroup standaloneTagGroup = new StandaloneTagGroup();
                        standaloneTagGroup.dayBeginTime = lastDayBeginTime;
                        standaloneTagGroup.dayEndTime = lastDayEndTime;
                        standaloneTagGroup.addTagData(beginTimeList, endTimeList, nameList, crc32sList);
                        standaloneTagGroups.add(standaloneTagGroup);
                        beginTimeList.clear();
                        endTimeList.clear();
                        nameList.clear();
                        crc32sList.clear();
                    }

                    lastDayBeginTime = curGroupBeginTime;
                    lastDayEndTime = curGroupEndTime;

                    beginTimeList.clear();
                    endTimeList.clear();
                    nameList.clear();
                    crc32sList.clear();

                    beginTimeList.add(curGroupBeginTime);
                    endTimeList.add(curGroupEndTime);
                    nameList.add(tagName);
                    crc32sList.add(crc32s);
                }
            }


            // Flush the run still open when the cursor ends.
            if (lastDayBeginTime != -1 && lastDayEndTime != -1) {
                StandaloneTagGroup standaloneTagGroup = new StandaloneTagGroup();
                standaloneTagGroup.dayBeginTime = lastDayBeginTime;
                standaloneTagGroup.dayEndTime = lastDayEndTime;
                standaloneTagGroup.addTagData(beginTimeList, endTimeList, nameList, crc32sList);
                standaloneTagGroups.add(standaloneTagGroup);

                beginTimeList.clear();
                endTimeList.clear();
                nameList.clear();
                crc32sList.clear();
            }

            // gTagIndex walks timeLineTags, newest first, just once across all groups, so each
            // timeline tag is considered for at most one group.
            int gTagIndex = 0;
            int timeLineTagSize = timeLineTags.size();
            // Indices and weeks of the days inside the current group, so a one-day group tag can
            // borrow the week of the day it starts on.
            ArrayList<Integer> indexWeekKeyList = new ArrayList<Integer>();
            SparseArray<String> indexWeekMap = new SparseArray<String>();

            for (StandaloneTagGroup standaloneTagGroup : standaloneTagGroups) {

                SortTag curSortTag = timeLineTags.get(gTagIndex);

                // group starts after the current time line tag, skip it
                if (standaloneTagGroup.dayBeginTime > curSortTag.beginTimeLong) {
                    continue;
                }

                // Tags newer than the group's range are emitted unchanged with checksums cleared;
                // since the group does not start after the current tag, any tag outside the range
                // here lies after dayEndTime. Running out of tags ends all grouping.
                while (curSortTag != null && (curSortTag.beginTimeLong < standaloneTagGroup.dayBeginTime || curSortTag.beginTimeLong > standaloneTagGroup.dayEndTime)) {

                    curSortTag.crc32s = null;
                    tags.add(curSortTag);
                    gTagIndex++;

                    if (gTagIndex < timeLineTagSize) {
                        curSortTag = timeLineTags.get(gTagIndex);
                    } else {
                        curSortTag = null;
                    }
                }

                if (curSortTag == null) {
                    break;
                }

                // A year header inside the range is kept and stepped over; it is always followed
                // by its own day tag, so the next get stays in bounds.
                if (curSortTag.isYearTag) {
                    tags.add(curSortTag);
                    gTagIndex++;
                    curSortTag = timeLineTags.get(gTagIndex);
                }

                // tagStartIndex..tagEndIndex will span the consecutive day tags whose dates fall
                // inside the group's range.
                int tagStartIndex = gTagIndex;

                indexWeekKeyList.clear();
                indexWeekMap.clear();

                indexWeekKeyList.add(curSortTag.index);
                indexWeekMap.put(curSortTag.index, curSortTag.week);

                // Joins the days' checksums in timeline order so they can be compared with the
                // group's joined list.
                StringBuilder crc32Builder = new StringBuilder(curSortTag.crc32s);

                boolean inRange = true;
                // Absorbs following tags while their dates stay inside the group's range; the
                // first tag outside stops the scan.
                while (inRange && gTagIndex + 1 < timeLineTagSize) {
                    SortTag ignoreSortTag = timeLineTags.get(gTagIndex + 1);
                    if (ignoreSortTag.beginTimeLong >= standaloneTagGroup.dayBeginTime
                            && ignoreSortTag.beginTimeLong <= standaloneTagGroup.dayEndTime) {
                        gTagIndex++;
                        crc32Builder.append(",").append(ignoreSortTag.crc32s);
                        indexWeekKeyList.add(ignoreSortTag.index);
                        indexWeekMap.put(ignoreSortTag.index, ignoreSortTag.week);
                    } else {
                        inRange = false;
                    }
                }

                int tagEndIndex = gTagIndex;
                // The week lookup below scans these keys in ascending order and stops at the first
                // key above the tag's index.
                Collections.sort(indexWeekKeyList);
                /********************* handle media items **********************/

                String tagBuildCrc32s = crc32Builder.toString();
                String standaloneTagGroupCrc32s = standaloneTagGroup.getCrc32s();

                // An exact match means the days hold precisely the group's photos in the same
                // order, so each group's photo count follows from its own checksum list.
                if (tagBuildCrc32s.equals(standaloneTagGroupCrc32s)) {

                    // With one group, the first day tag is rewritten to carry the group's name and
                    // range and stands for all the days; the other day tags in the range are not
                    // emitted.
                    if (standaloneTagGroup.size() == 1) { // only have one tag

                        long standaloneBeginTimeLong = standaloneTagGroup.getBeginTimeList().get(0);
                        long standaloneEndTimeLong = standaloneTagGroup.getEndTimeList().get(0);

                        curSortTag.beginTimeLong = standaloneBeginTimeLong;
                        curSortTag.beginTime = String.valueOf(curSortTag.beginTimeLong);
                        curSortTag.endTime = String.valueOf(standaloneEndTimeLong);
                        curSortTag.tagName = standaloneTagGroup.getNameList().get(0);
                        curSortTag.crc32s = null;

                        // a group spanning several days has no single week
                        if (standaloneBeginTimeLong != standaloneEndTimeLong) {
                            curSortTag.week = null;
                        }

                        tags.add(curSortTag);

                    } else {

                        // Several merged groups each get a tag, reusing day-tag slots from
                        // tagStartIndex onwards and creating new tags once those run out.
                        // indexStart advances by each group's photo count, so groups "a,b" and "c"
                        // starting at index 5 get indices 5 and 7.
                        int standaloneTagGroupSize = standaloneTagGroup.size();
                        int indexStart = curSortTag.index;

                        for (int i=0; i<standaloneTagGroupSize; i++) {

                            long standaloneBeginTimeLong = standaloneTagGroup.getBeginTimeList().get(i);
                            long standaloneEndTimeLong = standaloneTagGroup.getEndTimeList().get(i);

                            SortTag tag;
                            if (tagStartIndex + i <= tagEndIndex) {
                                tag = timeLineTags.get(tagStartIndex + i);
                                tag.crc32s = null;
                            } else {
                                tag = new SortTag();
                            }

                            tag.beginTimeLong = standaloneBeginTimeLong;
                            tag.beginTime = String.valueOf(tag.beginTimeLong);
                            tag.endTime = String.valueOf(standaloneEndTimeLong);
                            tag.tagName = standaloneTagGroup.getNameList().get(i);
                            tag.index = indexStart;             // tag start index !!
                            tag.week = null;
                            // Only a one-day group keeps a week, taken from the last day whose
                            // index is at or before the tag's index; if no day qualifies the week
                            // stays null.
                            if (standaloneBeginTimeLong == standaloneEndTimeLong) {
                                // find the last index week info
                                Integer key = -1;
                                for (Integer keyIndex : indexWeekKeyList) {
                                    if (tag.index < keyIndex) {
                                        break;
                                    } else {
                                        key = keyIndex;
                                    }
                                }
                                if (key >= 0) {
                                    tag.week = indexWeekMap.get(key);
                                }
                            }
                            tags.add(tag);

                            // A group's photo count is the number of comma-separated checksums in
                            // its entry.
                            int tagCount = standaloneTagGroup.getCrc32sList().get(i).split(",").length;
                            indexStart += tagCount;
                        }
                    }
                } else {

                    // On a mismatch, group data is used only if every checksum of the days appears
                    // in some group entry; the hits per entry then give each group tag's size.
                    boolean canUseGroupData = true;

                    int standaloneTagGroupSize = standaloneTagGroup.size();
                    int[] standaloneTagGroupCountArray = new int[standaloneTagGroupSize];

                    // A days' list longer than the groups' joined list is rejected without
                    // searching.
                    if (tagBuildCrc32s.length() <= standaloneTagGroupCrc32s.length()) {

                        for (int k=0; k<standaloneTagGroupSize; k++) {
                            standaloneTagGroupCountArray[k] = 0;
                        }

                        String[] crc32Array = tagBuildCrc32s.split(",");
                        int lastFindIndex = 0;
                        for (String crc32Item : crc32Array) {
                            int standaloneTagGroupIndex = 0;
                            int itemIndex = -1;
                            for (int i=0; i<standaloneTagGroupSize; i++) {
                                // The search starts at the entry matched last and wraps round, so
                                // a run of photos from one entry is found on the first try.
                                standaloneTagGroupIndex = (lastFindIndex + i) % standaloneTagGroupSize;
                                // Wrapping both sides in commas matches whole checksums only:
                                // ",b," is found in ",a,b," but not in ",ab,".
                                itemIndex = ("," + standaloneTagGroup.getCrc32sList().get(standaloneTagGroupIndex) + ",").indexOf("," + crc32Item + ",");
                                if (itemIndex >= 0) {
                                    break;
                                }
                            }

                            if (itemIndex < 0) {
                                canUseGroupData = false;
                                break;
                            } else {
                                lastFindIndex = standaloneTagGroupIndex;
                                standaloneTagGroupCountArray[standaloneTagGroupIndex] = standaloneTagGroupCountArray[standaloneTagGroupIndex] + 1;
                            }
                        }

                    } else {
                        canUseGroupData = false;
                    }

                    // ignore, use time line tag
                    if (!canUseGroupData) {
                        // The fallback leaves the days as they were, one tag each.
                        for (int j=tagStartIndex; j<=tagEndIndex; j++) {
                            SortTag timeLineTag = timeLineTags.get(j);
                            timeLineTag.crc32s = null;
                            tags.add(timeLineTag);
                        }

                    } else {
                        // Only entries that matched at least one photo get a tag; findIndex counts
                        // the tags made so day slots are reused consecutively, and indexStart
                        // advances by the matched count, e.g. counts 2, 0 and 1 from index 4 give
                        // two tags at 4 and 6.
                        int findIndex = 0;
                        int indexStart = curSortTag.index;
                        for (int i=0; i<standaloneTagGroupSize; i++) {
                            int count = standaloneTagGroupCountArray[i];
                            if (count > 0) {

                                long standaloneBeginTimeLong = standaloneTagGroup.getBeginTimeList().get(i);
                                long standaloneEndTimeLong = standaloneTagGroup.getEndTimeList().get(i);

                                final SortTag tag;
                                if (tagStartIndex + findIndex <= tagEndIndex) {
                                    tag = timeLineTags.get(tagStartIndex + findIndex);
                                    tag.crc32s = null;
                                } else {
                                    tag = new SortTag();
                                }

                                tag.beginTimeLong = standaloneBeginTimeLong;
                                tag.beginTime = String.valueOf(tag.beginTimeLong);
                                tag.endTime = String.valueOf(standaloneEndTimeLong);
                                tag.tagName = standaloneTagGroup.getNameList().get(i);
                                tag.index = indexStart;
                                tag.week = null;
                                if (standaloneBeginTimeLong == standaloneEndTimeLong) {
                                    // find the last index week info
                                    Integer key = -1;
                                    for (Integer keyIndex : indexWeekKeyList) {
                                        if (tag.index < keyIndex) {
                                            break;
                                        } else {
                                            key = keyIndex;
                                        }
                                    }
                                    if (key >= 0) {
                                        tag.week = indexWeekMap.get(key);
                                    }
                                }
                                tags.add(tag);
                                indexStart += count;
                                findIndex++;
                            }
                        }
                    }
                }

                // The group is not used again; recycle drops its lists.
                standaloneTagGroup.recycle();

                // Step past the last day consumed by this group.
                gTagIndex++;
                if (gTagIndex >= timeLineTagSize) {
                    break;
                }
            }

            // Tags older than the last handled group are emitted unchanged with checksums cleared.
            if (gTagIndex < timeLineTagSize) {
                for(int j=gTagIndex; j<=(timeLineTagSize - 1); j++) {
                    SortTag timeLineTag = timeLineTags.get(j);
                    timeLineTag.crc32s = null;
                    tags.add(timeLineTag);
                }
            }

        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }

        // The total is the sum of the per-day counts, independent of how the tags were grouped.
        return photoCount;
    }

    @Override
    public int getMediaItemCount() {
        long time = System.currentTimeMillis();

        // Opens and caches the full cursor on first use; later counts reuse it until closeCursor,
        // so they do not see provider changes before reload.
        if (mAlbumCursor == null) {
            // set cursor
            mAlbumCursor = mResolver.query(mBaseUri, mProjection, null, null, mOrderClause);
            if (mAlbumCursor == null) return 0;
        }
        PGLog.i(TAG, "----------------getMediaItemCount:"+mAlbumCursor.getCount() + " spend " + (System.currentTimeMillis() - time));
        return mAlbumCursor.getCount();
    }

    @Override
    public int getMediaItemCountWithoutCache() {
        int count = 0;
        long time = System.currentTimeMillis();
        // Always asks the provider afresh and leaves the cached cursor alone.
        Cursor cursor = mResolver.query(mBaseUri, COUNT_PROJECTION, null, null, null);
        if (cursor == null) {
            PGLog.w(TAG, "query fail");
            return count;
        }
        try {
            // A count(*) query returns exactly one row, which the assertion checks.
            Utils.assertTrue(cursor.moveToNext());
            count = cursor.getInt(0);
        } finally {
            cursor.close();
        }
        PGLog.i(TAG, "----------------getMediaItemCountWithoutCache:" + count + " spend " + (System.currentTimeMillis() - time));
        return count;
    }

    /**
     * Static helper for a cursor over the rows with the given photo key, with caller-chosen
     * projection and order.
     */
    public static Cursor getItemCursor(ContentResolver resolver, Uri uri, String[] projection, String key, String orderClause) {
        return resolver.query(uri, projection, "photo_key=?", new String[] { key }, orderClause);
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        ArrayList<MediaItem> list = new ArrayList<MediaItem>();
        // Provider queries happen here, so the call is barred from the render thread.
        PGAlbumUtils.assertNotInRenderThread();
        if (mAlbumCursor == null) {
            mAlbumCursor = mResolver.query(mBaseUri, mProjection, null, null, mOrderClause);
        }
        // A start beyond the last row gives an empty list.
        if (mAlbumCursor == null || !mAlbumCursor.moveToPosition(start)) {
            return list;
        }
        int i = 0;
        // The row at start is read before count is checked, so any valid start returns at least
        // one item; reading stops after count items or at the last row.
        do {
            String photoKey = mAlbumCursor.getString(0);
            String photoId = mAlbumCursor.getString(1);
            // Items are keyed by photo id under the album's item path, with the photo key kept as
            // option identity, which delete uses.
            MediaPath childPath = new MediaPath(mItemPath, photoId);
            childPath.setOptionIdentity(photoKey);

            MediaItem item = loadOrUpdateItem(childPath, mAlbumCursor, mPGAlbumApp.getAlbumDataManager(), mPGAlbumApp, mIsImage);
            list.add(item);
        } while ((++i < count) && mAlbumCursor.moveToNext());
        return list;
    }

    @Override
    public ArrayList<MediaPath> getMediaItem(ArrayList<ThumbnailLayout.ThumbnailPos> thumbnailPos, int checkedCount) {
        // Returns the paths of checked thumbnails; positions are matched to cursor rows by index,
        // so nothing is returned unless the thumbnail list and the cursor have the same length.
        if (thumbnailPos.size() == 0) {
            return new ArrayList<MediaPath>();
        }
        ArrayList<MediaPath> list = new ArrayList<MediaPath>();
        PGAlbumUtils.assertNotInRenderThread();

        if (mAlbumCursor == null) {
            mAlbumCursor = mResolver.query(mBaseUri, mProjection, null, null, mOrderClause);
        }
        if (mAlbumCursor == null) {
            return list;
        }
        if (mAlbumCursor.getCount() != thumbnailPos.size()) {
            return list;
        }
        // Walks from the last row to the first, so the paths come out in reverse cursor order.
        int index = thumbnailPos.size() - 1;
        mAlbumCursor.moveToPosition(index);
        do {
            if (thumbnailPos.get(index).isChecked) {
                String photoKey = mAlbumCursor.getString(0);
                String photoId = mAlbumCursor.getString(1);
                MediaPath childPath = new MediaPath(mItemPath, photoId);
                childPath.setOptionIdentity(photoKey);
                list.add(childPath);
            }
            index--;
        } while (mAlbumCursor.moveToPrevious() && index >= 0);
        return list;
    }

    private static MediaItem loadOrUpdateItem(MediaPath path, Cursor cursor, AlbumDataManager dataManager, PGAlbumApp app, boolean isImage) {
        // A non-null object from the path is refreshed from the current row; otherwise a new
        // CloudImage or CloudVideo is built from it according to isImage.
        CloudMediaItem item = (CloudMediaItem) path.getObject();
        if (item == null) {
            if (isImage) {
                item = new CloudImage(path, cursor, app);
            } else {
                item = new CloudVideo(path, cursor, app);
            }
        } else {
            item.updateContent(cursor);
        }
        return item;
    }

    @Override
    public synchronized void delete(MediaPath[] paths) {
        // Deletes by photo key, the option identity, with one bound argument per path;
        // deleteCharAt removes the trailing comma, so two paths give "photo_key in (?,?)".
        StringBuffer deleteStr = new StringBuffer();
        deleteStr.append("photo_key in (");
        String[] args = new String[paths.length];
        for (int i = 0; i < paths.length; i++) {
            deleteStr.append("?,");
            args[i] = String.valueOf(paths[i].getOptionIdentity());
        }
        deleteStr.deleteCharAt(deleteStr.length() - 1);
        String del = deleteStr.toString() + ")";
        // The cached cursor is left open here; it is refreshed only through reload or closeCursor.
        mResolver.delete(PGAlbum.PGPhotoInfo.CONTENT_URI, del, args);
    }

    @Override
    public ArrayList<MediaItem> getMediaItemByIds(MediaPath[] paths) {
        ArrayList<MediaItem> list = new ArrayList<MediaItem>();
        if (paths == null || paths.length <= 0) {
            return list;
        }
        Cursor c = null;
        try {
            // Looks up by photo id, the identity, using a cursor of its own that is closed in
            // finally; results follow the newest-first order, not the order of paths.
            StringBuilder sb = new StringBuilder();
            String[] args = new String[paths.length];
            for (int i = 0; i < paths.length; i++) {
                sb.append("?,");
                args[i] = String.valueOf(paths[i].getIdentity());
            }
            sb.deleteCharAt(sb.length() - 1);
            String whereS = "photo_id in(" + sb + ") ";
            c = mResolver.query(mBaseUri, mProjection, whereS, args, mOrderClause);

            PGAlbumUtils.assertNotInRenderThread();
            if (c == null) {
                return list;
            }

            if (c.moveToFirst()) {
                do {
                    String photoKey = c.getString(0);
                    String photoId = c.getString(1);
                    MediaPath childPath = new MediaPath(mItemPath, photoId);
                    childPath.setOptionIdentity(photoKey);

                    MediaItem item = loadOrUpdateItem(childPath, c, mPGAlbumApp.getAlbumDataManager(), mPGAlbumApp, mIsImage);
                    list.add(item);
                } while (c.moveToNext());
            }
            return list;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    @Override
    public void closeCursor() {
        if (mAlbumCursor != null) {
            // The field is cleared in finally so that a failing close still leaves the album able
            // to reopen a cursor.
            try {
                mAlbumCursor.close();
            } finally {
                mAlbumCursor = null;
            }
        }
    }

    /**
     * One run of photo groups with overlapping date ranges: dayBeginTime and dayEndTime hold the
     * union range (-1 until set), and the four lists are parallel, one entry per group.
     */
    private static class StandaloneTagGroup {

        public long dayBeginTime = -1;
        public long dayEndTime = -1;

        private ArrayList<Long> beginTimeList = new ArrayList<Long>(), endTimeList = new ArrayList<Long>();
        private ArrayList<String> nameList = new ArrayList<String>(), crc32sList = new ArrayList<String>();

        public void addTagData(long tagBeginTime, long tagEndTime, String tagName, String crc32s) {
            beginTimeList.add(tagBeginTime);
            endTimeList.add(tagEndTime);
            nameList.add(tagName);
            crc32sList.add(crc32s);
        }

        public void addTagData(ArrayList<Long> tagBeginTimeList, ArrayList<Long> tagEndTimeList, ArrayList<String> tagNameList, ArrayList<String> tagCrc32sList) {
            beginTimeList.addAll(tagBeginTimeList);
            endTimeList.addAll(tagEndTimeList);
            nameList.addAll(tagNameList);
            crc32sList.addAll(tagCrc32sList);
        }

        /**
         * Joins every entry's checksum string with commas in insertion order, the same shape as
         * the days' joined list; empty when there are no entries.
         */
        public String getCrc32s() {
            StringBuilder stringBuilder = new StringBuilder();
            for (String item : crc32sList) {
                stringBuilder.append(item).append(",");
            }
            return stringBuilder.length() > 0 ? stringBuilder.substring(0, stringBuilder.length() - 1) : "";
        }

        public int size() {
            return beginTimeList.size();
        }

        /**
         * Nulls the lists after use; afterwards size throws and the getters return null.
         */
        public void recycle() {
            beginTimeList = null;
            endTimeList = null;
            nameList = null;
            crc32sList = null;
        }

        /**
         * The getters hand out the live lists, not copies.
         */
        public ArrayList<Long> getBeginTimeList() {
            return beginTimeList;
        }

        public ArrayList<Long> getEndTimeList() {
            return endTimeList;
        }

        public ArrayList<String> getNameList() {
            return nameList;
        }

        public ArrayList<String> getCrc32sList() {
            return crc32sList;
        }
    }
}
