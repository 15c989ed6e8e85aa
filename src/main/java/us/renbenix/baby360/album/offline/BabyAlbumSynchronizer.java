/*
 * Pulls baby album data from the server and merges it into the local database tables reached
 * through SandBoxSql, scoped to the baby id given at construction. syncTimeLine takes one decoded
 * timeline payload and applies it in a fixed order: photos, body records, banners, videos,
 * stories, comments, then favorites. Photos, videos, stories and banners arrive as a valid list to
 * merge and an invalid list of ids to delete. The single-item methods and the comment methods
 * return AsyncFuture values whose background handler writes to the database before the caller gets
 * the result, while syncNavigation and syncBabyMembers block on executeSync. Server timestamps are
 * scaled by 1000 on the way in, and rows flagged by isDirty or isUploaded keep their local values
 * instead of being overwritten.
 */
package us.renbenix.baby360.album.offline;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.renbenix.album.common.PGLog;
import com.renbenix.camera360.save.sandbox.SandBoxSql;
import com.renbenix.lib.log.GLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.album.api.ApiGetBabyMember;
import us.renbenix.baby360.album.api.ApiGetComment;
import us.renbenix.baby360.album.api.ApiGetPhoto;
import us.renbenix.baby360.album.api.ApiGetStory;
import us.renbenix.baby360.album.api.ApiGetVideo;
import us.renbenix.baby360.album.api.ApiMessageCenterV2;
import us.renbenix.baby360.album.api.ApiNavigation;
import us.renbenix.baby360.album.archive.BabyFamilyCache;
import us.renbenix.baby360.album.model.BabyFamily;
import us.renbenix.baby360.album.model.BabyMember;
import us.renbenix.baby360.login.api.BaseResponse;
import us.renbenix.baby360.login.model.BaseResponseAdapter;
import us.renbenix.baby360.timeline.api.ApiBabyTimeLine;
import us.renbenix.baby360.timeline.db.DBBannerTable;
import us.renbenix.baby360.timeline.db.DBBodyTable;
import us.renbenix.baby360.timeline.db.DBCommentTable;
import us.renbenix.baby360.timeline.db.DBFavoriteRecord;
import us.renbenix.baby360.timeline.db.DBFavoriteTable;
import us.renbenix.baby360.timeline.db.DBMessageTable;
import us.renbenix.baby360.timeline.db.DBPhotoDelRecord;
import us.renbenix.baby360.timeline.db.DBPhotoDelTable;
import us.renbenix.baby360.timeline.db.DBPhotoTable;
import us.renbenix.baby360.timeline.db.DBStoryTable;
import us.renbenix.baby360.timeline.db.DBTimeLineRecord;
import us.renbenix.baby360.timeline.db.DBTimeLineTable;
import us.renbenix.baby360.timeline.db.DBVideoTable;
import us.renbenix.baby360.timeline.model.BabyBanner;
import us.renbenix.baby360.timeline.model.BabyBody;
import us.renbenix.baby360.timeline.model.BabyComment;
import us.renbenix.baby360.timeline.model.BabyData;
import us.renbenix.baby360.timeline.model.BabyDataHelper;
import us.renbenix.baby360.timeline.model.BabyMessage;
import us.renbenix.baby360.timeline.model.BabyNavigation;
import us.renbenix.baby360.timeline.model.BabyPhoto;
import us.renbenix.baby360.timeline.model.BabyStory;
import us.renbenix.baby360.timeline.model.BabyVideo;
import us.renbenix.baby360.utils.Statistics;
import us.renbenix.lib.async.AsyncError;
import us.renbenix.lib.async.AsyncFuture;
import us.renbenix.lib.async.AsyncFutureAdapter;
import us.renbenix.lib.async.AsyncFutureHandler;
import us.renbenix.lib.async.AsyncSuccess;
import us.renbenix.lib.async.Handler;

/**
 * Each instance only holds a context and a baby id; table helpers are created fresh over the
 * shared SandBoxSql instance inside each call, so no database state lives on the object.
 */
public class BabyAlbumSynchronizer {
    private static final String TAG = BabyAlbumSynchronizer.class.getSimpleName();
    /**
     * Used to build the API requests and the family cache; the comment requests are given its
     * application context instead.
     */
    private Context mContext;
    /**
     * Stamped onto body records, used to scope body lookups and banner deletion, passed to several
     * API requests, and used to pick this baby's family in syncBabyMembers.
     */
    private String mBabyId;

    public BabyAlbumSynchronizer(Context context, String babyId) {
        mContext = context;
        mBabyId = babyId;
    }

