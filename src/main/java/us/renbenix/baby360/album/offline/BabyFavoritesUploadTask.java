/*
 * Sends the current user's pending favorite changes on photos, videos and stories to the server.
 * run gathers the items whose favorite record is not yet marked uploaded, then reads that record
 * again for each item. A live record becomes a like request and is marked uploaded; a record
 * marked deleted becomes a cancel-like request and is then removed locally. A failed request
 * leaves its record as it was for a later run, and nothing is sent while the app user id is empty.
 */
package us.renbenix.baby360.album.offline;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.renbenix.camera360.save.sandbox.SandBoxSql;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.album.api.ApiCancleLike;
import us.renbenix.baby360.album.api.ApiSendLike;
import us.renbenix.baby360.login.api.BaseResponse;
import us.renbenix.baby360.timeline.db.DBFavoriteRecord;
import us.renbenix.baby360.timeline.db.DBFavoriteTable;
import us.renbenix.baby360.timeline.db.DBPhotoTable;
import us.renbenix.baby360.timeline.db.DBStoryTable;
import us.renbenix.baby360.timeline.db.DBVideoTable;
import us.renbenix.baby360.timeline.model.BabyData;
import us.renbenix.baby360.timeline.model.BabyPhoto;
import us.renbenix.baby360.timeline.model.BabyStory;
import us.renbenix.baby360.timeline.model.BabyVideo;
import us.renbenix.baby360.utils.Statistics;
import us.renbenix.lib.async.Fault;

public class BabyFavoritesUploadTask implements Runnable {
    private final String TAG = BabyFavoritesUploadTask.class.getSimpleName();

    private Context mContext;

    public BabyFavoritesUploadTask(Context context) {
        this.mContext = context;
    }

    @Override
    public void run() {
        String appUserId = Baby360.getAppUserId();
        if (TextUtils.isEmpty(appUserId)) {
            return;
        }

        HttpStack stack = new HurlStack();
        BasicNetwork network = new BasicNetwork(stack);
        // Items come back in the order photos, videos, stories, each gathered by a query that
        // falls back to an empty list on error.
        List<BabyData> list = getFavoritesToUpload();
        try {
            DBFavoriteTable favoriteTable = new DBFavoriteTable(SandBoxSql.getInstance());
            for (BabyData data : list) {
                DBFavoriteRecord record = favoriteTable.queryByObjectId(data.id, data.getType(),
                        appUserId);
                // deleted == 0 marks a favorite that is still wanted, and any other value marks
                // one that was withdrawn. The server call uses the item's guid, while the local
                // record is keyed by the local id, type and user.
                if (record.deleted == 0) {
                    ApiSendLike uploadFavorite = new ApiSendLike(mContext, data.getGuid(),
                            data.getType(), data.getBabyId());
                    Response<BaseResponse<ApiSendLike.Data>> result =
                            uploadFavorite.executeSync(network);
                    // The failure is reported and the loop moves on; the record keeps uploaded 0,
                    // so the next run picks it up again.
                    if (!result.isSuccess()) {
                        Statistics.onThrowable(result.error);
                        continue;
                    }
                    if (result.result.status != BaseResponse.STATUS_OK) {
                        Statistics.onThrowable(new Fault(result.result.status, result.result.message));
                        continue;
                    }
                    // Setting uploaded to 1 takes the record out of the queryByUploaded(..., 0)
                    // results used below, so it is not sent again.
                    favoriteTable.updateUploaded(data.getId(), data.getType(), appUserId, 1);
                } else {
                    ApiCancleLike cancleLike = new ApiCancleLike(mContext, data.getGuid(),
                            data.getType(), data.getBabyId());
                    Response<BaseResponse<Object>> delResult = cancleLike.executeSync(network);
                    if (!delResult.isSuccess()) {
                        Statistics.onThrowable(delResult.error);
                        continue;
                    }
                    if (delResult.result.status != BaseResponse.STATUS_OK) {
                        Statistics.onThrowable(
                                new Fault(delResult.result.status, delResult.result.message));
                        continue;
                    }
                    // The local record is removed only after the server has accepted the cancel.
                    favoriteTable.deleteByObjectId(data.id, data.getType(), appUserId);
                }
            }
        } catch (Exception e) {
            // An exception ends the loop for the remaining items, while items already handled keep
            // their new state.
            Statistics.onThrowable(e);
        }
    }

