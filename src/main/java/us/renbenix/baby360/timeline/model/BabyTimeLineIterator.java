/*
 * Pages a baby's timeline out of the local sandbox database while keeping that database in step
 * with the server. reset() rebuilds the first page after a full server sync, moveFirst() rewinds
 * and delegates to moveNext(), and moveNext() shows local rows at once and asks the server for
 * more. Server responses are written into the tables by the shared BabyAlbumSynchronizer in a
 * background handler before any local rows are read again. The cursor fields mCurrStartIndex and
 * mSinceExifTime are shared by every path and move forward only when a page is added to the
 * BabyTimeLine.
 */
package us.renbenix.baby360.timeline.model;

import android.content.Context;
import android.text.TextUtils;

import com.renbenix.camera360.save.sandbox.SandBoxSql;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.album.archive.BabyFamilyCache;
import us.renbenix.baby360.album.archive.BabyInfoCache;
import us.renbenix.baby360.album.offline.BabyAlbumSynchronizer;
import us.renbenix.baby360.login.api.BaseResponse;
import us.renbenix.baby360.login.model.BaseResponseAdapter;
import us.renbenix.baby360.timeline.api.ApiBabyTimeLine;
import us.renbenix.baby360.timeline.db.DBPhotoTable;
import us.renbenix.baby360.timeline.db.DBStoryTable;
import us.renbenix.baby360.timeline.db.DBTimeLineRecord;
import us.renbenix.baby360.timeline.db.DBTimeLineTable;
import us.renbenix.baby360.timeline.db.DBVideoTable;
import us.renbenix.baby360.utils.Statistics;
import us.renbenix.lib.async.AsyncError;
import us.renbenix.lib.async.AsyncFuture;
import us.renbenix.lib.async.AsyncFutureAdapter;
import us.renbenix.lib.async.AsyncIgnoreResult;
import us.renbenix.lib.async.AsyncSuccess;
import us.renbenix.lib.async.Handler;

public class BabyTimeLineIterator {
    private static final String TAG  = BabyTimeLineIterator.class.getSimpleName();
    /**
     * Page size for every local query and paged server request; reset asks the server for 100
     * items instead.
     */
    public static final int COUNT_DEFAULT = 50;
    /**
     * Row offset into the local timeline query for the next page; it grows by the size of each
     * page added and is set back to 0 by reset and moveFirst.
     */
    private int mCurrStartIndex = 0;

    //since exif time.
    private long mSinceExifTime = 0;
    /**
     * Window bounds passed to every local range query; both stay 0 with the two-argument
     * constructor.
     */
    private long mBeginExifTime = 0;
    private long mEndExifTime = 0;

    /**
     * Passed unchanged to the server request and to the BabyTimeLine; it is 1 by default and 2
     * when a time range is given.
     */
    private int mAction = 1;
    private String mBabyId;
    private BabyTimeLine mBabyTimeLine;
    private Context mContext;
    /**
     * Writes server responses into the local tables; shared by reset and syncFromRemote.
     */
    private BabyAlbumSynchronizer mBabyAlbumSynchronizer;


    public BabyTimeLineIterator(Context context, String babyId) {
        this.mContext = context;
        this.mBabyId = babyId;
        mBabyAlbumSynchronizer = new BabyAlbumSynchronizer(context, mBabyId);
    }

    /**
     * Starts the cursor at the window's end, so paging begins from the end bound, and sets mAction
     * to 2.
     */
    public BabyTimeLineIterator(Context context, String babyId, long begin, long end) {
        this.mContext = context;
        this.mBabyId = babyId;
        mSinceExifTime = end;
        mBeginExifTime = begin;
        mEndExifTime = end;
        mBabyAlbumSynchronizer = new BabyAlbumSynchronizer(context, mBabyId);
        mAction = 2;
    }

