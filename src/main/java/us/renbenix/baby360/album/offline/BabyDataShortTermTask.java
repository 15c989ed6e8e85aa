/*
 * Replays edits made offline to the server, one kind after another, each read from its local
 * SandBox table. doFlush runs, in this order, body height and weight uploads, time changes,
 * description changes, deletions of photos, stories and videos, and then the favorites upload
 * task, all over one BasicNetwork. An item the server accepts is removed from its table or has its
 * dirty mark cleared. After a transport failure or a non-OK status the item stays queued for a
 * later flush, and most steps also report it to Statistics. The started flag marks a flush in
 * progress.
 */
package us.renbenix.baby360.album.offline;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.renbenix.camera360.save.sandbox.SandBoxSql;

import java.util.List;

import us.renbenix.baby360.album.api.ApiDeletePhoto;
import us.renbenix.baby360.album.api.ApiDeleteStory;
import us.renbenix.baby360.album.api.ApiDeleteVideo;
import us.renbenix.baby360.album.api.ApiEditPic;
import us.renbenix.baby360.album.api.ApiEditStory;
import us.renbenix.baby360.album.api.ApiEditVideo;
import us.renbenix.baby360.album.api.ApiSetBody;
import us.renbenix.baby360.login.api.BaseResponse;
import us.renbenix.baby360.timeline.db.DBBodyTable;
import us.renbenix.baby360.timeline.db.DBPhotoDelRecord;
import us.renbenix.baby360.timeline.db.DBPhotoDelTable;
import us.renbenix.baby360.timeline.db.DBPhotoTable;
import us.renbenix.baby360.timeline.db.DBStoryTable;
import us.renbenix.baby360.timeline.db.DBTimeChangeRecord;
import us.renbenix.baby360.timeline.db.DBTimeChangeTable;
import us.renbenix.baby360.timeline.db.DBVideoTable;
import us.renbenix.baby360.timeline.model.BabyBody;
import us.renbenix.baby360.timeline.model.BabyPhoto;
import us.renbenix.baby360.timeline.model.BabyStory;
import us.renbenix.baby360.timeline.model.BabyVideo;
import us.renbenix.baby360.utils.Statistics;
import us.renbenix.lib.async.Fault;

public class BabyDataShortTermTask implements Runnable {
    private final String TAG = BabyDataShortTermTask.class.getSimpleName();

    private boolean mIsStarted = false;
    private Context mContext;

    public BabyDataShortTermTask(Context context) {
        this.mContext = context;
    }

    @Override
    public void run() {
        doFlush();
    }

    public boolean isStarted() {
        return mIsStarted;
    }

    public void setStarted(boolean value) {
        this.mIsStarted = value;
    }

    private void doFlush() {
        setStarted(true);
        HttpStack stack = new HurlStack();
        BasicNetwork network = new BasicNetwork(stack);
        // An exception thrown by one step skips the remaining steps of this flush, including the
        // favorites upload; it is reported and the started flag is still cleared. doSetBody
        // catches its own exceptions, so it never stops the steps after it.
        try {
            doSetBody(network);
            doChangeTime(network);
            doChangeDescription(network);
            doDeletePhotos(network);
            doDeleteStories(network);
            doDeleteVideo(network);
            new BabyFavoritesUploadTask(mContext).run();
        } catch (Exception e) {
            Statistics.onThrowable(e);
        }
        setStarted(false);
    }

    /**
     * Sends each queued photo deletion and removes its record once the server confirms it or
     * answers 10930; any other outcome keeps the record.
     */
    private void doDeletePhotos(BasicNetwork network) throws Exception {
        DBPhotoDelTable delTable = new DBPhotoDelTable(SandBoxSql.getInstance());
        // Only the records returned for the range 0 to 50 are sent in one flush, and the rest wait
        // for later runs; a null list makes the loop do nothing.
        List<DBPhotoDelRecord> delRecords = delTable.queryByRange(0, 50);
        for (int i = 0; delRecords != null && i < delRecords.size(); i++) {
            DBPhotoDelRecord record = delRecords.get(i);
            // A record without a server picture id cannot be sent and is left in the table.
            if (TextUtils.isEmpty(record.picId)) {
                continue;
            }

            ApiDeletePhoto deletePhoto = new ApiDeletePhoto(mContext, record.picId, record.babyId);
            Response<ApiDeletePhoto.Response> result = deletePhoto.executeSync(network);
            // On a transport failure the record is kept, so the deletion is retried on the next
            // flush.
            if (!result.isSuccess()) {
                Statistics.onThrowable(result.error);
                continue;
            }
            if (result.result.status != BaseResponse.STATUS_OK) {
                // 10930: already gone on the server
                if (result.result.status == 10930) {
                    delTable.deleteById(record.id);
                    continue;
                }
                Statistics.onThrowable(new Fault(result.result.status, result.result.message));
                continue;
            }
            delTable.deleteById(record.id);
        }
    }

