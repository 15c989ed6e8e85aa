/*
 * Keeps the background upload tasks and starts them on demand. Photo, video and story tasks are
 * created lazily, one per baby id, and cached in maps; cover, short-term data and comment tasks
 * are single shared instances. Each flush method starts its task on a new thread only when
 * isStarted reports it idle. The same per-baby tasks also act as observable progress sources, and
 * queryBabyDataToUpload lists what is still pending in the local database.
 */
package us.renbenix.baby360.album.offline;

import android.content.Context;

import com.renbenix.album.common.PGLog;
import com.renbenix.camera360.save.sandbox.SandBoxSql;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observer;

import us.renbenix.baby360.timeline.db.DBPhotoTable;
import us.renbenix.baby360.timeline.db.DBStoryTable;
import us.renbenix.baby360.timeline.db.DBVideoTable;
import us.renbenix.baby360.timeline.model.BabyPhoto;
import us.renbenix.baby360.timeline.model.BabyStory;
import us.renbenix.baby360.timeline.model.BabyUploadResult;
import us.renbenix.baby360.timeline.model.BabyVideo;
import us.renbenix.baby360.utils.Statistics;

/**
 * Description : offline data cache.
 */
public class BabyAlbumBuffer {

    private Context mContext;

    /**
     * key为宝宝id,value为babyPhotoUploadTask
     */
    private Map<String, BabyPhotoUploadTask> mBabyPhotoUploadTasks = new HashMap<String, BabyPhotoUploadTask>();

    /**
     * key为宝宝id,value为babyVideoUploadTask
     */
    private Map<String, BabyVideoUploadTask> mBabyVideoUploadTasks = new HashMap<String, BabyVideoUploadTask>();

    /**
     * key为宝宝id,value为babyStoryUploadTask
     */
    private Map<String, BabyStoryUploadTask> mBabyStoryUploadTasks = new HashMap<String, BabyStoryUploadTask>();

    /**
     * baby cover upload task.
     */
    private BabyCoverUploadTask mBabyCoverUploadTask;

    /**
     * parse cloud data to photo short term task.
     */
    private BabyDataShortTermTask mBabyDataShortTermTask;

    // comment upload task.
    private BabyCommentUploadTask mBabyCommentUploadTask;

    /**
     * This context is handed to every task the buffer creates.
     */
    public BabyAlbumBuffer(Context context) {
        mContext = context;
    }

    /**
     * 抓取本地数据，分别推送到服务器
     */
    public void flush(String babyId) {
        // Starts photo, video, cover, short-term data, comment and story uploads in that order.
        // Each runs on its own thread, so the order only fixes when they start, not when they
        // finish.
        flushPhotos(babyId);
        flushVideo(babyId);
        flushCover();
        flushNonPhotos();
        flushStory(babyId);
    }

    public void flushStory(String babyId){
        PGLog.i("HHH","flushStory...........");
        BabyStoryUploadTask babyStoryUploadTask = getBabyStoryUploadTask(babyId);
        // Gets or creates the task for this baby and starts it only if it is not marked started;
        // later calls reuse the same task object from the map.
        if (!babyStoryUploadTask.isStarted()) {
            Thread thread = new Thread(babyStoryUploadTask);
            thread.start();
        }
    }

    public void flushPhotos(String babyId) {
        BabyPhotoUploadTask babyPhotoUploadTask = getBabyPhotoUploadTask(babyId);

        if (!babyPhotoUploadTask.isStarted()) {
            Thread thread = new Thread(babyPhotoUploadTask);
            thread.start();
        }
    }

    public void flushVideo(String babyId) {
        BabyVideoUploadTask babyVideoUploadTask = getBabyVideoUploadTask(babyId);
        if (!babyVideoUploadTask.isStarted()) {
            Thread thread = new Thread(babyVideoUploadTask);
            thread.start();
        }
    }

    public void flushCover() {
        // Created on first use and reused afterwards; this one task serves every baby, so no baby
        // id is involved.
        if (mBabyCoverUploadTask == null) {
            mBabyCoverUploadTask = new BabyCoverUploadTask(mContext);
        }
        if (!mBabyCoverUploadTask.isStarted()) {
            Thread thread = new Thread(mBabyCoverUploadTask);
            thread.start();
        }
    }

    /**
     * Starts two independent tasks, short-term data and comments, each checked and started on its
     * own.
     */
    public void flushNonPhotos() {
        if (mBabyDataShortTermTask == null) {
            mBabyDataShortTermTask = new BabyDataShortTermTask(mContext);
        }
        if (!mBabyDataShortTermTask.isStarted()) {
            Thread thread = new Thread(mBabyDataShortTermTask);
            thread.start();
        }

        if (mBabyCommentUploadTask == null) {
            mBabyCommentUploadTask = new BabyCommentUploadTask(mContext);
        }
        if (!mBabyCommentUploadTask.isStarted()) {
            Thread thread1 = new Thread(mBabyCommentUploadTask);
            thread1.start();
        }
    }