    /*
     * 重新加载并从头开始
     * */
    public AsyncFuture<Void> reset() {
        // Reads the visited flag once through getVisitedAndClean, then requests up to 100 items
        // from mEndExifTime divided by 1000, e.g. 1,700,000,000,000 becomes 1,700,000,000.
        final boolean bOnlyNewData = Baby360.getMyAlbum().getVisitedAndClean();
        ApiBabyTimeLine req = new ApiBabyTimeLine(mContext, mEndExifTime / 1000, 100, mBabyId, bOnlyNewData, mAction);
        // This handler runs before the future resolves, so the timeline, navigation and member
        // data are already in the database when adapt below reads it; a null or non-200 response
        // passes through without writing anything.
        req.setHandlerInBackground(new Handler<BaseResponse<ApiBabyTimeLine.Data>>() {
            @Override
            public BaseResponse<ApiBabyTimeLine.Data> adapt(BaseResponse<ApiBabyTimeLine.Data> dataBaseResponse) throws Exception {
                if (dataBaseResponse != null && dataBaseResponse.status == 200) {
                    //先更新时间线数据
                    mBabyAlbumSynchronizer.syncTimeLine(dataBaseResponse.data);
                    //更新宝宝的Navigation数据
                    mBabyAlbumSynchronizer.syncNavigation();
                    //更新宝宝Member的数据
                    mBabyAlbumSynchronizer.syncBabyMembers();
                }
                return dataBaseResponse;
            }
        });
        AsyncFuture<Void> future = new AsyncFutureAdapter<Void, ApiBabyTimeLine.Data>(new BaseResponseAdapter<ApiBabyTimeLine.Data>(req)) {
            @Override
            public Void adapt(ApiBabyTimeLine.Data data) throws Exception {
                // Rewinds the cursor before reading, then replaces the timeline's contents instead
                // of appending; buildBabyTimeLine moves the index forward by the page size.
                mCurrStartIndex = 0;
                mSinceExifTime = mEndExifTime;
                List<BabyData> list = loadDataListFromDb(0, COUNT_DEFAULT);
                getTimeLine().clearBabyDataList();
                buildBabyTimeLine(list);
                return null;
            }
        };

        return future;
    }

    /*
     * 移动到第一页.
     * */
    public AsyncFuture<Boolean> moveFirst() {
        // Empties the existing list so the first page is not added twice, then takes the same
        // local-then-remote path as moveNext.
        mSinceExifTime = mEndExifTime;
        mCurrStartIndex = 0;
        if (mBabyTimeLine != null) {
            mBabyTimeLine.clearBabyDataList();
        }
        return moveNext();
    }

    /*
     * 移动到下一页.
     * */
    public AsyncFuture<Boolean> moveNext() {
        try {
            // When the database has rows at this offset they are shown at once and a server sync
            // from the oldest of them is started; its result is ignored and TRUE is returned
            // without waiting. A database exception is reported to Statistics and returned as a
            // failed future.
            List<BabyData> list = loadDataListFromDb(mCurrStartIndex, COUNT_DEFAULT);
            if (list.size() > 0) {
                long sinceTime = getOldestExifTime(list);
                AsyncFuture<ApiBabyTimeLine.Data> remote = syncFromRemote(sinceTime, COUNT_DEFAULT);
                appendBabyTimeLine(list);
                remote.get(new AsyncIgnoreResult());
                return new AsyncSuccess<Boolean>(Boolean.TRUE);
            }
        } catch (Exception exc) {
            Statistics.onThrowable(exc);
            return new AsyncError<Boolean>(exc);
        }

        // Captured so the reload after the server round-trip reads the same offset. When nothing
        // was local, the server is asked from mSinceExifTime and the offset is read again; FALSE
        // means it is still empty after the sync.
        final int currStartIndex = mCurrStartIndex;
        return new AsyncFutureAdapter<Boolean, ApiBabyTimeLine.Data>(syncFromRemote(mSinceExifTime, COUNT_DEFAULT)) {
            @Override
            public Boolean adapt(ApiBabyTimeLine.Data data) throws Exception {
                List<BabyData> list = loadDataListFromDb(currStartIndex, COUNT_DEFAULT);
                appendBabyTimeLine(list);
                return list.size() == 0 ? false : true;
            }
        };
    }