    /**
     * Stories flagged as deleted locally are deleted on the server by storyId. The local row is
     * removed on STATUS_OK or on 10930, as with photos, and kept on any other status.
     */
    private void doDeleteStories(BasicNetwork network) throws Exception {
        DBStoryTable storyTable = new DBStoryTable(SandBoxSql.getInstance());
        List<BabyStory> babyStories = storyTable.queryByDeleted();
        for (int i = 0; babyStories != null && i < babyStories.size(); i++) {
            BabyStory story = babyStories.get(i);
            if (TextUtils.isEmpty(story.storyId)) {
                continue;
            }

            ApiDeleteStory deleteStory = new ApiDeleteStory(mContext, story.storyId, story.babyId);
            Response<BaseResponse<ApiDeleteStory.Data>> result = deleteStory.executeSync(network);
            if (!result.isSuccess()) {
                Statistics.onThrowable(result.error);
                continue;
            }

            if (result.result.status != BaseResponse.STATUS_OK) {
                if (result.result.status == 10930) {
                    storyTable.deleteById(story.id);
                    continue;
                }
                Statistics.onThrowable(new Fault(result.result.status, result.result.message));
            } else {
                storyTable.deleteById(story.id);
            }
        }
    }

    /**
     * Same flow as doDeleteStories for videos, keyed by vId: the row goes on STATUS_OK or 10930
     * and stays otherwise.
     */
    private void doDeleteVideo(BasicNetwork network) throws Exception {
        DBVideoTable videoTable = new DBVideoTable(SandBoxSql.getInstance());
        List<BabyVideo> babyVideos = videoTable.queryByDeleted();
        for (int i = 0; babyVideos != null && i < babyVideos.size(); i++) {
            BabyVideo babyVideo = babyVideos.get(i);
            if (TextUtils.isEmpty(babyVideo.vId)) {
                continue;
            }

            ApiDeleteVideo apiDeleteVideo = new ApiDeleteVideo(mContext, babyVideo.vId, babyVideo.babyId);
            Response<BaseResponse<ApiDeleteVideo.Data>> result = apiDeleteVideo.executeSync(network);
            if (!result.isSuccess()) {
                Statistics.onThrowable(result.error);
                continue;
            }

            if (result.result.status != BaseResponse.STATUS_OK) {
                if (result.result.status == 10930) {
                    videoTable.deleteById(babyVideo.id);
                    continue;
                }
                Statistics.onThrowable(new Fault(result.result.status, result.result.message));
            } else {
                videoTable.deleteById(babyVideo.id);
            }
        }
    }

    /**
     * Pushes changed times from DBTimeChangeTable. Each record's dataId is looked up in the table
     * that its dataType names, and the record is deleted only after the server returns STATUS_OK.
     */
    private void doChangeTime(BasicNetwork network) throws Exception {
        DBTimeChangeTable timeChangeTable = new DBTimeChangeTable(SandBoxSql.getInstance());
        DBPhotoTable photoTable = new DBPhotoTable(SandBoxSql.getInstance());
        DBStoryTable storyTable = new DBStoryTable(SandBoxSql.getInstance());
        DBVideoTable videoTable = new DBVideoTable(SandBoxSql.getInstance());
        List<DBTimeChangeRecord> records = timeChangeTable.queryByRange(
                0L, 50L);
        // Records whose dataType is not 1, 2 or 3 match no branch, so this loop never sends or
        // removes them.
        for (DBTimeChangeRecord record : records) {
            // data types: 1 photo, 3 story, 2 video
            if (record.dataType == 1) {
                BabyPhoto photo = photoTable.queryById(record.dataId);
                // A missing item, or one without a server id, leaves the change record queued and
                // unsent.
                if (photo == null || TextUtils.isEmpty(photo.picId)) {
                    continue;
                }

                // The stored time is integer-divided by 1000 before sending, so 1500000000123 goes
                // out as 1500000000.
                ApiEditPic changeTime = new ApiEditPic(
                        mContext, photo.babyId, photo.picId, record.newTime / 1000);
                Response<BaseResponse<ApiEditPic.Data>> result = changeTime.executeSync(network);
                if (!result.isSuccess()) {
                    Statistics.onThrowable(result.error);
                    continue;
                }
                if (result.result.status != BaseResponse.STATUS_OK) {
                    Statistics.onThrowable(new Fault(result.result.status, result.result.message));
                    continue;
                }
                timeChangeTable.deleteById(record.id);
            } else if (record.dataType == 3) {
                BabyStory babyStory = storyTable.queryById(record.dataId);
                if (babyStory == null || TextUtils.isEmpty(babyStory.storyId)) {
                    continue;
                }

                // The argument order differs from ApiEditPic: the time comes before the story id.
                ApiEditStory changeTime = new ApiEditStory(mContext, babyStory.babyId,
                        record.newTime / 1000, babyStory.storyId);
                Response<ApiEditStory.Resp> result = changeTime.executeSync(network);
                if (!result.isSuccess()) {
                    Statistics.onThrowable(result.error);
                    continue;
                }

                if (result.result.status != BaseResponse.STATUS_OK) {
                    Statistics.onThrowable(new Fault(result.result.status, result.result.message));
                    continue;
                }
                timeChangeTable.deleteById(record.id);
            }else if (record.dataType == 2) {
                BabyVideo babyVideo = videoTable.queryById(record.dataId);
                if (babyVideo == null || TextUtils.isEmpty(babyVideo.vId)) {
                    continue;
                }
                ApiEditVideo changeTime = new ApiEditVideo(mContext, babyVideo.babyId,
                        record.newTime / 1000, babyVideo.vId);
                Response<ApiEditVideo.Resp> result = changeTime.executeSync(network);
                if (!result.isSuccess()) {
                    Statistics.onThrowable(result.error);
                    continue;
                }

                if (result.result.status != BaseResponse.STATUS_OK) {
                    Statistics.onThrowable(new Fault(result.result.status, result.result.message));
                    continue;
                }
                timeChangeTable.deleteById(record.id);
            }
        }
    }