    /**
     * 获取BabyStoryUploadTask对象
     */
    public BabyStoryUploadTask getBabyStoryUploadTask(String babyId) {
        // Lazily creates one task per babyId and keeps it for the life of this buffer, so later
        // calls for the same id get the same object along with its observers.
        BabyStoryUploadTask babyStoryUploadTask = mBabyStoryUploadTasks.get(babyId);
        if(babyStoryUploadTask == null) {
            babyStoryUploadTask = new BabyStoryUploadTask(mContext,babyId);
            mBabyStoryUploadTasks.put(babyId,babyStoryUploadTask);
        }
        return babyStoryUploadTask;
    }
    /**
     * 获取BabyPhotoUploadTask对象
     */
    public BabyPhotoUploadTask getBabyPhotoUploadTask(String babyId) {
        BabyPhotoUploadTask babyPhotoUploadTask = mBabyPhotoUploadTasks.get(babyId);
        if (babyPhotoUploadTask == null) {
            babyPhotoUploadTask = new BabyPhotoUploadTask(mContext,babyId);
            mBabyPhotoUploadTasks.put(babyId, babyPhotoUploadTask);
        }
        return babyPhotoUploadTask;
    }

    /**
     * 获取BabyVideoUploadTask对象
     */
    public BabyVideoUploadTask getBabyVideoUploadTask(String babyId) {
        BabyVideoUploadTask babyVideoUploadTask = mBabyVideoUploadTasks.get(babyId);
        if (babyVideoUploadTask == null) {
            babyVideoUploadTask = new BabyVideoUploadTask(mContext, babyId);
            mBabyVideoUploadTasks.put(babyId, babyVideoUploadTask);
        }
        return babyVideoUploadTask;
    }


    /**
     * 查询需要上传的数据
     */
    public List<BabyUploadResult> queryBabyDataToUpload(String babyId) {
        // Collects photos, then videos, then stories, each wrapped as waiting with 0 as the second
        // argument. Any exception is reported to Statistics and the list built so far is returned,
        // so callers see a possibly empty list rather than an error.
        List<BabyUploadResult> babyPhotos = new ArrayList<BabyUploadResult>();
        try {
            DBPhotoTable dbPhotoTable = new DBPhotoTable(SandBoxSql.getInstance());
            List<BabyPhoto> babyPhotoList = dbPhotoTable.queryToUpload(babyId);

            DBStoryTable dbStoryTable = new DBStoryTable(SandBoxSql.getInstance());
            List<BabyStory> storyList = dbStoryTable.queryByIsUploaded(babyId, 0);

            DBVideoTable dbVideoTable = new DBVideoTable(SandBoxSql.getInstance());
            List<BabyVideo> videoList = dbVideoTable.queryByEmptyVid(babyId);

            for (BabyPhoto babyPic : babyPhotoList) {
                babyPhotos.add(new BabyUploadResult(babyPic, 0, BabyUploadResult.STATUS_WAITING));
            }
            for (BabyVideo babyVideo : videoList) {
                babyPhotos.add(new BabyUploadResult(babyVideo, 0, BabyUploadResult.STATUS_WAITING));
            }
            for (BabyStory babyStory : storyList) {
                babyPhotos.add(new BabyUploadResult(babyStory, 0, BabyUploadResult.STATUS_WAITING));
            }
        } catch (Exception e){
            Statistics.onThrowable(e);
        }
        return babyPhotos;
    }

    /**
     * 注册监听进度改变监听器
     */
    public void addUploadResultObserver(String babyId, Observer observer) {
        //将watcher情况传递给底层
        getBabyStoryUploadTask(babyId).addObserver(observer);
        // The observer is registered on the story, video and photo tasks of this baby. Calling
        // this creates those tasks if they are absent, without starting them.
        getBabyVideoUploadTask(babyId).addObserver(observer);
        getBabyPhotoUploadTask(babyId).addObserver(observer);
    }

    /**
     * 删除监听进度改变监听器
     */
    public void deleteUploadResultObserver(String babyId,Observer observer) {
        // Removes the observer from the same three tasks; any task that did not exist yet is
        // created just to be cleared.
        getBabyStoryUploadTask(babyId).deleteObserver(observer);
        getBabyVideoUploadTask(babyId).deleteObserver(observer);
        getBabyPhotoUploadTask(babyId).deleteObserver(observer);
    }
}
