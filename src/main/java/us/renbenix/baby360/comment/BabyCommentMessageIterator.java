/*
 * Pages through comment messages for the user's babies, reading 20 rows at a time from the local
 * comment table and pulling messages from the message-center API into that table. Two fields form
 * a cursor shared by moveFirst, moveNext and reset: mCurrStartIndex counts the rows consumed and
 * mSinceExifTime holds the createTime of the last message returned. Only wrapResult advances that
 * cursor. A non-empty local page is returned directly. An empty one is read again after a remote
 * sync finishes.
 */
package us.renbenix.baby360.comment;

import android.content.Context;

import com.renbenix.camera360.save.sandbox.SandBoxSql;
import us.renbenix.lib.async.AsyncError;
import us.renbenix.lib.async.AsyncFuture;
import us.renbenix.lib.async.AsyncFutureAdapter;
import us.renbenix.lib.async.AsyncIgnoreResult;
import us.renbenix.lib.async.AsyncSuccess;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.album.api.ApiMessageCenter;
import us.renbenix.baby360.album.model.BabyInfo;
import us.renbenix.baby360.timeline.db.DBCommentMessageTable;
import us.renbenix.baby360.timeline.model.Baby360Message;
import us.renbenix.baby360.timeline.model.BabyCommentMessage;
import us.renbenix.baby360.utils.Statistics;

public class BabyCommentMessageIterator {

    private static final String TAG = BabyCommentMessageIterator.class.getSimpleName();

    public static final int COUNT_DEFAULT = 20;  // 每页要拿的条目数


    private int mCurrStartIndex = 0;        // 当前在数据库的索引位置

    private Context mContext;

    private long mSinceExifTime = 0;    // 已加载的最老一条数据的时间

    /**
     * wrapResult advances by this count, not by the filtered size, so rows dropped for invalid
     * babies are skipped rather than read again.
     */
    private int mLastReadCount = 0;     // 上次从数据库读出的行数（过滤前）

    public BabyCommentMessageIterator(Context context) {
        this.mContext = context;
    }


    /**
     * 从头开始，返回第一页数据
     */
    public AsyncFuture<List<BabyCommentMessage>> moveFirst() {
        mSinceExifTime = 0;
        mCurrStartIndex = 0;
        return moveNext();
    }


    /**
     * 拉下一页：
     * 数据库有数据时，先同步远程数据再返回数据库的数据；
     * 数据库没数据时，从远程同步后再查一次数据库
     */
    public AsyncFuture<List<BabyCommentMessage>> moveNext() {
        try {
            // 从本地取数据
            List<BabyCommentMessage> lstBabyCommentMessage = loadFromDb(mCurrStartIndex, COUNT_DEFAULT);
            // The page comes from the database as it is now, so the sync below, keyed on the last
            // message's createTime, can only affect later reads; its result is discarded.
            if (lstBabyCommentMessage.size() > 0) {
                // 从远程取数据
                long exif = lstBabyCommentMessage.get(lstBabyCommentMessage.size() - 1).comment.createTime;
                syncFromRemote(exif, COUNT_DEFAULT).get(new AsyncIgnoreResult());
                return new AsyncSuccess<>(wrapResult(lstBabyCommentMessage));
            }
        } catch (Exception e) {
            Statistics.onThrowable(e);
            return new AsyncError<>(e);
        }
        // Captured so that the read after the sync uses the index as it was when this call ran.
        final int currStartIndex = mCurrStartIndex;
        // The database is read only once the sync's result arrives, so newly saved messages can
        // fill the range that was empty.
        return new AsyncFutureAdapter<List<BabyCommentMessage>, Void>(syncFromRemote(mSinceExifTime, COUNT_DEFAULT)) {
            @Override
            public List<BabyCommentMessage> adapt(Void data) throws Exception {
                List<BabyCommentMessage> listData = loadFromDb(currStartIndex, COUNT_DEFAULT);
                return wrapResult(listData);
            }
        };
    }


    /**
     * 从远程同步最近40条数据，返回数据库中的前20条
     */
    public AsyncFuture<List<BabyCommentMessage>> reset() {
        // Asks for 40 messages from time 0 but returns only the first 20 rows; the cursor is
        // cleared after the read, then wrapResult moves the index to the row count.
        return new AsyncFutureAdapter<List<BabyCommentMessage>, Void>(syncFromRemote(0, COUNT_DEFAULT * 2)) {
            @Override
            public List<BabyCommentMessage> adapt(Void data) throws Exception {
                List<BabyCommentMessage> listData = loadFromDb(0, COUNT_DEFAULT);
                mCurrStartIndex = 0;
                mSinceExifTime = 0;
                return wrapResult(listData);
            }
        };
    }


    /**
     * Example: 20 rows are read and 3 belong to invalid babies, so 17 are returned and
     * mLastReadCount is 20.
     */
    private List<BabyCommentMessage> loadFromDb(int begin, int count) throws Exception {
        List<BabyInfo> babyInfos = Baby360.getAlbumManager().getBabyList();
        DBCommentMessageTable dbCommentMessageTable = new DBCommentMessageTable(SandBoxSql.getInstance());
        List<BabyCommentMessage> listMessage = dbCommentMessageTable.queryByRange(Baby360.getAlbumManager().getBabyIdList(), begin, count);
        mLastReadCount = listMessage.size();
        List<BabyCommentMessage> listBabyCommentMessage = new ArrayList<>();
        // 只保留属于有效宝贝的消息，并填上宝贝名称
        for (int i = 0; i < listMessage.size(); i++) {
            BabyCommentMessage babyCommentMessage = listMessage.get(i);
            BabyInfo babyInfo = Baby360.getBabyInfo(babyCommentMessage.comment.babyId, babyInfos);
            if (babyInfo.isValid()) {
                babyCommentMessage.babyName = babyInfo.babyName;
                listBabyCommentMessage.add(babyCommentMessage);
            }
        }
        return listBabyCommentMessage;
    }

    private AsyncFuture<Void> syncFromRemote(long exif, int count) {
        // Time 0 gives sort "down"; any other time asks for "up" relative to it.
        String sort = "up";
        if (exif == 0) {
            sort = "down";
        }
        // The time is divided by 1000 with truncation, e.g. 1,500,999 becomes 1,500; received
        // messages are stored by Baby360.saveNewMessages.
        return new AsyncFutureAdapter<Void, Baby360Message>(new ApiMessageCenter(mContext, exif / 1000, count, sort)) {
            @Override
            public Void adapt(Baby360Message data) throws Exception {
                Baby360.saveNewMessages(data);
                return null;
            }
        };
    }


    /**
     * 更新数据库的索引位置和已加载的最老一条数据的时间
     */
    private List<BabyCommentMessage> wrapResult(List<BabyCommentMessage> lstBabyCommentMessage) {
        // An empty list still advances the index by the rows read but leaves mSinceExifTime
        // unchanged.
        mCurrStartIndex += mLastReadCount;
        if (lstBabyCommentMessage.size() > 0) {
            mSinceExifTime = lstBabyCommentMessage.get(lstBabyCommentMessage.size() - 1).comment.createTime;
        }
        return lstBabyCommentMessage;
    }


}