    /**
     * Sends the descriptions of dirty photos and then dirty videos, and resets the dirty mark to 0
     * only after STATUS_OK. Photos use the same ApiEditPic as time changes, built here with the
     * description instead of a time.
     */
    private void doChangeDescription(BasicNetwork network) throws Exception {
        DBPhotoTable photoTable = new DBPhotoTable(SandBoxSql.getInstance());
        List<BabyPhoto> photos = photoTable.queryByIsDirty();
        for (BabyPhoto babyPhoto : photos) {
            if (TextUtils.isEmpty(babyPhoto.picId)) {
                continue;
            }

            ApiEditPic changeDesc = new ApiEditPic(mContext,
                    babyPhoto.babyId, babyPhoto.picId, babyPhoto.desc);
            Response<BaseResponse<ApiEditPic.Data>> result = changeDesc.executeSync(network);
            if (!result.isSuccess()) {
                Statistics.onThrowable(result.error);
                continue;
            }
            if (result.result.status != BaseResponse.STATUS_OK) {
                Statistics.onThrowable(new Fault(result.result.status, result.result.message));
                continue;
            }
            photoTable.updateIsDirty(babyPhoto.getId(), 0);
        }


        DBVideoTable videoTable = new DBVideoTable(SandBoxSql.getInstance());
        List<BabyVideo> videos = videoTable.queryByIsDirty();
        for (BabyVideo video : videos) {
            if (TextUtils.isEmpty(video.vId)) {
                continue;
            }

            ApiEditVideo changeDesc = new ApiEditVideo(mContext,
                    video.babyId, video.vId, video.desc);
            Response<ApiEditVideo.Resp> result = changeDesc.executeSync(network);
            if (!result.isSuccess()) {
                Statistics.onThrowable(result.error);
                continue;
            }
            if (result.result.status != BaseResponse.STATUS_OK) {
                Statistics.onThrowable(new Fault(result.result.status, result.result.message));
                continue;
            }
            videoTable.updateIsDirty(video.id, 0);
        }
    }

    /**
     * Uploads the body records that queryToUpload returns. A record is marked uploaded only when
     * the transport succeeded, the body is non-null and the status is STATUS_OK; any other outcome
     * is left unreported and stays for a retry.
     */
    private void doSetBody(BasicNetwork network) {
        try {
            DBBodyTable bodyTable = new DBBodyTable(SandBoxSql.getInstance());
            List<BabyBody> bodies = bodyTable.queryToUpload();
            for (BabyBody body : bodies) {
                // body.day is integer-divided by 1000 before sending, as the times are in
                // doChangeTime.
                ApiSetBody setBody = new ApiSetBody(mContext, body.babyId,
                        body.day / 1000, body.height, body.weight);
                Response<BaseResponse<Void>> result = setBody.executeSync(network);
                if (result.isSuccess() && result.result != null && result.result.status == BaseResponse.STATUS_OK) {
                    bodyTable.updateUploaded(body.id);
                }
            }
        } catch (Exception e) {
            Statistics.onThrowable(e);
        }
    }
}