    /**
     * Creates the timeline lazily from the cached baby info and family; buildBabyTimeLine makes
     * the same check, so both paths share one instance.
     */
    public BabyTimeLine getTimeLine() {
        if (mBabyTimeLine == null) {
            BabyInfoCache infoCache = new BabyInfoCache(mContext);
            BabyFamilyCache familyCache = new BabyFamilyCache(mContext);
            mBabyTimeLine = new BabyTimeLine(mContext, infoCache.getBabyInfo(), familyCache.getBabyFamily(), mAction);
        }
        return mBabyTimeLine;
    }

    /**
     * With no timeline yet, the page becomes the whole list; otherwise it is appended and the
     * since time comes from the last item of the full list, not just this page.
     */
    private void appendBabyTimeLine(List<BabyData> list) throws Exception{
        if (mBabyTimeLine == null) {
            buildBabyTimeLine(list);
        } else {
            mBabyTimeLine.appendBabyDataList(list);
            mCurrStartIndex += list.size();
            if (mBabyTimeLine.getBabyDataList().size() > 0) {
                mSinceExifTime = getLastExifTime(mBabyTimeLine.getBabyDataList());
            }
        }
    }

    private void buildBabyTimeLine(List<BabyData> list) throws Exception{
        if (mBabyTimeLine == null) {
            BabyInfoCache infoCache = new BabyInfoCache(mContext);
            BabyFamilyCache familyCache = new BabyFamilyCache(mContext);
            mBabyTimeLine = new BabyTimeLine(mContext, infoCache.getBabyInfo(), familyCache.getBabyFamily(), mAction);
        }

        // The LinkedHashSet drops duplicates by BabyData equality while keeping first-seen order,
        // and the caller's list is rewritten in place; e.g. [A, B, A] becomes [A, B] and the index
        // advances by 2.
        Set<BabyData> set = new LinkedHashSet<BabyData>(list);
        list.clear();
        list.addAll(set);


        mBabyTimeLine.setBabyDataList(list);
        mCurrStartIndex += list.size();
        if (list.size() > 0) {
            mSinceExifTime = getLastExifTime(list);
        }
    }

    /**
     * Returns the last item's timestamp, or the current mSinceExifTime when the list is empty or
     * its last element is not recognised by BabyDataHelper.
     */
    private long getLastExifTime(List<BabyData> list) throws Exception {
        if (list.size() > 0) {
            Object obj = list.get(list.size() - 1);
            if (BabyDataHelper.isBabyData(obj)) {
                return BabyDataHelper.getTimeStamp(obj);
            }
        }
        return mSinceExifTime;
    }

    /**
     * Smallest timestamp in the page, e.g. 300, 100, 200 gives 100; if no element is recognised,
     * the current mSinceExifTime is returned.
     */
    private long getOldestExifTime(List<BabyData> list) throws Exception {
        long oldest = mSinceExifTime;
        boolean found = false;
        for (Object obj : list) {
            if (BabyDataHelper.isBabyData(obj)) {
                long time = BabyDataHelper.getTimeStamp(obj);
                if (!found || time < oldest) {
                    oldest = time;
                    found = true;
                }
            }
        }
        return oldest;
    }