    /**
     * Returns an empty list when no user id is set; otherwise it joins the photo, video and story
     * lists.
     */
    private List<BabyData> getFavoritesToUpload() {
        List<BabyData> list = new ArrayList<BabyData>();
        String appUserId = Baby360.getAppUserId();
        if (TextUtils.isEmpty(appUserId)) {
            return list;
        }

        List<BabyPhoto> photos = getMyFavoritePhotos(appUserId);
        list.addAll(photos);
        List<BabyVideo> videos = getMyFavoriteVideo(appUserId);
        list.addAll(videos);
        List<BabyStory> stories = getMyFavoriteStories(appUserId);
        list.addAll(stories);
        return list;
    }

    /**
     * Collects the dataId of each photo favorite record for this user with uploaded 0 and loads
     * those photos. An exception yields an empty list, so the other types are still collected.
     */
    private List<BabyPhoto> getMyFavoritePhotos(String appUserId) {
        List<BabyPhoto> photos;
        try {
            DBFavoriteTable favoriteTable = new DBFavoriteTable(SandBoxSql.getInstance());
            DBPhotoTable photoTable = new DBPhotoTable(SandBoxSql.getInstance());

            // type 1: photo
            List<DBFavoriteRecord> upFavorites = favoriteTable.queryByUploaded(
                    1, appUserId, 0);
            List<Integer> favoritePhotoIds = new ArrayList<Integer>();
            for (DBFavoriteRecord record : upFavorites) {
                favoritePhotoIds.add(record.dataId);
            }
            photos = photoTable.queryByIdList(favoritePhotoIds);
        } catch (Exception e) {
            Statistics.onThrowable(e);
            photos = new ArrayList<BabyPhoto>();
        }
        return photos;
    }

    /**
     * Video counterpart of getMyFavoritePhotos, with the same empty-list fallback on error.
     */
    private List<BabyVideo> getMyFavoriteVideo(String appUserId) {
        List<BabyVideo> videos;
        try {
            DBFavoriteTable favoriteTable = new DBFavoriteTable(SandBoxSql.getInstance());
            DBVideoTable videoTable = new DBVideoTable(SandBoxSql.getInstance());

            // type 2: video
            List<DBFavoriteRecord> upFavorites = favoriteTable.queryByUploaded(
                    2, appUserId, 0);
            List<Integer> favoriteVideoIds = new ArrayList<Integer>();
            for (DBFavoriteRecord record : upFavorites) {
                favoriteVideoIds.add(record.dataId);
            }
            videos = videoTable.queryByIdList(favoriteVideoIds);
        } catch (Exception e) {
            Statistics.onThrowable(e);
            videos = new ArrayList<BabyVideo>();
        }
        return videos;
    }

    /**
     * Story counterpart of getMyFavoritePhotos, with the same empty-list fallback on error.
     */
    private List<BabyStory> getMyFavoriteStories(String appUserId) {
        List<BabyStory> stories;
        try {
            DBFavoriteTable favoriteTable = new DBFavoriteTable(SandBoxSql.getInstance());
            DBStoryTable storyTable = new DBStoryTable(SandBoxSql.getInstance());

            // type 3: story
            List<DBFavoriteRecord> upFavorites = favoriteTable.queryByUploaded(
                    3, appUserId, 0);
            List<Integer> favoriteStoryIds = new ArrayList<Integer>();
            for (DBFavoriteRecord record : upFavorites) {
                favoriteStoryIds.add(record.dataId);
            }
            stories = storyTable.queryByIdList(favoriteStoryIds);
        } catch (Exception e) {
            Statistics.onThrowable(e);
            stories = new ArrayList<BabyStory>();
        }
        return stories;
    }
}
