/*
 * Serves the external MediaStore video table to the gallery: item counts, pages of LocalVideo
 * items, timeline tags, items picked by slot position, and deletion. Every listing query sorts by
 * datetaken DESC, so page offsets, slot indexes and tag indexes all refer to the same newest-first
 * order. mCachedCount holds the row count until reload() finds the ChangeNotifier dirty, then a
 * new data version is taken and the count is queried again. analysisSortTags uses the mode field
 * as scratch state and clears it when done. Batch deletion reports progress to the inherited
 * listener and stops early when the inherited cancel flag is set.
 */
package com.renbenix.camera360.gallery.data;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.renbenix.album.common.PGLog;
import com.renbenix.album.utils.PGAlbumUtils;
import com.renbenix.album.utils.Utils;
import com.renbenix.camera360.gallery.ui.layout.BaseSlotLayout;
import com.renbenix.camera360.save.sandbox.SandBoxConstants;
import com.renbenix.camera360.save.sandbox.SandBoxSql;
import com.renbenix.lib.log.GLogger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.Baby360Application;
import us.renbenix.baby360.R;

public class VideoAlbum extends MediaSet {
    private static final String TAG = "VideoAlbum";

    public static final String Path = SandBoxConstants.BABY360_ROOT + "/video";

    /**
     * Cached count stored in mCachedCount use this value to indicate the cached
     * count is invalid (or unknown).
     */
    private static final int INVALID_COUNT = -1;
    private static final String[] COUNT_PROJECTION = {"count(*)"};
    /**
     * Appended to the SQL as a division by the number of milliseconds in a day (86400000), turning
     * a timestamp into a day number.
     */
    private static final String SORT_TIME_INTERVAL = "/"
            + (1000 * 60 * 60 * 24);

    private final ContentResolver mResolver;
    private final ChangeNotifier mNotifier;
    private final Uri mBaseUri;
    private final String mOrderClause;
    private final String[] mProjection;
    private final String mName;
    private final String mHideWhereClause;

    private final Baby360Application mApplication;
    /**
     * INVALID_COUNT (-1) forces the next getMediaItemCount to query again. Only reload resets it
     * after a change.
     */
    private int mCachedCount = INVALID_COUNT;
    private String mPicDirPath;
    /**
     * Non-zero only while analysisSortTags runs. The method's finally block returns it to 0.
     */
    int mode = 0;

    // mode : 0 , no tag added yet
    // mode : 1 , today
    // mode : 2 , in this week
    // mode : 3 , in this month

    private String updateSelectWhereClause() {
        return mWhereClause;
    }

    /**
     * 待查询的查询条件
     */
    private String mWhereClause;

    public VideoAlbum(Baby360Application app, Path path, String name) {
        super(path, nextVersionNumber());
        mApplication = app;
        mResolver = app.getContentResolver();
        mName = name;
        mWhereClause = "bucket_id = ?";
        StringBuffer hideBuilder = new StringBuffer();
        if (hideBuilder.length() > 0) {
            mHideWhereClause = hideBuilder.toString();
        } else {
            mHideWhereClause = "";
        }
        mOrderClause = "datetaken DESC";
        mBaseUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        mProjection = LocalVideo.PROJECTION;
        mNotifier = new ChangeNotifier(this, mBaseUri, app);
    }

    @Override
    public Uri getContentUri() {
        // Same video table URI, tagged with this album's path id as a bucketId query parameter.
        return MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                .buildUpon()
                .appendQueryParameter("bucketId",
                        String.valueOf(mPath.getPathId())).build();
    }