    /**
     * Runs synchronously on the caller's thread, and any exception from a table helper propagates.
     * Only the photo and story batches run inside their own transactions, so rows written before a
     * failure stay written.
     */
    public void syncTimeLine(ApiBabyTimeLine.Data data) throws Exception{
        long beginTimeMillis = System.currentTimeMillis();
        // Valid photos are merged before invalid ids are deleted, so a picId that appears in both
        // lists ends up removed.
        if (data.pics != null && data.pics.valid != null) {
            saveBabyPhotos(data.pics.valid);
        }
        DBPhotoTable dbPhotoTable = new DBPhotoTable(SandBoxSql.getInstance());
        if (data.pics != null && data.pics.invalid != null) {
            for (ApiBabyTimeLine.PhotoInvalidRecord invalidRecord : data.pics.invalid) {
                dbPhotoTable.deleteByPicId(invalidRecord.picId);
            }
        }

        //sync body
        DBBodyTable dbBodyTable = new DBBodyTable(SandBoxSql.getInstance());
        if (data.body != null) {
            for (BabyBody babyBody : data.body) {
                babyBody.babyId = mBabyId;
                //保存到数据库
                babyBody.day *= 1000;
                // A body record new to this device is stored as already uploaded.
                babyBody.isUploaded = 1;
                BabyBody localBody =  dbBodyTable.queryByCreateTime(mBabyId, babyBody.day);
                if (localBody == null) {
                    dbBodyTable.insert(babyBody);
                } else {
                    // An existing row keeps its local id and its own upload flag, so the update
                    // overwrites that row and a pending local change stays flagged.
                    babyBody.id = localBody.id;
                    babyBody.isUploaded = localBody.isUploaded;
                    dbBodyTable.update(babyBody);
                }
            }
        }
        // Banners are replaced, not merged: syncBabyBanners clears this baby's banners before
        // inserting the valid ones.
        syncBabyBanners(data.banner);

        DBVideoTable dbVideoTable = new DBVideoTable(SandBoxSql.getInstance());

        //视频
        if (data.videos != null) {
            if (data.videos.valid != null) {
                for (BabyVideo babyVideo : data.videos.valid) {
                    // Videos are matched on the server id vId, not on the local row id.
                    BabyVideo localVideo = dbVideoTable.queryByVideoId(babyVideo.vId);
                    if (localVideo == null) {
                        // Only new rows get both times scaled on the object itself; the update
                        // branch below scales exifTime into the stored value and leaves babyVideo
                        // unchanged.
                        babyVideo.exifTime *= 1000;
                        babyVideo.createTime *= 1000;
                        long id = dbVideoTable.insert(babyVideo);
                        // An id of 0 or less is not copied back. syncMyFavorites later reads
                        // babyVideo.id to find the favorite record.
                        if (0 < id) {
                            babyVideo.id = (int) id;
                        }
                    } else {
                        // The local row id is copied into the server object so that
                        // syncMyFavorites looks up favorites by the local id.
                        babyVideo.id = localVideo.id;
                        ContentValues values = new ContentValues();
                        values.put("exifTime", babyVideo.exifTime*1000L);
                        values.put("width", babyVideo.getWidth());
                        values.put("height", babyVideo.getHeight());
                        values.put("duration", babyVideo.duration);
                        values.put("url", babyVideo.url);
                        values.put("babyId", babyVideo.babyId);
                        values.put("userId", babyVideo.userId);
                        values.put("openUrl", babyVideo.openUrl);
                        values.put("roleName", babyVideo.roleName);
                        // The server description is written only when the local row's isDirty is
                        // not 1, so a row marked dirty keeps its local description.
                        if (localVideo.isDirty != 1) {
                            values.put("description", babyVideo.getJsonDescription());
                        }
                        dbVideoTable.update(localVideo.id, values);
                    }
                }
            }
            // Invalid video ids are deleted after the valid list is merged, so an id present in
            // both lists ends up removed.
            if (data.videos.invalid != null) {
                for (ApiBabyTimeLine.VideoInvalidRecord invalidRecord : data.videos.invalid) {
                    dbVideoTable.deleteByVideoId(invalidRecord.vId);
                }
            }
        }

        // stories
        if (data.stories != null && data.stories.valid != null) {
            // saveBabyStories scales each new story's day and sets its local id, which
            // syncMyFavorites relies on below.
            saveBabyStories(data.stories.valid);
        }

        if (data.stories != null && data.stories.invalid != null) {
            DBStoryTable dbStoryTable = new DBStoryTable(SandBoxSql.getInstance());
            for (ApiBabyTimeLine.StoryInvalidRecord invalidRecord : data.stories.invalid) {
                dbStoryTable.deleteByStoryId(invalidRecord.storyId);
            }
        }

        // Top-level timeline comments are saved as given, so their dataType and dataId must
        // already name the parent; saveBabyComments uses them to find or create the local parent
        // row.
        saveBabyComments(data.comment);
        // Runs last because it matches favorites by the local ids that the photo, video and story
        // saves above copied into the payload objects.
        syncMyFavorites(data);

        long endTimeMillis = System.currentTimeMillis();
        long delta = endTimeMillis - beginTimeMillis;
        Map<String, String> consume = new HashMap<String, String>();
        // The elapsed time is reported as a 200 ms bucket, e.g. delta 450 gives 450/200 = 2, so
        // the label is "400~600".
        consume.put("time consumption", new StringBuilder().append(delta/200*200).append("~").append((delta/200+1)*200).toString());
        Statistics.onPerformance("pull-timeline", consume);
    }