    /**
     * Reads one page of timeline records inside the window, then loads the rows by id from each
     * table. The result is grouped as photos, then videos, then stories, not in record order.
     */
    protected List<BabyData> loadDataListFromDb(int startIndex, int count) throws Exception {
        DBTimeLineTable tbTimeLine = new DBTimeLineTable(SandBoxSql.getInstance());
        List<DBTimeLineRecord> rcList = tbTimeLine.queryByRange(mBabyId, startIndex, count, mBeginExifTime, mEndExifTime);

        List<Integer> photoIdList = new ArrayList<Integer>();
        List<Integer> videoIdList = new ArrayList<Integer>();
        List<Integer> wishIdList = new ArrayList<Integer>();

        for (int i = 0; i < rcList.size(); i++) {
            DBTimeLineRecord rc = rcList.get(i);

            //double check exif time,再次核实时间
            if (rc.createTime >= mBeginExifTime) {
                if (rc.dataType == 1) {
                    photoIdList.add(rc.dataId);
                } else if (rc.dataType == 2) {
                    videoIdList.add(rc.dataId);
                } else if (rc.dataType == 3) {
                    wishIdList.add(rc.dataId);
                }
            }
        }

        List<BabyData> result = new ArrayList<BabyData>();
        if (!photoIdList.isEmpty()) {
            DBPhotoTable tbPhoto = new DBPhotoTable(SandBoxSql.getInstance());
            List<BabyPhoto> photoList = tbPhoto.queryByIdList(photoIdList);
            for (BabyPhoto photo : photoList) {
                if (!photo.getUri().contains("http")) {
                    photo.setUri("file://" + photo.getUri());
                }
            }
            result.addAll(photoList);
        }
        if (!videoIdList.isEmpty()) {
            DBVideoTable tbVideo = new DBVideoTable(SandBoxSql.getInstance());
            List<BabyVideo> videoList = tbVideo.queryByIdList(videoIdList);
            result.addAll(videoList);
        }
        if (!wishIdList.isEmpty()) {
            DBStoryTable tbWish = new DBStoryTable(SandBoxSql.getInstance());
            List<BabyStory> wishList = tbWish.queryByIdList(wishIdList);
            result.addAll(wishList);
        }
        return result;
    }

    private AsyncFuture<ApiBabyTimeLine.Data> syncFromRemote(long sinceExifTime, int count) {
        AsyncFuture<ApiBabyTimeLine.Data> future;
        // An empty baby id fails at once, without sending a request.
        if (TextUtils.isEmpty(mBabyId)) {
            future = new AsyncError<ApiBabyTimeLine.Data>(new Exception("Empty baby id isn't allowed."));
        } else {
            final boolean bOnlyNewData = Baby360.getMyAlbum().getVisitedAndClean();
            // Taken from the cursor when the request is built, not from sinceExifTime: only
            // requests made before any page has moved the cursor also refresh navigation and
            // members.
            final boolean bFirstPage = mSinceExifTime == mEndExifTime;
            ApiBabyTimeLine req = new ApiBabyTimeLine(mContext, sinceExifTime / 1000, count, mBabyId, bOnlyNewData, mAction);
            req.setHandlerInBackground(new Handler<BaseResponse<ApiBabyTimeLine.Data>>() {
                @Override
                public BaseResponse<ApiBabyTimeLine.Data> adapt(BaseResponse<ApiBabyTimeLine.Data> dataBaseResponse) throws Exception {
                    if (dataBaseResponse != null && dataBaseResponse.status == 200) {
                        mBabyAlbumSynchronizer.syncTimeLine(dataBaseResponse.data);

                        //如果是第0页更新关于Baby的其他信息
                        if (bFirstPage) {
                            mBabyAlbumSynchronizer.syncNavigation();
                            mBabyAlbumSynchronizer.syncBabyMembers();
                        }
                    }

                    return dataBaseResponse;
                }
            });
            future = new BaseResponseAdapter<ApiBabyTimeLine.Data>(req);
        }

        return future;
    }

    protected Context getContext() {
        return mContext;
    }

    /**
     * The timeline keeps the action it was created with, so changing it later affects only
     * requests and timelines created afterwards.
     */
    protected void setAction(int action) {
        this.mAction = action;
    }

    protected int getAction() {
        return mAction;
    }

    protected String getBabyId() {
        return mBabyId;
    }

    protected BabyAlbumSynchronizer getBabyAlbumSynchronizer() {
        return mBabyAlbumSynchronizer;
    }
}
