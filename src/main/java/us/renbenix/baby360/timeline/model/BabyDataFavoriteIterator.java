/*
 * Pages through the current user's favorites for one baby, built on BabyTimeLineIterator. A page
 * of favorite records is read from the local table and split by data type. Each group is then
 * loaded by id from the photo, video or story table. A separate remote path requests a timeline
 * page. On a 200 response, the album synchronizer writes that page locally inside the background
 * handler before the response is returned.
 */
package us.renbenix.baby360.timeline.model;

import android.content.Context;
import android.text.TextUtils;

import com.renbenix.camera360.save.sandbox.SandBoxSql;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.login.api.BaseResponse;
import us.renbenix.baby360.login.model.BaseResponseAdapter;
import us.renbenix.baby360.timeline.api.ApiBabyTimeLine;
import us.renbenix.baby360.timeline.db.DBFavoriteRecord;
import us.renbenix.baby360.timeline.db.DBFavoriteTable;
import us.renbenix.baby360.timeline.db.DBPhotoTable;
import us.renbenix.baby360.timeline.db.DBStoryTable;
import us.renbenix.baby360.timeline.db.DBVideoTable;
import us.renbenix.lib.async.AsyncError;
import us.renbenix.lib.async.AsyncFuture;
import us.renbenix.lib.async.Handler;

public class BabyDataFavoriteIterator extends BabyTimeLineIterator {
    private static final String TAG = BabyDataFavoriteIterator.class.getSimpleName();

    public BabyDataFavoriteIterator(Context context, String babyId) {
        super(context, babyId);
        setAction(3);
    }

    @Override
    protected List<BabyData> loadDataListFromDb(int startPosition, int pageSize) throws Exception {
        DBFavoriteTable dbFavorite = new DBFavoriteTable(SandBoxSql.getInstance());
        // The page is chosen by startPosition and pageSize and limited to the current app user's
        // records.
        List<DBFavoriteRecord> records = dbFavorite.queryByRange(this.getBabyId(), startPosition, pageSize, Baby360.getAppUserId());
        List<Integer> photoIdList = new ArrayList<Integer>();
        List<Integer> videoIdList = new ArrayList<Integer>();
        List<Integer> wishIdList = new ArrayList<Integer>();

        for (int i = 0; i < records.size(); i++) {           //根据分页查本地收藏的数据id号，再分别去相应数据表中按ID查询数据
            DBFavoriteRecord record = records.get(i);
            // Type 1 is loaded as a photo, 2 as a video and 3 as a story; records of any other
            // type are skipped and add nothing to the page.
            if (record.dataType == 1) {
                photoIdList.add(record.dataId);
            } else if (record.dataType == 2) {
                videoIdList.add(record.dataId);
            } else if (record.dataType == 3) {
                wishIdList.add(record.dataId);
            }
        }
        // The result is ordered by type, photos first, then videos, then stories, rather than in
        // the order of the favorite records.
        List dataList = new ArrayList<>();
        if (!photoIdList.isEmpty()) {
            DBPhotoTable dbPhoto = new DBPhotoTable(SandBoxSql.getInstance());
            List<BabyPhoto> photoList = dbPhoto.queryByIdList(photoIdList);
            for (BabyPhoto photo : photoList) {
                if (!photo.getUri().contains("http")) {
                    photo.setUri("file://" + photo.getUri());
                }
            }
            dataList.addAll(photoList);
        }
        if (!videoIdList.isEmpty()) {
            DBVideoTable dbVideo = new DBVideoTable(SandBoxSql.getInstance());
            List<BabyVideo> videoList = dbVideo.queryByIdList(videoIdList);
            dataList.addAll(videoList);
        }
        if (!wishIdList.isEmpty()) {
            DBStoryTable dbStory = new DBStoryTable(SandBoxSql.getInstance());
            List<BabyStory> wishList = dbStory.queryByIdList(wishIdList);
            dataList.addAll(wishList);
        }
        return dataList;
    }

    private AsyncFuture<ApiBabyTimeLine.Data> syncFromRemote(long exifTime, int pageSize) {//从网络
        AsyncFuture<ApiBabyTimeLine.Data> babyTimeLineFuture;

        // A null or empty baby id fails at once with an AsyncError future, without calling the
        // server.
        if (TextUtils.isEmpty(this.getBabyId())) {
            babyTimeLineFuture = new AsyncError<ApiBabyTimeLine.Data>(new Exception("Empty baby id isn't allowed."));
        } else {
            // The value from getVisitedAndClean becomes the forceFlush argument, and exifTime is
            // divided by 1000 before it is sent.
            boolean forceFlush = Baby360.getMyAlbum().getVisitedAndClean();
            ApiBabyTimeLine babyTimeLine = new ApiBabyTimeLine(getContext(), exifTime / 1000, pageSize,
                    this.getBabyId(), forceFlush, getAction());

            babyTimeLine.setHandlerInBackground(new Handler<BaseResponse<ApiBabyTimeLine.Data>>() {
                @Override
                public BaseResponse<ApiBabyTimeLine.Data> adapt(BaseResponse<ApiBabyTimeLine.Data> o) throws Exception {
                    // Responses that are null or not status 200 pass through without syncing; the
                    // response object itself is returned either way.
                    if (o != null && o.status == 200) {
                        //Embed the time sync process into the Api framework.
                        getBabyAlbumSynchronizer().syncTimeLine(o.data);
                    }
                    return o;
                }
            });
            // BaseResponseAdapter wraps the API call to serve as the returned future.
            babyTimeLineFuture = new BaseResponseAdapter<ApiBabyTimeLine.Data>(babyTimeLine);
        }

        return babyTimeLineFuture;
    }

}