    /**
     * Blocks on the request and caches the navigation data only when a response arrives with
     * STATUS_OK; a null response or any other status leaves the cache as it was.
     */
    public void syncNavigation() {
        ApiNavigation apiNavigation = new ApiNavigation(mContext, mBabyId);
        Response<BaseResponse<BabyNavigation>> response = apiNavigation.executeSync();
        if (response != null && response.result != null) {
            if (response.result.status == BaseResponse.STATUS_OK) {
                Baby360.getMyAlbum().getNavigationCache().save(response.result.data);
            }
        }
    }

    /**
     * Reconciles the current app user's favorites with the like lists in the payload. Items are
     * matched by their local id and type, so this must run after the saves that set those ids.
     */
    private void syncMyFavorites(ApiBabyTimeLine.Data data) throws Exception {
        String userId = Baby360.getAppUserId();
        DBFavoriteTable dbFavoriteTable = new DBFavoriteTable(SandBoxSql.getInstance());

        // Photos, videos and stories are checked together through the shared BabyData type;
        // getType separates them in the favorite table.
        List<BabyData> dataList = new ArrayList<BabyData>();
        if (data.pics != null && data.pics.valid != null) {
            dataList.addAll(data.pics.valid);
        }
        if (data.videos != null && data.videos.valid != null) {
            dataList.addAll(data.videos.valid);
        }
        if (data.stories != null && data.stories.valid != null) {
            dataList.addAll(data.stories.valid);
        }

        for (BabyData item : dataList) {
            DBFavoriteRecord record = dbFavoriteTable.queryByObjectId(item.id, item.getType(), userId);
            // The server lists this user as liking the item: a missing record is created, and an
            // existing record with isUploaded 0 is set to 1.
            if (item.like != null && item.like.contains(userId)) {
                if (record == null) {
                    DBFavoriteRecord dbFavoriteRecord = new DBFavoriteRecord();
                    dbFavoriteRecord.dataId = item.id;
                    dbFavoriteRecord.dataType = item.getType();
                    dbFavoriteRecord.babyId = item.babyId;
                    dbFavoriteRecord.userId = userId;
                    dbFavoriteRecord.createTime = System.currentTimeMillis()/1000;
                    dbFavoriteTable.insert(dbFavoriteRecord);
                } else if (record.isUploaded == 0) {
                    ContentValues values = new ContentValues();
                    values.put("isUploaded", "1");
                    dbFavoriteTable.update(record.id, values);
                }
            }
            // A like that the server no longer lists is deleted only when its record has
            // isUploaded 1. A record still at 0 is kept even when the server omits the user, e.g.
            // an empty like list removes uploaded records but leaves those at 0.
            if ((item.like == null || item.like.isEmpty() || !item.like.contains(userId)) && record != null && record.isUploaded == 1) {
                dbFavoriteTable.deleteById(record.id);
            }
        }
    }

    /**
     * Fetches one photo by server id. The background handler stores it before the
     * BaseResponseAdapter hands the data to the caller.
     */
    public AsyncFuture<BabyPhoto> syncPhoto(final String picId) {
        ApiGetPhoto apiGetPhoto = new ApiGetPhoto(mContext, picId);
        apiGetPhoto.setHandlerInBackground(new Handler<BaseResponse<BabyPhoto>>() {
            @Override
            public BaseResponse<BabyPhoto> adapt(BaseResponse<BabyPhoto> result) throws Exception {
                // Only a STATUS_OK response is written; any other status is passed through
                // unchanged.
                if (result.status == BaseResponse.STATUS_OK) {
                    DBPhotoTable dbPhotoTable = new DBPhotoTable(SandBoxSql.getInstance());
                    //保存到数据库
                    result.data.exifTime *= 1000;
                    result.data.setUploaded(1);
                    // Upsert keyed on the server picId: insert when absent, otherwise update the
                    // existing row by picId.
                    if (!dbPhotoTable.exists(picId)) {
                        dbPhotoTable.insert(result.data);
                    } else {
                        dbPhotoTable.updateByPicId(result.data);
                    }
                }
                return result;
            }
        });
        return new BaseResponseAdapter<BabyPhoto>(apiGetPhoto);
    }

