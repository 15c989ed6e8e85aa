/*
 * Pages through message-center entries kept in the local message table, 20 rows at a time, and
 * pulls new entries from the server into that table. Each database page keeps only messages whose
 * baby is valid and labels them with the baby's name. wrapResult then moves the row cursor and
 * records the last message time for the next remote sync. moveFirst restarts paging, moveNext
 * continues it, and reset fetches a double-size batch before starting again at the first row.
 */
package us.renbenix.baby360.comment;

import android.content.Context;

import com.renbenix.camera360.save.sandbox.SandBoxSql;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.album.api.ApiMessageCenterV2;
import us.renbenix.baby360.album.model.BabyInfo;
import us.renbenix.baby360.album.offline.BabyAlbumSynchronizer;
import us.renbenix.baby360.login.model.BaseResponseAdapter;
import us.renbenix.baby360.timeline.db.DBMessageTable;
import us.renbenix.baby360.timeline.model.BabyMessage;
import us.renbenix.baby360.utils.Statistics;
import us.renbenix.lib.async.AsyncError;
import us.renbenix.lib.async.AsyncFuture;
import us.renbenix.lib.async.AsyncFutureAdapter;
import us.renbenix.lib.async.AsyncIgnoreResult;
import us.renbenix.lib.async.AsyncSuccess;

public class BabyMessageIterator {
    private static final String TAG = BabyMessageIterator.class.getSimpleName();
    public static final int COUNT_DEFAULT = 20;
    private Context mContext;

    /**
     * Offset of the next database page. It counts raw rows read, including rows that were filtered
     * out.
     */
    private int mCurrStartIndex = 0;
    /**
     * createTime of the last message returned, used as the since-time when a page has to come from
     * the server.
     */
    private long mSinceExifTime = 0;
    private int mLastDbRowCount = 0;

    public BabyMessageIterator(Context context) {
        mContext = context;
    }

    public AsyncFuture<List<BabyMessage>> moveFirst() {
        mSinceExifTime = 0;
        mCurrStartIndex = 0;
        return moveNext();
    }

    public AsyncFuture<List<BabyMessage>> moveNext() {
        try {
            List<BabyMessage> messagesDb = loadFromDb(mCurrStartIndex, COUNT_DEFAULT);

            // When the database already has rows, the page is returned at once. A remote sync for
            // the entries after the last row's time is started and its result is ignored.
            if (messagesDb.size() > 0) {
                long lastMessageTime = messagesDb.get(messagesDb.size() - 1).createTime;
                syncFromRemote(lastMessageTime, COUNT_DEFAULT).get(new AsyncIgnoreResult<Void>());
                return new AsyncSuccess<List<BabyMessage>>(wrapResult(messagesDb));
            }
        } catch (Exception e) {
            Statistics.onThrowable(e);
            return new AsyncError<List<BabyMessage>>(e);
        }

        // The cursor values are copied so the deferred read uses the position from the time of
        // this call, even if the fields change before the sync completes.
        final int currStartIndex = mCurrStartIndex;
        final long sinceExifTime = mSinceExifTime;
        return new AsyncFutureAdapter<List<BabyMessage>, Void>(syncFromRemote(
                sinceExifTime, COUNT_DEFAULT)) {
            @Override
            public List<BabyMessage> adapt(Void data) throws Exception {
                List<BabyMessage> list = loadFromDb(currStartIndex, COUNT_DEFAULT);
                return wrapResult(list);
            }
        };
    }

    public AsyncFuture<List<BabyMessage>> reset() {
        // Fetches 40 entries from the server, counting down from the newest. Only when that sync
        // succeeds are the cursors cleared and the first page read.
        return new AsyncFutureAdapter<List<BabyMessage>, Void>(syncFromRemote(0, COUNT_DEFAULT * 2)) {
            @Override
            public List<BabyMessage> adapt(Void data) throws Exception {
                mCurrStartIndex = 0;
                mSinceExifTime = 0;
                List<BabyMessage> list = loadFromDb(0, COUNT_DEFAULT);
                return wrapResult(list);
            }
        };
    }

    private List<BabyMessage> loadFromDb(int start, int count) throws Exception {
        List<BabyInfo> listBabyInfo = Baby360.getAlbumManager().getBabyList();

        DBMessageTable dbCommentMessageTable = new DBMessageTable(SandBoxSql.getInstance());
        List<BabyMessage> listBabyCommentMessage = dbCommentMessageTable.queryByRange(Baby360.getAlbumManager().getBabyIdList(), start, count);
        // The raw count is recorded before filtering. If 20 rows come back and 3 belong to invalid
        // babies, 17 are returned but the cursor still moves by 20.
        mLastDbRowCount = listBabyCommentMessage.size();
        List<BabyMessage> listCommentMessage = new ArrayList<BabyMessage>();
        for (int i = 0; i < listBabyCommentMessage.size(); i++) {
            BabyMessage babyCommentMessage = listBabyCommentMessage.get(i);
            BabyInfo babyInfo = Baby360.getBabyInfo(babyCommentMessage.babyId, listBabyInfo);
            // getBabyInfo must return a non-null object here; messages for babies that are not
            // valid are dropped from the page.
            if (babyInfo.isValid()) {
                babyCommentMessage.babyName = babyInfo.babyName;

                listCommentMessage.add(babyCommentMessage);
            }
        }

        return listCommentMessage;
    }

    private AsyncFuture<Void> syncFromRemote(long sinceTime, int count) {
        // A since-time of 0 requests the latest entries ("down"); otherwise entries are requested
        // relative to that time ("up").
        String direction = sinceTime == 0 ? "down" : "up";
        // The time is divided by 1000 before it is sent, so 1500000000123 becomes 1500000000.
        ApiMessageCenterV2 request = new ApiMessageCenterV2(mContext, sinceTime / 1000, count, direction);
        BaseResponseAdapter<ApiMessageCenterV2.Data> responseAdapter = new BaseResponseAdapter<ApiMessageCenterV2.Data>(request);
        return new AsyncFutureAdapter<Void, ApiMessageCenterV2.Data>(responseAdapter) {

            @Override
            public Void adapt(ApiMessageCenterV2.Data data) throws Exception {
                BabyAlbumSynchronizer synchronizer = new BabyAlbumSynchronizer(mContext, Baby360.getMyAlbum().getBabyId());
                // The fetched messages are stored in the local table, and later loadFromDb calls
                // read them from there.
                BabyAlbumSynchronizer.saveNewMessages(data.message);
                return null;
            }
        };
    }

    /**
     * The cursor advances by the number of database rows read for the page. An empty list leaves
     * mSinceExifTime unchanged.
     */
    private List<BabyMessage> wrapResult(List<BabyMessage> list) {
        mCurrStartIndex += mLastDbRowCount;
        if (list.size() > 0) {
            mSinceExifTime = list.get(list.size() - 1).createTime;
        }
        return list;
    }


}