    /**
     * 获取视频的时光轴信息，排序时间戳根据每个item的DATE_TAKEN的毫秒数
     */
    @Override
    public int analysisSortTags(ArrayList<SortTag> sortTags) {
        // The selection ends with an unclosed "group by ((" expression. The content provider wraps
        // the selection in parentheses, and that closing one completes the grouping, so each
        // returned row is one local day. For example, with a UTC+8 offset of 28800000 and
        // datetaken 1000, the day key is (1000+28800000)/86400000 = 0. Each row yields that day's
        // datetaken, bucket_id and count(bucket_id).
        String where = "1=1) group by (("
                + "datetaken" + "+" + TimeZone.getDefault().getOffset(System.currentTimeMillis())
                + ")" + SORT_TIME_INTERVAL;

        Cursor cursor = mResolver.query(mBaseUri,
                new String[]{"datetaken",
                        "bucket_id",
                        "count(bucket_id)"},
                where, null, mOrderClause);
        // Running total of items in earlier rows. Each new tag's index is the value at that point,
        // that is, the slot position where the tag's first item lands.
        int indexSum = 0;
        if (cursor == null) {
            PGLog.w(TAG, "query fail: " + mBaseUri);
            return indexSum;
        }
        try {

            // Starts at the current year, so older videos from this year produce month tags only.
            // A year tag appears only when the year changes.
            String oldestYear = String
                    .valueOf(Calendar.getInstance().get(Calendar.YEAR));
            SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM",
                    Locale.getDefault());
            // Start of today, this week and this month, compared in order against each row's
            // datetaken. Rows arrive newest first, so mode only ever moves forward.
            long now = PGAlbumUtils.getThisDayMorningTime();
            long weekMorning = PGAlbumUtils.getTimesWeekmorning();
            long monthMorning = PGAlbumUtils.getTimesMonthmorning();

            String oldestMonth = "";

            while (cursor.moveToNext()) {
                long picMilliseconds = cursor.getLong(0);
                GLogger.i(TAG, "picMilliseconds = " + picMilliseconds);
                String time = mFormat.format(new Date(picMilliseconds));
                // The first row from today adds a "this day" tag at index 0 and moves mode to 1.
                // Later rows from today only add to the total.
                if (mode <= 1 && picMilliseconds >= now) {
                    indexSum += cursor.getInt(2);
                    if (mode == 0) {
                        mode = 1;
                        SortTag sortTag = new SortTag();
                        sortTag.time = mApplication.getResources().getString(R.string.this_day);
                        sortTag.index = 0;
                        sortTag.isYearTag = false;
                        sortTags.add(sortTag);
                    }

                    continue;
                } else if (mode <= 2 && picMilliseconds >= weekMorning
                        && picMilliseconds <= now) {
                    // The "this week" tag starts where today's items end. For example, 3 videos
                    // today give this tag index 3, or index 0 when there were none today.
                    if (mode < 2) {
                        SortTag sortTag = new SortTag();
                        sortTag.time = mApplication.getResources().getString(R.string.this_week);
                        if (mode == 1) {
                            sortTag.index = indexSum;
                        } else {
                            sortTag.index = 0;
                        }
                        sortTag.isYearTag = false;
                        sortTags.add(sortTag);
                        mode = 2;
                    }
                    indexSum += cursor.getInt(2);
                    continue;
                } else if (mode <= 3 && picMilliseconds >= monthMorning
                        && picMilliseconds < weekMorning) {
                    // Same pattern for "this month". Its index covers all today and week items
                    // already counted, or 0 when none came first.
                    if (mode < 3) {
                        GLogger.i(TAG, "lastCount 1= " + indexSum);
                        SortTag sortTag = new SortTag();
                        sortTag.time = mApplication.getResources().getString(R.string.this_month);
                        if (mode == 2 || mode == 1) {
                            sortTag.index = indexSum;
                        } else {
                            sortTag.index = 0;
                        }
                        sortTag.isYearTag = false;
                        sortTags.add(sortTag);
                        mode = 3;
                    }
                    indexSum += cursor.getInt(2);
                    continue;
                }

                // time is in yyyy-MM form, so characters 0-4 are the year and 5-7 are the month.
                String timeReadable = time.substring(0, 4);
                GLogger.i(TAG, "lastYear = " + timeReadable + " currentYear = "
                        + oldestYear + "lastCount = " + indexSum);

                if (timeReadable.equals(oldestYear)) {
                    GLogger.i(TAG,
                            ("mMonth = " + oldestMonth + " timeS = " + time
                                    .substring(5, 7)));
                    // A further day in the month just tagged only adds its count. A new month
                    // within the same year gets one month tag at the current total.
                    if (oldestMonth.equals(time.substring(5, 7))) {
                        indexSum += cursor.getInt(2);
                        continue;
                    }
                    GLogger.i(TAG, ("lastCount = " + indexSum + " time = " + time));
                    SortTag sortTag = new SortTag();
                    sortTag.index = indexSum;
                    sortTag.isYearTag = false;
                    sortTag.time = time;
                    sortTags.add(sortTag);
                    oldestMonth = time.substring(5, 7);
                    indexSum += cursor.getInt(2);
                } else {
                    // A change of year adds a year tag and a month tag with the same index. It
                    // then makes that year and month the current ones for the rows that follow.
                    SortTag sortTag = new SortTag();
                    sortTag.isYearTag = true;
                    sortTag.time = time;
                    sortTag.index = indexSum;
                    sortTags.add(sortTag);

                    SortTag sortTag2 = new SortTag();
                    sortTag2.isYearTag = false;
                    sortTag2.time = time;
                    sortTag2.index = indexSum;
                    sortTags.add(sortTag2);
                    GLogger.i(TAG, ("lastCount 3 = " + indexSum));
                    indexSum += cursor.getInt(2);

                    oldestMonth = time.substring(5, 7);
                    oldestYear = time.substring(0, 4);
                    GLogger.i(TAG, ("time = " + time + " currentYear = " + oldestYear + " lastCount = " + indexSum));

                }

            }
        } finally {
            cursor.close();
            // Resetting inside finally means the next call starts from mode 0 even if the loop
            // threw.
            mode = 0;
        }
        // The return value is the total number of videos counted across all grouped rows.
        com.renbenix.lib.log.GLogger.i("LDA", ("lastCount  =" + indexSum));
        return indexSum;

    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        // The provider reads the "limit" parameter as offset,count. For example, start 40 and
        // count 20 return rows 41 to 60 in datetaken DESC order.
        Uri uri = mBaseUri.buildUpon()
                .appendQueryParameter("limit", start + "," + count).build();
        ArrayList<MediaItem> list = new ArrayList<MediaItem>();
        ArrayList<String> importPics = null;
        PGAlbumUtils.assertNotInRenderThread();
        Cursor cursor = mResolver.query(uri, mProjection, null, null,
                mOrderClause);
        try {
            // Ids of videos imported for the current baby. If fetching them throws, importPics
            // stays null and no item gets marked as imported.
            importPics = SandBoxSql.getInstance().getAllImportedPicsInfo(
                    Baby360.getMyAlbum().getBabyId());
            GLogger.i(TAG, ("importPics = " + importPics.size()));
        } catch (Exception e) {

            e.printStackTrace();
        }
        if (cursor == null) {
            PGLog.w(TAG, "query fail: " + uri);
        } else {
            try {
                while (cursor.moveToNext()) {
                    long dateTaken = cursor.getLong(5);
                    int id = cursor.getInt(0);
                    LocalMediaItem item = new LocalVideo(
                            new Path(DataManager.MEDIA_TYPE_SYSTEM_VIDEO, cursor.getString(8), dateTaken,
                                    String.valueOf(id)), mApplication, cursor);
                    // An item is flagged as imported when its id, as a string, appears in that
                    // list.
                    if (importPics != null && importPics.contains(String.valueOf(item.id))) {
                        item.isImport = true;
                    }
                    list.add(item);
                }
            } finally {
                cursor.close();
            }
        }
        return list;
    }

    @Override
    public int getMediaItemCount() {
        GLogger.i(TAG, ("getMediaItemCount mCachedCount = " + mCachedCount));
        if (mCachedCount == INVALID_COUNT) {
            // Counts every row of the external video table, with no bucket selection applied. The
            // result is cached until reload invalidates it.
            Cursor cursor = mResolver.query(mBaseUri, COUNT_PROJECTION, null,
                    new String[0], null);
            if (cursor == null) {
                PGLog.w(TAG, "query fail");
                return 0;
            }
            try {
                // Asserts that the count(*) query returned a row before that row is read.
                Utils.assertTrue(cursor.moveToNext());
                mCachedCount = cursor.getInt(0);
                GLogger.i(TAG, ("getMediaItemCount mCachedCount 2 = " + mCachedCount));
            } finally {
                cursor.close();
            }
        }
        return mCachedCount;
    }

    @Override
    public String getName() {
        return mName;
    }

    public String getAbsolutePath() {
        return mPicDirPath;
    }

    public void setAbsolutePath(String picDirPath) {
        mPicDirPath = picDirPath;
    }

    @Override
    public long reload() {
        // Only a change seen by the notifier bumps mDataVersion and drops the cached count.
        // Otherwise the same version is returned, which signals callers that nothing changed.
        if (mNotifier.isDirty()) {
            mDataVersion = nextVersionNumber();
            mCachedCount = INVALID_COUNT;
        }
        return mDataVersion;
    }

    @Override
    public void delete(boolean isSync) {
        PGAlbumUtils.assertNotInRenderThread();
        // If the cover item is an Image, the whole directory holding its file is removed from
        // disk.
        MediaItem coverMediaItem = getCoverMediaItem();

        if (coverMediaItem != null && coverMediaItem instanceof Image) {
            String filePath = ((Image) coverMediaItem).filePath;
            File file = new File(filePath);
            if (file != null) {
                File parent = file.getParentFile();
                GLogger.i("FUCK", "file isDirectory  =" + file.isDirectory() + "file.name = " + file.getName() + " parent name =" + parent.getName() + " parent.isDirec " + parent.isDirectory());
                PGAlbumUtils.deleteDir(parent);
            }

        }
        // When isSync is true, the MediaStore rows matching bucket_id = this path id are also
        // deleted.
        if (isSync) {
            mResolver.delete(mBaseUri, updateSelectWhereClause(),
                    new String[]{String.valueOf(mPath.getPathId())});
        }
    }

    @Override
    public boolean isLeafAlbum() {
        return true;
    }

    @Override
    public ArrayList<Path> getMediaItem(ArrayList<BaseSlotLayout.SlotPos> cellPos, int currentSumDataIndex) {

        ArrayList<Path> list = new ArrayList<Path>();
        PGAlbumUtils.assertNotInRenderThread();
        Cursor cursor = mResolver.query(mBaseUri, mProjection, null, null
                , mOrderClause);
        // Row i of the newest-first query pairs with cellPos[i]. If the table has fewer rows than
        // there are positions, an empty list is returned instead of a partial one.
        if (cursor == null || cursor.getCount() < cellPos.size()) {
            if (cursor == null) {
                PGLog.w(TAG, "query fail: " + mBaseUri);
            } else {
                PGLog.i(TAG, cursor.getCount() + "-------------------:" + cellPos.size());
                cursor.close();
            }
            return list;
        }

        try {
            int index = 0;
            PGLog.i(TAG, "111111111 slotPos = " + cellPos.size());
            while (cursor.moveToNext()) {
                PGLog.i(TAG, "2222222 index = " + index);
                if (index == cellPos.size())
                    break;
                // A row becomes a Path only when its slot is checked. Rows past the last slot are
                // ignored by the break above.
                if (cellPos.get(index).isChecked) {
                    PGLog.i(TAG, "33333333 cursor.getString(Image.INDEX_DATA) = " + cursor.getString(8));
                    list.add(new Path(DataManager.MEDIA_TYPE_SYSTEM_VIDEO,
                            cursor.getString(8),
                            cursor.getLong(5),
                            String.valueOf(cursor.getInt(0))));
                }
                index++;
            }
            PGLog.i(TAG, "4444444 index = " + index);
            PGLog.i(TAG, "1-------------------:" + list.size());
        } finally {
            cursor.close();
        }
        return list;
    }

    @Override
    public ArrayList<Path> getMediaItemNeedSync() {
        ArrayList<Path> list = new ArrayList<Path>();
        PGAlbumUtils.assertNotInRenderThread();
        // Collects this bucket's rows whose file in column 8 no longer exists on disk.
        Cursor cursor = mResolver.query(mBaseUri, mProjection, updateSelectWhereClause(),
                new String[]{String.valueOf(mPath.getPathId())},
                mOrderClause);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(8);
                    File file = new File(path);
                    if (!file.exists())
                        list.add(new Path(DataManager.MEDIA_TYPE_SYSTEM_IMAGE,
                                path,
                                cursor.getLong(5),
                                String.valueOf(cursor.getInt(0))));
                }
            } finally {
                cursor.close();
            }
        }
        return list;
    }

    @Override
    public boolean deleteBatch(Path[] paths, boolean isFromUser) {
        // An empty array returns false at once, with no listener calls.
        if (paths.length <= 0) {
            return false;
        }
        StringBuilder builder = new StringBuilder();
        // Builds a selection such as "datetaken in(100,200)" from each path's token millis.
        builder.append("datetaken").append(" in(");
        int nowDeleteSize = 0;
        for (Path path : paths) {
            nowDeleteSize++;
            // Paths with an empty id are counted for progress, but no file is removed and no
            // millis value is added for them.
            if (path.getPathId().length() > 0) {
                // 删除实际路径
                File someFile = new File(path.getPathId());
                if (someFile.exists()) {
                    someFile.delete();
                }

                builder.append(path.getTokenMills()).append(",");
            }
            // Progress is reported after every path as a running count, for example 1, 2, 3. On
            // cancel the loop stops, yet rows for paths already processed are still deleted below.
            mListener.onDelete(nowDeleteSize);
            if (isDeleteCancel()) {
                break;
            }

        }
        // 删除数据库记录
        int lastIndexOfDot = builder.lastIndexOf(",");
        // A comma exists only if at least one path was added. The last comma is swapped for ")",
        // and the provider query runs once for all of them.
        if (lastIndexOfDot > 0) {
            builder.deleteCharAt(builder.length() - 1);
            builder.append(")");
            mResolver.delete(mBaseUri, builder.toString(), null);
        }
        // After a cancel, the listener is told and the flag is cleared, so the next batch is not
        // stopped at once.
        if (isDeleteCancel()) {
            mListener.onDeleteCancel();
            resetCancelDelete();
        }
        // Returns false on every path, whether or not anything was deleted.
        return false;
    }

    @Override
    public boolean deleteByPath(String picDirPath) {
        // Deleting by directory path is a no-op here and always reports false.
        return false;
    }

}