    /**
     * Fetches one story by server id and stores it in the background before the adapter hands it
     * on.
     */
    public AsyncFuture<BabyStory> syncStory(final String storyId) {
        ApiGetStory apiGetStory = new ApiGetStory(mContext, mBabyId, storyId);
        apiGetStory.setHandlerInBackground(new Handler<BaseResponse<BabyStory>>() {
            @Override
            public BaseResponse<BabyStory> adapt(BaseResponse<BabyStory> result) throws Exception {
                if (result !=null && result.data != null) {
                    if (result.status == BaseResponse.STATUS_OK) {
                        DBStoryTable dbStoryTable = new DBStoryTable(SandBoxSql.getInstance());
                        //保存到数据库
                        result.data.day *= 1000;
                        BabyStory babyStory = dbStoryTable.queryByStoryId(storyId);
                        if (babyStory == null) {
                            result.data.isUploaded = 1;
                            dbStoryTable.insert(result.data);
                        } else if (babyStory.isUploaded == 1) {
                            dbStoryTable.updateByStoryId(result.data);
                        }
                    }
                }
                return result;
            }
        });
        return new BaseResponseAdapter<BabyStory>(apiGetStory);
    }

    /**
     * Fetches one video by server id and merges it the same way syncTimeLine does. A new row is
     * inserted from the server object, while an existing row gets field updates with the
     * description kept when isDirty is 1.
     */
    public AsyncFuture<BabyVideo> syncVideo(final String vId){
        ApiGetVideo apiGetVideo = new ApiGetVideo(mContext, mBabyId, vId);
        apiGetVideo.setHandlerInBackground(new Handler<BaseResponse<BabyVideo>>() {
            @Override
            public BaseResponse<BabyVideo> adapt(BaseResponse<BabyVideo> result) throws Exception {
                if (result != null && result.status == BaseResponse.STATUS_OK && result.data != null) {
                    DBVideoTable dbVideoTable = new DBVideoTable(SandBoxSql.getInstance());
                    result.data.exifTime *= 1000;
                    BabyVideo localVideo = dbVideoTable.queryByVideoId(vId);
                    if (localVideo == null) {
                        dbVideoTable.insert(result.data);
                    } else {
                        ContentValues values = new ContentValues();
                        values.put("exifTime", result.data.exifTime);
                        values.put("width", result.data.getWidth());
                        values.put("height", result.data.getHeight());
                        values.put("duration", result.data.duration);
                        values.put("url", result.data.url);
                        values.put("babyId", result.data.babyId);
                        values.put("userId", result.data.userId);
                        values.put("roleName", result.data.roleName);
                        if (localVideo.isDirty != 1) {
                            values.put("description", result.data.getJsonDescription());
                        }
                        dbVideoTable.update(localVideo.id, values);
                    }
                }
                return result;
            }
        });
        return new BaseResponseAdapter<BabyVideo>(apiGetVideo);
    }


    /**
     * Synchronized on the instance, so two calls on the same synchronizer cannot interleave their
     * delete and insert steps.
     */
    private synchronized void syncBabyBanners(ApiBabyTimeLine.Banners banner) throws Exception {
        DBBannerTable dbBannerTable = new DBBannerTable(SandBoxSql.getInstance());
        // All of this baby's banners are deleted first, even when banner is null, so a payload
        // without banners clears them locally.
        dbBannerTable.deleteByBabyId(mBabyId);
        if (banner != null) {
            if (banner.valid != null) {
                for (BabyBanner babyBanner : banner.valid) {
                    // Both times are scaled by 1000 before insert, e.g. an onlineTime of
                    // 1500000000 is stored as 1500000000000.
                    babyBanner.onlineTime *= 1000;
                    babyBanner.createTime *= 1000;
                    dbBannerTable.insert(babyBanner);
                }
            }

            // Invalid ids are deleted after the inserts, so a banner listed in both lists ends up
            // removed.
            if (banner.invalid != null) {
                for (ApiBabyTimeLine.BannerInvalidRecord invalidRecord : banner.invalid) {
                    dbBannerTable.deleteByBannerId(invalidRecord.bannerId);
                }
            }
        }
    }

    /**
     * Dispatches on the runtime type and passes the local row id from BabyDataHelper; any other
     * type, or null, gets an already-completed future holding false.
     */
    public AsyncFuture<Boolean> syncBabyDataComments(Object babyData) {
        if (babyData instanceof BabyPhoto) {
            return  syncPhotoComments(BabyDataHelper.getId(babyData));
        } else if (babyData instanceof BabyVideo) {
            return syncVideoComments(BabyDataHelper.getId(babyData));
        } else if (babyData instanceof BabyStory) {
            return syncStoryComments(BabyDataHelper.getId(babyData));
        }
        return new AsyncSuccess<Boolean>(false);
    }

