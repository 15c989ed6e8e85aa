/*
 * Runnable that syncs locally stored comments with the server in two passes, over one Volley
 * network used synchronously. First, comments with no server id are sent to the photo, video or
 * story they belong to; on an OK reply the server id and time are written back. Then comments
 * flagged as deleted that already have a server id are removed on the server and, on success, from
 * the local table. mIsStarted is true while doFlush runs, and callers read it to avoid starting
 * the task again.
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

import us.renbenix.baby360.album.api.ApiDeleteComment;
import us.renbenix.baby360.album.api.ApiSendComment;
import us.renbenix.baby360.login.api.BaseResponse;
import us.renbenix.baby360.timeline.db.DBCommentTable;
import us.renbenix.baby360.timeline.db.DBPhotoTable;
import us.renbenix.baby360.timeline.db.DBStoryTable;
import us.renbenix.baby360.timeline.db.DBVideoTable;
import us.renbenix.baby360.timeline.model.BabyComment;
import us.renbenix.baby360.timeline.model.BabyPhoto;
import us.renbenix.baby360.timeline.model.BabyStory;
import us.renbenix.baby360.timeline.model.BabyVideo;
import us.renbenix.baby360.utils.Statistics;

/**
 * Description : upload the comment data to server.
 */
public class BabyCommentUploadTask implements Runnable {

    private boolean mIsStarted = false;

    private Context mContext;

    public BabyCommentUploadTask(Context context) {
        mContext = context;
    }

    @Override
    public void run() {
        doFlush();
    }

    public boolean isStarted() {
        return mIsStarted;
    }

    public void setStarted(boolean v) {
        mIsStarted = v;
    }

    /**
     * upload comment data to server.
     */
    private void doFlush() {
        // Set before any work, so isStarted reports busy for the whole pass.
        setStarted(true);

        // A HurlStack-backed BasicNetwork lets executeSync run requests on this thread instead of
        // through a request queue.
        HttpStack stack = new HurlStack();

        BasicNetwork network = new BasicNetwork(stack);
        try {
            DBCommentTable dbCommentTable = new DBCommentTable(SandBoxSql.getInstance());
            List<BabyComment> commentToUpload = dbCommentTable.queryByEmptyId();
            for (BabyComment babyComment : commentToUpload) {
                String id = "";
                int type = 0;
                // The first positive local key wins: photo, then video, then story, giving type 1,
                // 2 or 3. With none positive, id stays empty.
                if (babyComment.photoId > 0) {
                    // photo comment
                    DBPhotoTable dbPhotoTable = new DBPhotoTable(SandBoxSql.getInstance());
                    BabyPhoto babyPhoto = dbPhotoTable.queryById(babyComment.photoId);
                    if (babyPhoto != null) {
                        id = babyPhoto.picId;
                    }
                    type = 1;
                } else if (babyComment.vId > 0) {
                    // video comment
                    DBVideoTable dbVideoTable = new DBVideoTable(SandBoxSql.getInstance());
                    BabyVideo babyVideo = dbVideoTable.queryById(babyComment.vId);
                    if (babyVideo != null) {
                        id = babyVideo.vId;
                    }
                    type = 2;
                } else if (babyComment.storyId > 0) {
                    // story comment
                    DBStoryTable dbStoryTable = new DBStoryTable(SandBoxSql.getInstance());
                    BabyStory babyStory = dbStoryTable.queryById(babyComment.storyId);
                    id = babyStory.storyId;
                    type = 3;
                }
                // A comment whose target has no server id is skipped and stays in the table for a
                // later run.
                if (!TextUtils.isEmpty(id)) {
                    // Times are sent in seconds: a createTime of 123456789 ms becomes 123456.
                    ApiSendComment sendComment = new ApiSendComment(mContext, id, type, babyComment
                            .babyId, babyComment.content, babyComment.roleName, babyComment
                            .replyId, babyComment.replyRoleName, babyComment.createTime / 1000L);
                    Response<BaseResponse<BabyComment>> commentResponse = sendComment.executeSync(network);
                    if (commentResponse.isSuccess() && commentResponse.result != null &&
                            commentResponse.result.status == BaseResponse.STATUS_OK) {
                        // The reply's time is in seconds and is stored back in milliseconds, so
                        // 123456 becomes 123456000.
                        dbCommentTable.updateCommentId(babyComment.id, commentResponse.result.data
                                .commentId, commentResponse.result.data.createTime * 1000L);
                    }
                }
            }

            // picId comes only from the photo table; when no photo matches photoId, an empty picId
            // is sent.
            DBPhotoTable dbPhotoTable = new DBPhotoTable(SandBoxSql.getInstance());
            List<BabyComment> tobeDeletedComments = dbCommentTable.queryByDeletedFlag();
            for (BabyComment comment : tobeDeletedComments) {
                // Comments that were never sent have no commentId and are skipped here.
                if (!TextUtils.isEmpty(comment.commentId)) {
                    BabyPhoto babyPhoto = dbPhotoTable.queryById(comment.photoId);
                    String picId = "";
                    if (babyPhoto != null) {
                        picId = babyPhoto.getPicId();
                    }
                    ApiDeleteComment deleteComment = new ApiDeleteComment(mContext, comment.commentId, picId);
                    Response<BaseResponse<BabyComment>> deleteResponse =
                            deleteComment.executeSync(network);
                    if (deleteResponse.isSuccess() && deleteResponse.result != null &&
                            deleteResponse.result.status == BaseResponse.STATUS_OK) {
                        dbCommentTable.deleteById(comment.id);
                    }
                }
            }
        } catch (Exception e){
            // Any exception ends the whole pass early. It is reported, and the flag is still
            // cleared below, so the next flush can start the task again.
            Statistics.onThrowable(e);
        }
        setStarted(false);
    }
}
