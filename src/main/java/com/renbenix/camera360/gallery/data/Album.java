/*
 * Exposes one MediaStore image bucket as a leaf media set, built from queries against the external
 * images provider. For the name "Camera", rows are matched by bucket id or by the bucket display
 * name "Camera"; otherwise they are matched by bucket id alone. Counting, paging, day-grouped
 * section tags, slot selection and deletion all reuse that selection with an argument array of the
 * same shape. The item count stays cached in mCachedCount until reload finds the change notifier
 * dirty, which bumps the data version and clears the cache. analysisSortTags keeps its section
 * progress in the mode field and resets it to 0 when it finishes.
 */
package com.renbenix.camera360.gallery.data;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.renbenix.album.common.PGLog;
import com.renbenix.album.utils.PGAlbumUtils;
import com.renbenix.album.utils.Utils;
import com.renbenix.camera360.gallery.ui.layout.BaseSlotLayout;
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

public class Album extends MediaSet {

    /**
     * A single aggregate column, so the count query yields one row whose column 0 is the number of
     * matching images.
     */
    private static final String[] COUNT_PROJECTION = { "count(*)" };
    private static final String TAG = "Album";
    /**
     * Section progress inside analysisSortTags: 0 means no tag yet, 1 today, 2 this week, 3 this
     * month; rows outside those ranges never raise it past 3.
     */
    int mode = 0;
    private static final int INVALID_COUNT = -1;
    private final Baby360Application mApplication;
    private final ContentResolver mResolver;
    private final ChangeNotifier mNotifier;
    private final Uri mBaseUri;
    private final String mOrderClause;
    private final String[] mProjection;
    private final String mName;
    private String mPicDirPath;
    private String mWhereClause;
    private final String mHideWhereClause;
    /**
     * INVALID_COUNT (-1) means the next getMediaItemCount call must query again; reload sets it
     * back to -1 when the data changed.
     */
    private int mCachedCount = INVALID_COUNT;
    private static final String SORT_TIME_INTERVAL = "/" + DateUtils.DAY_IN_MILLIS;

    public Album(final Baby360Application application, final Path path, final String name) {
        super(path, MediaSet.nextVersionNumber());
        mApplication = application;
        mResolver = application.getContentResolver();
        mName = name;

        // With the "Camera" name the selection has two placeholders, so every query in this class
        // must pass the bucket id followed by "Camera"; other names take the bucket id only.
        if (!TextUtils.isEmpty(mName) && mName.equals("Camera")) {
            mWhereClause = MediaStore.Images.ImageColumns.BUCKET_ID + " = ? or "
                    + MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " = ?";
        } else {
            mWhereClause = MediaStore.Images.ImageColumns.BUCKET_ID + " = ?";
        }

        // The buffer is still empty at this check, so mHideWhereClause ends up as an empty string.
        StringBuffer hideWhere = new StringBuffer();
        if (hideWhere.length() > 0)
            mHideWhereClause = hideWhere.toString();
        else
            mHideWhereClause = "";
        // Newest first; analysisSortTags depends on this order to walk from today backwards, and
        // the slot-based getMediaItem depends on it to pair rows with slot positions.
        mOrderClause = MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC";
        mBaseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        mProjection = Image.PROJECTION;

        // The notifier watches the images URI; reload reads its dirty flag to decide whether
        // cached data is stale.
        mNotifier = new ChangeNotifier(this, mBaseUri, application);
    }

    /**
     * Returns the bucket selection unchanged; callers pair it with updateSelectWhereArgs or an
     * inline array of the same length.
     */
    private String updateSelectWhereClause() {
        String where = null;
        where = mWhereClause;

        return where;
    }

    /**
     * The number of arguments must match the placeholders in mWhereClause: two for "Camera"
     * (bucket id, then the name), one otherwise.
     */
    private String[] updateSelectWhereArgs() {
        if (!TextUtils.isEmpty(mName) && mName.equals("Camera")) {
            return new String[] { String.valueOf(mPath.getPathId()), "Camera" };
        }
        return new String[] { String.valueOf(mPath.getPathId()) };
    }