    /**
     * Looks up the photo by local id to get its server picId, then requests that photo's comments
     * using comment type 1.
     */
    private AsyncFuture<Boolean> syncPhotoComments(final int photoId) {
        try {
            DBPhotoTable dbPhotoTable = new DBPhotoTable(SandBoxSql.getInstance());
            BabyPhoto babyPhoto = dbPhotoTable.queryById(photoId);
            // A photo that is gone, or has no server id because it has not been uploaded, has no
            // server comments, so no request is made.
            if (babyPhoto == null || TextUtils.isEmpty(babyPhoto.getPicId())) {
                return new AsyncSuccess<Boolean>(false);
            }

            ApiGetComment apiGetComment = new ApiGetComment(mContext.getApplicationContext(), babyPhoto.getPicId(), 1, mBabyId);
            apiGetComment.setHandlerInBackground(new Handler<BaseResponse<List<BabyComment>>>() {
                @Override
                public BaseResponse<List<BabyComment>> adapt(BaseResponse<List<BabyComment>> result) throws Exception {
                    // The fetched comments are saved first, and then local server-origin comments
                    // missing from the list are deleted, so after a STATUS_OK response the local
                    // comments for this photo match the server.
                    if (result != null && result.status == BaseResponse.STATUS_OK) {
                        saveBabyComments(result.data);
                        syncDeletedBabyComments(photoId, 1, result.data);
                    }

                    return result;
                }
            });
            // The future yields true whenever the request completes, whatever the status. Only the
            // handler above depends on STATUS_OK.
            return new AsyncFutureAdapter<Boolean, BaseResponse<List<BabyComment>>>(apiGetComment) {
                @Override
                public Boolean adapt(BaseResponse<List<BabyComment>> value) throws Exception {
                    return true;
                }
            };
        } catch (Exception e) {
            return new AsyncError<Boolean>(e);
        }
    }

    /**
     * Same flow as syncPhotoComments for a video, using comment type 2 and the video's server vId;
     * an empty vId gives false without a request.
     */
    private AsyncFuture<Boolean> syncVideoComments(final int videoId) {
        try {
            DBVideoTable dbVideoTable = new DBVideoTable(SandBoxSql.getInstance());
            BabyVideo babyVideo = dbVideoTable.queryById(videoId);
            if (TextUtils.isEmpty(babyVideo.vId)) {
                return new AsyncSuccess<Boolean>(false);
            }

            ApiGetComment apiGetComment = new ApiGetComment(mContext.getApplicationContext(), babyVideo.vId, 2, mBabyId);
            apiGetComment.setHandlerInBackground(new Handler<BaseResponse<List<BabyComment>>>() {
                @Override
                public BaseResponse<List<BabyComment>> adapt(BaseResponse<List<BabyComment>> result) throws Exception {
                    if (result != null && result.status == BaseResponse.STATUS_OK) {
                        saveBabyComments(result.data);
                        syncDeletedBabyComments(videoId, 2, result.data);
                    }

                    return result;
                }
            });
            return new AsyncFutureAdapter<Boolean, BaseResponse<List<BabyComment>>>(apiGetComment) {
                @Override
                public Boolean adapt(BaseResponse<List<BabyComment>> value) throws Exception {
                    return true;
                }
            };
        } catch (Exception e) {
            return new AsyncError<Boolean>(e);
        }
    }

    /**
     * Same flow for a story, using comment type 3 and the story's server storyId; an empty storyId
     * gives false without a request.
     */
    private AsyncFuture<Boolean> syncStoryComments(final int storyId) {
        try {
            DBStoryTable dbStoryTable = new DBStoryTable(SandBoxSql.getInstance());
            BabyStory babyStory = dbStoryTable.queryById(storyId);
            if (TextUtils.isEmpty(babyStory.storyId)) {
                return new AsyncSuccess<Boolean>(false);
            }

            ApiGetComment apiGetComment = new ApiGetComment(mContext.getApplicationContext(), babyStory.storyId, 3, mBabyId);
            apiGetComment.setHandlerInBackground(new Handler<BaseResponse<List<BabyComment>>>() {
                @Override
                public BaseResponse<List<BabyComment>> adapt(BaseResponse<List<BabyComment>> result) throws Exception {
                    if (result != null && result.status == BaseResponse.STATUS_OK) {
                        saveBabyComments(result.data);
                        syncDeletedBabyComments(storyId, 3, result.data);
                    }

                    return result;
                }
            });
            return new AsyncFutureAdapter<Boolean, BaseResponse<List<BabyComment>>>(apiGetComment) {
                @Override
                public Boolean adapt(BaseResponse<List<BabyComment>> value) throws Exception {
                    return true;
                }
            };
        } catch (Exception e) {
            return new AsyncError<Boolean>(e);
        }
    }

    /**
     * Fetches messages newer than the newest stored one and saves them before the caller gets the
     * data.
     */
    public AsyncFuture<ApiMessageCenterV2.Data> syncNewMessages() {
        long msgMaxId = 0;
        try {
            DBMessageTable dbMessageTable = new DBMessageTable(SandBoxSql.getInstance());
            // Takes the top message across every baby id that the album manager knows, not only
            // this synchronizer's baby.
            BabyMessage commentMessage = dbMessageTable.queryTop(Baby360.getAlbumManager().getBabyIdList());
            if (commentMessage != null) {
                // Stored times were scaled by 1000 on save, so dividing puts the cursor back in
                // the server's unit, e.g. 1500000000000 becomes 1500000000.
                msgMaxId = commentMessage.createTime / 1000;
            }
        } catch (Exception e) {
            Statistics.onThrowable(e);
        }


        // Asks for up to 20 messages in the "down" direction from msgMaxId.
        ApiMessageCenterV2 apiMessageCenter = new ApiMessageCenterV2(mContext, msgMaxId, 20, "down");
        BaseResponseAdapter<ApiMessageCenterV2.Data> moreMessageAsyncFuture = new BaseResponseAdapter<ApiMessageCenterV2.Data>(apiMessageCenter);

        return new AsyncFutureHandler<ApiMessageCenterV2.Data>(moreMessageAsyncFuture) {
            @Override
            public ApiMessageCenterV2.Data adapt(ApiMessageCenterV2.Data result) throws Exception {
                saveNewMessages(result.message);
                return result;
            }
        };
    }

    /**
     * Upserts messages by messageId in one transaction on the shared write database. Because
     * endTransaction runs in finally and setTransactionSuccessful is reached only after the loop,
     * an exception part way through rolls back every row in the batch.
     */
    public static void saveNewMessages(List<BabyMessage> baby360Message) throws Exception {
        DBMessageTable dbCommentMessageTable = new DBMessageTable(SandBoxSql.getInstance());
        SandBoxSql.getInstance().getWriteSQLDB().beginTransaction();
        try {
            for (int i = 0; i < baby360Message.size(); i ++) {
                BabyMessage commentMessage = baby360Message.get(i);
                //保存到数据库
                boolean exists = dbCommentMessageTable.exists(commentMessage.messageId);
                if (!exists) {
                    commentMessage.createTime *= 1000;
                    dbCommentMessageTable.insert(commentMessage);
                } else {
                    // Both branches scale createTime, so inserted and updated rows are stored in
                    // the same unit that syncNewMessages divides back.
                    commentMessage.createTime *= 1000;
                    dbCommentMessageTable.updateByMsgId(commentMessage);
                }
            }
            SandBoxSql.getInstance().getWriteSQLDB().setTransactionSuccessful();
        } finally {
            SandBoxSql.getInstance().getWriteSQLDB().endTransaction();
        }
    }

    /**
     * Merges server photos inside one transaction, and their nested comments are written inside
     * the same transaction. Each photo is matched by server picId, and its local row id is copied
     * into the item for later favorite matching.
     */
    public void saveBabyPhotos(List<BabyPhoto> validRecords) throws Exception {
        DBPhotoTable dbPhotoTable = new DBPhotoTable(SandBoxSql.getInstance());
        DBPhotoDelTable dbPhotoDelTable = new DBPhotoDelTable(SandBoxSql.getInstance());
        DBTimeLineTable dbTimeLineTable = new DBTimeLineTable(SandBoxSql.getInstance());

        SandBoxSql.getInstance().getWriteSQLDB().beginTransaction();
        try {
            for (BabyPhoto item : validRecords) {
                BabyPhoto babyPhoto = dbPhotoTable.queryByPicId(item.picId);
                if (babyPhoto == null) {
                    //检查是否已经被删除
                    DBPhotoDelRecord delRecord = dbPhotoDelTable.queryByPicId(item.getPicId());
                    if (delRecord == null) {
                        //保存到数据库
                        item.exifTime *= 1000;
                        // New photos are stored as uploaded, and the returned row id is copied
                        // back only when it is greater than 0.
                        item.setUploaded(1);
                        long id = dbPhotoTable.insert(item);
                        if (0 < id) {
                            GLogger.v(TAG, "downloaded picture item:" + item.getUri());
                            item.setId((int) id);
                        }

                        // Nested comments are tagged with the parent's server picId and type 1,
                        // which saveBabyComments needs to link each one to this photo row.
                        if (item.comment != null) {
                            for (BabyComment comment : item.comment) {
                                comment.dataId = item.picId;
                                comment.dataType = 1;
                            }
                        }

                        saveBabyComments(item.comment);
                    }
                } else {
                    item.setId(babyPhoto.getId());
                    // The stored time is updated with the scaled exifTime, e.g. 1500000000 becomes
                    // 1500000000000, while item.exifTime itself stays unscaled.
                    dbPhotoTable.updateTokenMillis(babyPhoto.getId(), item.exifTime*1000L, false);
                    ContentValues values = new ContentValues();
                    values.put("userId", item.userId);
                    values.put("role", item.roleName);
                    values.put("imageAve", item.getImageAve());

                    // The description is overwritten only when the local row's isDirty is not 1,
                    // which keeps local edits to the description.
                    if (babyPhoto.isDirty != 1) {
                        values.put("description", item.getJsonDescription());
                    }
                    dbPhotoTable.update(babyPhoto.getId(), values);

                    // update timeline data
                    DBTimeLineRecord lineRecord = dbTimeLineTable.queryByObjectId(babyPhoto.getId(), 1);
                    if (lineRecord == null) {
                        DBTimeLineRecord dbTimeLineRecord = new DBTimeLineRecord();
                        dbTimeLineRecord.dataId = babyPhoto.getId();
                        dbTimeLineRecord.dataType = 1;
                        dbTimeLineRecord.babyId = babyPhoto.getBabyId();
                        dbTimeLineRecord.createTime = babyPhoto.getTimeStamp();
                        dbTimeLineTable.insert(dbTimeLineRecord);
                    }

                    if (item.comment != null) {
                        for (BabyComment comment : item.comment) {
                            comment.dataId = item.picId;
                            comment.dataType = 1;
                        }
                    }

                    saveBabyComments(item.comment);
                    // Comments are saved before pruning, so the prune compares the complete remote
                    // list; a null comment list removes every server-origin comment of this photo.
                    syncDeletedBabyComments(babyPhoto.getId(), 1, item.comment);
                }
            }
            SandBoxSql.getInstance().getWriteSQLDB().setTransactionSuccessful();
        } finally {
            SandBoxSql.getInstance().getWriteSQLDB().endTransaction();
        }

    }