    @Override
    public Uri getContentUri() {
        Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String bucketIdStr = String.valueOf(mPath.getPathId());
        return baseUri.buildUpon().appendQueryParameter("bucketId", bucketIdStr).build();
    }

    /**
     * Fills list with section tags and returns the total image count. Each tag's index is the
     * number of images that come before it in newest-first order, so the tag marks where its
     * section starts.
     */
    @Override
    public int analysisSortTags(final ArrayList<SortTag> list) {
        int count = 0;
        Cursor c;
        // The selection closes its own parenthesis so rows can be grouped by local day
        if (!TextUtils.isEmpty(mName) && mName.equals("Camera")) {
            // Adding the default zone offset before dividing by a day in milliseconds puts each
            // image in the bucket of its local calendar day. With an offset of 8 hours (28800000),
            // a photo taken at 20:00 UTC falls into the next day's bucket. Column 2 then counts
            // the images of that day.
            c = mResolver.query(mBaseUri, new String[] { ImageColumns.DATE_TAKEN,
                    ImageColumns.BUCKET_ID, "count(" + ImageColumns.BUCKET_ID + ")" },
                    updateSelectWhereClause()
                            + ") group by ((" + ImageColumns.DATE_TAKEN + "+" + TimeZone.getDefault().getOffset(System.currentTimeMillis()) + ")/"
                            + DateUtils.DAY_IN_MILLIS, new String[] { String.valueOf(mPath.getPathId()), "Camera" },
                    mOrderClause);
        } else {
            c = mResolver.query(mBaseUri, new String[] { ImageColumns.DATE_TAKEN, ImageColumns.BUCKET_ID,
                    "count(" + ImageColumns.BUCKET_ID + ")" },
                    updateSelectWhereClause()
                            + ") group by ((" + ImageColumns.DATE_TAKEN + "+" + TimeZone.getDefault().getOffset(System.currentTimeMillis()) + ")/"
                            + DateUtils.DAY_IN_MILLIS, new String[] { String.valueOf(mPath.getPathId()), },
                    mOrderClause);
        }
        // When the query fails, the method returns 0 and leaves list untouched.
        if (c == null) {
            PGLog.w(TAG, "query fail: " + mBaseUri);
            return count;
        }

        try {

            long milliseconds, thisDayMorning;
            // These thresholds from PGAlbumUtils are compared against each day's date taken to
            // choose between the today, week and month sections.
            thisDayMorning = PGAlbumUtils.getThisDayMorningTime();

            String time = "";
            String timeS = "";
            String timeMonth = "";
            // Holds the year of the latest year seen. It starts as the current year, so older rows
            // from this year get month tags only, and each earlier year also gets a year tag.
            String currentYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
            long timesMonthmorning = PGAlbumUtils.getTimesMonthmorning();
            long timesWeekmorning = PGAlbumUtils.getTimesWeekmorning();
            // Each row is one local day. Its count is added after the tag decision, so a new tag's
            // index is the number of images before that day.
            while (c.moveToNext()) {
                milliseconds = c.getLong(0);
                GLogger.i(TAG, "picMilliseconds = " + milliseconds);
                time = sdf.format(new Date(milliseconds));
                // Example trace: 5 images today, then earlier days this week with 4, 2 and 1
                // images. The tags are "this day" at index 0 and "this week" at index 5, and count
                // reaches 12, so a following "this month" tag gets index 12.
                if (mode <= 1 && milliseconds >= thisDayMorning) {
                    count += c.getInt(2);
                    if (mode == 0) {
                        mode = 1;
                        SortTag sort = new SortTag();
                        sort.time = mApplication.getResources().getString(R.string.this_day);
                        sort.index = 0;
                        sort.isYearTag = false;
                        list.add(sort);
                    }
                } else if (mode <= 2 && milliseconds >= timesWeekmorning && milliseconds <= thisDayMorning) {
                    if (mode < 2) {
                        SortTag sort = new SortTag();
                        sort.time = mApplication.getResources().getString(R.string.this_week);
                        // When there were no images today, this week's tag opens the list at index
                        // 0.
                        if (mode == 1) {
                            sort.index = count;
                        } else {
                            sort.index = 0;
                        }

                        sort.isYearTag = false;
                        list.add(sort);
                        mode = 2;
                    }
                    count += c.getInt(2);
                } else if (mode <= 3 && milliseconds >= timesMonthmorning && milliseconds < timesWeekmorning) {
                    if (mode < 3) {
                        GLogger.i(TAG, "lastCount 1= " + count);
                        SortTag sort = new SortTag();
                        sort.time = mApplication.getResources().getString(R.string.this_month);
                        if (mode == 2 || mode == 1) {
                            sort.index = count;
                        } else {
                            sort.index = 0;
                        }
                        sort.isYearTag = false;
                        list.add(sort);
                        mode = 3;
                    }
                    count += c.getInt(2);
                } else {
                    // Rows outside the three recent ranges are tagged by the "yyyy-MM" string.
                    // Here the first four characters are the year and characters 5–7 are the
                    // month.
                    timeS = time.substring(0, 4);
                    GLogger.i(TAG, "lastYear = " + timeS + " currentYear = " + currentYear + "lastCount = " + count);
                    if (timeS.equals(currentYear)) {
                        GLogger.i(TAG, "mMonth = " + timeMonth + " timeS = " + time.substring(5, 7));
                        // timeMonth starts as "", so the first such row in the current year always
                        // adds a month tag. Later rows of the same month only add to the count.
                        if (timeMonth.equals(time.substring(5, 7))) {
                            count += c.getInt(2);
                            continue;
                        } else {
                            GLogger.i(TAG, "lastCount = " + count + " time = " + time);
                            SortTag sort = new SortTag();
                            sort.index = count;
                            sort.isYearTag = false;
                            sort.time = time;
                            list.add(sort);

                        }
                        timeMonth = time.substring(5, 7);
                        count += c.getInt(2);
                    } else {
                        // On a year change, a year tag and a month tag are added at the same
                        // index. currentYear then moves to that year, so the following months of
                        // that year take the branch above.
                        SortTag yearSort = new SortTag();
                        yearSort.isYearTag = true;
                        yearSort.time = time;
                        yearSort.index = count;

                        list.add(yearSort);
                        SortTag sort = new SortTag();
                        sort.isYearTag = false;
                        sort.time = time;
                        sort.index = count;
                        list.add(sort);
                        GLogger.i(TAG, "lastCount 3 = " + count);
                        count += c.getInt(2);
                        timeMonth = time.substring(5, 7);
                        currentYear = time.substring(0, 4);
                        GLogger.i(TAG, "time = " + time + " currentYear = " + currentYear + " lastCount = " + count);
                    }
                }
            }
        } finally {
            c.close();
            // Resetting mode here makes the next call start without any section open, even if
            // iteration threw.
            mode = 0;
        }
        com.renbenix.lib.log.GLogger.i("LDA", "lastCount  =" + count);
        return count;
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(final int start, final int count) {
        // The "start,count" pair is passed as the provider's limit parameter. For example, start
        // 40 and count 20 give "40,20", which is up to 20 rows after skipping 40, in
        // date-descending order.
        String limit = start + "," + count;
        Uri uri = mBaseUri.buildUpon().appendQueryParameter("limit", limit).build();
        ArrayList<MediaItem> items = new ArrayList<MediaItem>();
        PGAlbumUtils.assertNotInRenderThread();

        Cursor cursor;
        ArrayList<String> importPics = null;
        if (!TextUtils.isEmpty(mName) && mName.equals("Camera")) {
            cursor = mResolver.query(uri, mProjection, updateSelectWhereClause(), new String[] {
                    String.valueOf(mPath.getPathId()), "Camera" }, mOrderClause);
        } else {
            cursor = mResolver.query(uri, mProjection, updateSelectWhereClause(), new String[] { String
                    .valueOf(mPath.getPathId()) }, mOrderClause);
        }

        try {
            // The imported-picture ids of the current baby are read from SandBoxSql. If that
            // throws, importPics stays null and no item is flagged as imported.
            importPics = SandBoxSql.getInstance().getAllImportedPicsInfo(Baby360.getMyAlbum().getBabyId());
            GLogger.i(TAG, "importPics = " + importPics.size());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cursor == null) {
            PGLog.w(TAG, "query fail: " + uri);
            return items;
        }
        try {
            while (cursor.moveToNext()) {
                Path path;
                // Column 5 supplies the token time and column 8 the string used as the path id;
                // column 0 is converted to a string for the path's last part.
                long tokenMills = cursor.getLong(5);
                path = new Path(DataManager.MEDIA_TYPE_SYSTEM_IMAGE, cursor.getString(8), tokenMills,
                        String.valueOf(cursor.getInt((0))));

                Image item = new Image(mApplication, path, cursor);
                // Matching compares the item id as a string against the imported ids.
                if (importPics != null && importPics.contains(String.valueOf(item.id))) {
                    item.isImport = true;
                }
                items.add(item);
            }
        } finally {
            cursor.close();
        }

        return items;
    }

    @Override
    public int getMediaItemCount() {
        GLogger.i(TAG, "getMediaItemCount mCachedCount = " + mCachedCount);
        // A query is made only when the cache is invalid. A failed query returns 0 without
        // caching, so the next call tries again.
        if (mCachedCount == INVALID_COUNT) {
            Cursor cursor;
            if (!TextUtils.isEmpty(mName) && mName.equals("Camera")) {
                cursor = mResolver.query(mBaseUri, COUNT_PROJECTION, updateSelectWhereClause(), new String[] {
                        String.valueOf(mPath.getPathId()), "Camera" }, null);
            } else {
                cursor = mResolver.query(mBaseUri, COUNT_PROJECTION, updateSelectWhereClause(), new String[] { String
                        .valueOf(mPath.getPathId()) }, null);
            }
            if (cursor == null) {
                PGLog.w(TAG, "query fail");
                return 0;
            }
            try {
                // count(*) always produces exactly one row, which the assertion checks before
                // column 0 is read.
                Utils.assertTrue(cursor.moveToNext());
                mCachedCount = cursor.getInt(0);
                GLogger.i(TAG, "getMediaItemCount mCachedCount 2 = " + mCachedCount);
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

    /**
     * AlbumSet stores the bucket's folder here, and hidePhotoList writes that folder into the
     * hidden-album list.
     */
    public void setAbsolutePath(String picDirPath) {
        this.mPicDirPath = picDirPath;
    }

    @Override
    public long reload() {
        // A new version is issued only when the notifier reports a change. Clearing the cached
        // count makes the next getMediaItemCount query again.
        if (mNotifier.isDirty()) {
            mDataVersion = MediaObject.nextVersionNumber();
            mCachedCount = INVALID_COUNT;
        }
        return mDataVersion;
    }

    @Override
    public void delete(final boolean isFromUser) {
        PGAlbumUtils.assertNotInRenderThread();
        // The folder holding the cover image is deleted as a whole through PGAlbumUtils.deleteDir.
        // Only when isFromUser is true are the bucket's MediaStore rows removed as well.
        MediaItem item = getCoverMediaItem();
        if (item != null && item instanceof Image) {
            String filePath = ((Image) item).filePath;
            File file = new File(filePath);
            if (file != null) {
                File parentFile = file.getParentFile();
                GLogger.i("FUCK", "file isDirectory  =" + file.isDirectory() + "file.name = " + file.getName()
                        + " parent name =" + parentFile.getName() + " parent.isDirec "
                        + parentFile.isDirectory());
                PGAlbumUtils.deleteDir(parentFile);
            }
        }

        if (isFromUser) {
            mResolver.delete(mBaseUri, updateSelectWhereClause(), updateSelectWhereArgs());

        }
    }

    @Override
    public boolean isLeafAlbum() {
        // The album holds images directly and has no sub-sets.
        return true;
    }

    @Override
    public ArrayList<Path> getMediaItem(ArrayList<BaseSlotLayout.SlotPos> slotPos, int checkedCount) {

        ArrayList<Path> items = new ArrayList<Path>();
        PGAlbumUtils.assertNotInRenderThread();

        Cursor cursor;
        if (!TextUtils.isEmpty(mName) && mName.equals("Camera")) {
            cursor = mResolver.query(mBaseUri, mProjection, updateSelectWhereClause(), new String[] {
                    String.valueOf(mPath.getPathId()), "Camera" }, mOrderClause);
        } else {
            cursor = mResolver.query(mBaseUri, mProjection, updateSelectWhereClause(), new String[] { String
                    .valueOf(mPath.getPathId()) }, mOrderClause);
        }
        // Rows are paired with slot positions by order, so a cursor with fewer rows than slots
        // would misalign them; in that case an empty list is returned.
        if (cursor == null || cursor.getCount() < slotPos.size()) {
            if (cursor != null) {
                PGLog.i(TAG, cursor.getCount() + "-------------------:" + slotPos.size());
                cursor.close();
            }
            return items;
        }
        try {
            int index = 0;
            PGLog.i(TAG, "111111111 slotPos = " + slotPos.size());

            while (cursor.moveToNext()) {
                PGLog.i(TAG, "2222222 index = " + index);
                // Rows past the last slot are ignored.
                if (index == slotPos.size())
                    break;

                if (slotPos.get(index).isChecked) {
                    PGLog.i(TAG, "33333333 cursor.getString(Image.INDEX_DATA) = " + cursor.getString(8));

                    items.add(new Path(DataManager.MEDIA_TYPE_SYSTEM_IMAGE, cursor.getString(8), cursor.getLong(5), String
                            .valueOf(cursor.getInt(0))));
                }
                index++;
            }
            PGLog.i(TAG, "4444444 index = " + index);

            PGLog.i(TAG, "1-------------------:" + items.size());
        } finally {
            cursor.close();
        }

        return items;
    }

    @Override
    public ArrayList<Path> getMediaItemNeedSync() {
        ArrayList<Path> items = new ArrayList<Path>();
        PGAlbumUtils.assertNotInRenderThread();
        Cursor cursor = mResolver.query(mBaseUri, mProjection, updateSelectWhereClause(), updateSelectWhereArgs(),
                mOrderClause);
        if (cursor == null) {
            return items;
        }
        try {
            while (cursor.moveToNext()) {
                String localFullPath = cursor.getString(8);
                File localFullFile = new File(localFullPath);
                if (!localFullFile.exists()) {
                    items.add(new Path(DataManager.MEDIA_TYPE_SYSTEM_IMAGE, localFullPath, cursor.getLong(5), String
                            .valueOf(cursor.getInt(0))));
                }
            }
        } finally {
            cursor.close();
        }

        return items;
    }

    @Override
    public boolean deleteBatch(Path[] paths, boolean fromUser) {
        // Deletes each file, then removes its rows with one statement such as "(bucket_id = ?)
        // and datetaken in(100,200)" built from the token times. Paths with an empty id are skipped but still
        // advance the 1-based progress count. After a cancel, rows of files already deleted are
        // still removed. The result is always false.
        if (paths.length > 0) {
            StringBuilder sb = new StringBuilder();
            // Parentheses are needed because the "Camera" selection uses "or". Without them, the
            // date-taken filter would bind only to the second alternative.
            sb.append("(").append(updateSelectWhereClause()).append(") and ");
            sb.append(ImageColumns.DATE_TAKEN).append(" in(");
            int i = 0;
            for (Path path : paths) {
                i++;
                if (path.getPathId().length() > 0) {
                    File file = new File(path.getPathId());
                    if (file.exists()) {
                        file.delete();
                    }
                    sb.append(path.getTokenMills()).append(",");
                }
                mListener.onDelete(i);
                if (isDeleteCancel()) {
                    break;
                }
            }
            // A comma exists only when at least one path had an id. If none did, no delete runs,
            // since an empty "in()" list would follow.
            if (sb.lastIndexOf(",") > 0) {
                sb.deleteCharAt(sb.length() - 1);
                sb.append(")");
                mResolver.delete(mBaseUri, sb.toString(), updateSelectWhereArgs());
            }
            // The cancel callback fires after the rows of files already deleted have been removed.
            // The cancel flag is then cleared for the next batch.
            if (isDeleteCancel()) {
                mListener.onDeleteCancel();
                resetCancelDelete();
            }
            return false;
        }
        return false;
    }

    @Override
    public boolean deleteByPath(String absolutePath) {
        return false;
    }

}