    /**
     * A null or empty list does nothing and opens no transaction. Otherwise stories are matched by
     * server storyId inside one transaction, with their comments written in the same transaction.
     */
    public void saveBabyStories(List<BabyStory> validRecords) throws Exception {
        if (validRecords != null && !validRecords.isEmpty()) {
            DBStoryTable dbStoryTable = new DBStoryTable(SandBoxSql.getInstance());
            SandBoxSql.getInstance().getWriteSQLDB().beginTransaction();
            try {
                for (BabyStory validRecord : validRecords) {
                    BabyStory babyStory = dbStoryTable.queryByStoryId(validRecord.storyId);
                    if (babyStory == null) {
                        // A new story has its day scaled, is stored as uploaded, and gets the new
                        // row id copied back when it is greater than 0.
                        validRecord.day *= 1000;
                        validRecord.isUploaded = 1;
                        long id = dbStoryTable.insert(validRecord);
                        if (0 < id) {
                            validRecord.id = (int) id;
                        }
                    } else {
                        // The local id is always copied back for favorite matching, but the row is
                        // overwritten only when its isUploaded is 1, so other local stories keep
                        // their content and time.
                        validRecord.id = babyStory.getId();
                        if (babyStory.isUploaded == 1) {
                            validRecord.id = babyStory.id;
                            validRecord.day *= 1000;
                            validRecord.isUploaded = 1;
                            dbStoryTable.update(validRecord);
                            dbStoryTable.updateCreateTime(validRecord.id, validRecord.day, false);
                        }
                    }

                    if (validRecord.comment != null) {
                        for (BabyComment comment : validRecord.comment) {
                            // Nested comments are tagged with the server storyId and type 3 so
                            // that saveBabyComments links them to this story.
                            comment.dataId = validRecord.storyId;
                            comment.dataType = 3;
                        }
                    }
                    saveBabyComments(validRecord.comment);

                    // Pruning runs only for stories that were already stored; a story inserted in
                    // this pass is not pruned.
                    if (babyStory != null) {
                        syncDeletedBabyComments(babyStory.id, 3, validRecord.comment);
                    }
                }
                SandBoxSql.getInstance().getWriteSQLDB().setTransactionSuccessful();
            } finally {
                SandBoxSql.getInstance().getWriteSQLDB().endTransaction();
            }
        }
    }

    /**
     * Synchronized on the instance, and inserts only comments whose commentId is not yet stored. A
     * null or empty list does nothing.
     */
    public synchronized void saveBabyComments(List<BabyComment> remoteComments) throws Exception {
        if (remoteComments != null && !remoteComments.isEmpty()) {
            DBCommentTable dbCommentTable = new DBCommentTable(SandBoxSql.getInstance());
            DBPhotoTable dbPhotoTable = new DBPhotoTable(SandBoxSql.getInstance());
            DBStoryTable dbStoryTable = new DBStoryTable(SandBoxSql.getInstance());
            DBVideoTable dbVideoTable = new DBVideoTable(SandBoxSql.getInstance());

            for (BabyComment item : remoteComments) {
                BabyComment babyComment = dbCommentTable.queryByCommentId(item.commentId);
                // For a new comment, the local parent row is found from dataType and the server
                // dataId: 1 means photo, 2 video, 3 story. The local row id is stored in the
                // comment's photoId, vId or storyId, and any other dataType inserts the comment
                // with none of these set.
                if (babyComment == null) {
                    if (item.dataType == 1) {
                        BabyPhoto babyPhoto = dbPhotoTable.queryByPicId(item.dataId);
                        if (null==babyPhoto) {
                            // When the parent is not stored yet, a placeholder row holding only
                            // the server id is inserted so that the comment has a row to point at;
                            // later photo syncs find that row by picId and update it.
                            babyPhoto = new BabyPhoto();
                            babyPhoto.picId = item.dataId;
                            item.photoId = (int) dbPhotoTable.insert(babyPhoto);
                            // If the placeholder insert returns 0 or less, this comment is skipped
                            // and the loop moves on to the next one.
                            if (item.photoId <= 0) {
                                continue;
                            }
                        } else {
                            item.photoId = babyPhoto.getId();
                        }
                    }else if (item.dataType == 2){
                        BabyVideo babyVideo = dbVideoTable.queryByVideoId(item.dataId);
                        if (null==babyVideo) {
                            babyVideo = new BabyVideo();
                            babyVideo.vId = item.dataId;
                            item.vId = (int) dbVideoTable.insert(babyVideo);
                            if (item.vId <= 0) {
                                continue;
                            }
                        } else {
                            item.vId = babyVideo.id;
                        }
                    }else if (item.dataType == 3){
                        BabyStory babyStory = dbStoryTable.queryByStoryId(item.dataId);
                        if (null==babyStory) {
                            babyStory = new BabyStory();
                            babyStory.storyId = item.dataId;
                            PGLog.i("FK","BabyAlbumSyc insert BabyStory"+babyStory.content);
                            item.storyId = (int) dbStoryTable.insert(babyStory);
                            if (item.storyId <= 0) {
                                continue;
                            }
                        } else {
                            item.storyId = babyStory.id;
                        }
                    }

                    // createTime is scaled just before the insert, so a comment that is already
                    // stored is never scaled a second time.
                    item.createTime *= 1000;
                    dbCommentTable.insert(item);
                } else {
                    // For an already stored comment, only avatar and roleName are refreshed, and
                    // only when it is not flagged deleted.
                    if (!babyComment.deleted) {
                        dbCommentTable.updateMemberInfo(babyComment.id, item.avatar, item.roleName);
                    }
                }
            }
        }
    }

    /**
     * Deletes local comments for one parent row that have a server commentId but are absent from
     * the remote list. dataId here is the local row id, not the server id.
     */
    public void syncDeletedBabyComments(int dataId, int dataType, List<BabyComment> remoteComments) throws Exception {
        DBCommentTable dbCommentTable = new DBCommentTable(SandBoxSql.getInstance());
        List<BabyComment> localBabyComments = new ArrayList<BabyComment>();
        // A dataType other than 1, 2 or 3 leaves the list empty, so nothing is deleted.
        if (dataType ==1) {
            localBabyComments = dbCommentTable.queryByPhotoId(dataId);
        }else if (dataType ==2){
            localBabyComments = dbCommentTable.queryByVideoId(dataId);
        }else if (dataType ==3){
            localBabyComments = dbCommentTable.queryByStoryId(dataId);
        }
        for (BabyComment localComment : localBabyComments) {
            //非本地添加的评论
            if (!TextUtils.isEmpty(localComment.commentId)) {
                // A null remoteComments counts as an empty remote list.
                if (remoteComments == null || !remoteComments.contains(localComment)) {
                    dbCommentTable.deleteById(localComment.id);
                }
            }
        }
    }


    /**
     * Blocks on the member request and acts only on a STATUS_OK response with data. It first
     * caches every family, then caches this baby's family again with only its bound members.
     */
    public void syncBabyMembers() throws Exception {
        ApiGetBabyMember apiGetBabyMember = new ApiGetBabyMember(mContext);
        Response<ApiGetBabyMember.BabyFamilyResp> response = apiGetBabyMember.executeSync();
        if (response != null && response.result != null && response.result.status
                        == BaseResponse.STATUS_OK && response.result.data != null) {
            BabyFamilyCache babyFamilyCache = new BabyFamilyCache(mContext);
            babyFamilyCache.saveAllBabyFamily(response.result.data);
            List<BabyFamily> babyFamilies = response.result.data;
            List<BabyMember> babyMembers = new ArrayList<BabyMember>();
            BabyFamily babyFamily = null;
            // The first family whose babyId equals mBabyId is used; if none matches, only the full
            // list is cached.
            for (BabyFamily bf : babyFamilies) {
                if (bf.babyId.equals(mBabyId)) {
                    babyFamily = bf;
                    PGLog.i("BabyAlbumManager", "宝宝名字:" + babyFamily.babyName);
                    break;
                }
            }

            if (babyFamily != null) {
                for (BabyMember babyMember : babyFamily.getBabyRelation()) {
                    // Members are kept only when isBinding() returns exactly 1.
                    if (babyMember.isBinding() == 1) {
                        babyMembers.add(babyMember);
                    }
                }
                // The filtered list replaces the family's relation list, so the second save writes
                // the family with only those members.
                babyFamily.setBabyRelation(babyMembers);
                new BabyFamilyCache(mContext).saveBabyFimily(babyFamily);
            }
        }
    }

}
