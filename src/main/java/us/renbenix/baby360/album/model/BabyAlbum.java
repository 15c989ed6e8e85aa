/*
 * Per-baby facade, keyed by mBabyId, over the local database tables reached through
 * SandBoxSql.getInstance() and over several file caches. Adds, edits and deletes go to local
 * tables first. flush() then hands pending work to the app-wide album buffer and triggers a
 * baby-list sync. Deletions are gated by canDeleteData, which lets the father or mother role
 * delete anything and everyone else only their own items. It also hands out timeline iterators and
 * directory/navigation caches, creating them lazily and keeping them per instance, and it saves
 * remote videos into the public DCIM folder.
 */
package us.renbenix.baby360.album.model;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.renbenix.album.common.PGLog;
import com.renbenix.camera360.save.sandbox.SandBoxSql;
import com.renbenix.lib.util.FileUtils;
import com.renbenix.lib.util.TimeUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.album.archive.BabyCoverCache;
import us.renbenix.baby360.album.archive.BabyDirectoryCache;
import us.renbenix.baby360.album.archive.BabyFamilyCache;
import us.renbenix.baby360.album.archive.BabyInfoCache;
import us.renbenix.baby360.album.archive.BabyNavigationCache;
import us.renbenix.baby360.album.offline.BabyAlbumSynchronizer;
import us.renbenix.baby360.login.model.User;
import us.renbenix.baby360.timeline.db.DBBodyTable;
import us.renbenix.baby360.timeline.db.DBMessageTable;
import us.renbenix.baby360.timeline.db.DBPhotoTable;
import us.renbenix.baby360.timeline.db.DBStoryTable;
import us.renbenix.baby360.timeline.db.DBVideoTable;
import us.renbenix.baby360.timeline.model.BabyBody;
import us.renbenix.baby360.timeline.model.BabyDataFavoriteIterator;
import us.renbenix.baby360.timeline.model.BabyDirectory;
import us.renbenix.baby360.timeline.model.BabyMessage;
import us.renbenix.baby360.timeline.model.BabyNavigation;
import us.renbenix.baby360.timeline.model.BabyPhoto;
import us.renbenix.baby360.timeline.model.BabyStory;
import us.renbenix.baby360.timeline.model.BabyTimeLineIterator;
import us.renbenix.baby360.timeline.model.BabyVideo;
import us.renbenix.baby360.utils.BabyMemberUtil;
import us.renbenix.baby360.utils.Statistics;
import us.renbenix.lib.async.AsyncIgnoreResult;
import us.renbenix.baby360.video.LoadVideoOptions;
import us.renbenix.baby360.video.VideoLoader;
import us.renbenix.baby360.video.VideoLoadingListener;
import us.renbenix.baby360.video.VideoProcessor;

public class BabyAlbum {
    private static final String TAG = BabyAlbum.class.getSimpleName();
    /**
     * Evaluated once at class load; saveVideo appends a timestamped file name to it.
     */
    public static final String DOWNLOAD_VIDEO_SAVE_PATH = Environment.getExternalStorageDirectory().getPath()
            + "/DCIM/BabyVideo/";

    private Context mContext;

    private BabyTimeLineIterator mBabyTimeLineIterator;
    private BabyTimeLineIterator mChildBabyTimeLineIterator;

    private volatile String mBabyId;
    private BabyDirectoryCache mBabyDirectoryCache;
    private BabyNavigationCache mBabyNavigationCache;

    /**
     * One-shot flag: set by markAsVisited and read and cleared by getVisitedAndClean.
     */
    private boolean mVisited = false;

    public BabyAlbum(Context context, String babyId){
        mContext = context;
        mBabyId = babyId;
    }

    public void addStory(final BabyStory babyStory) {
        try {
            DBStoryTable dbStoryTable = new DBStoryTable(SandBoxSql.getInstance());
            // An id of zero or less means the story has no local row yet. An existing row is reset
            // to not uploaded, so the edit is sent again on the next sync.
            if (babyStory.id <= 0) {
                dbStoryTable.insert(babyStory);
            } else {
                babyStory.isUploaded = 0;
                dbStoryTable.localUpdate(babyStory);
            }
            // Inside the try, so a failed database write skips the flush. The exception is
            // reported rather than thrown.
            flush();
        } catch (Exception e) {
            Statistics.onThrowable(e);
        }
    }

    public void addVideo(BabyVideo babyVideo){
        try {
            // A null video skips the insert, but flush() below still runs.
            if(babyVideo != null){
                DBVideoTable dbVideoTable = new DBVideoTable(SandBoxSql.getInstance());
                dbVideoTable.insert(babyVideo);
            }
            flush();
        } catch (Exception e) {
            Statistics.onThrowable(e);
        }
    }

    public void saveVideo(final String videoUrl, final VideoLoadingListener listener) {
        // Captured on the calling thread, because the post-processor may run elsewhere. It is null
        // unless saveVideo is called on the main thread, and then failures are not posted to the
        // listener from process().
        final Handler mainThreadHandler = defineHandler();
        VideoProcessor postProcessor = new VideoProcessor(videoUrl) {
            @Override
            public File process(File video) {
                // Copies the copy held in ImageLoader's disk cache for this URL, not the file
                // handed to process().
                File videoCache = ImageLoader.getInstance().getDiskCache().get(videoUrl);
                // Builds a name of the form B360_yyyyMMdd_HHmmss.mp4, so saves made within the
                // same second share one path.
                String SAVE_PATH = DOWNLOAD_VIDEO_SAVE_PATH + "B360_" + TimeUtils.getStringDate(System.currentTimeMillis(),
                        "yyyyMMdd_HHmmss") + ".mp4";
                File videoDst = new File(SAVE_PATH);
                try {
                    FileUtils.copySingleFile(videoCache, videoDst);
                    // Asks the media scanner to index the new file so it appears in gallery apps.
                    MediaScannerConnection.scanFile(mContext, new String[] {SAVE_PATH}, null, null);
                } catch (final IOException e) {
                    if (mainThreadHandler != null) {
                        mainThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onLoadingFailed(videoUrl, null,
                                        new FailReason(FailReason.FailType.IO_ERROR, e));
                            }
                        });
                    }
                    Statistics.onThrowable(e);
                }
                // The original file is returned whether or not the copy succeeded, so the normal
                // load still completes.
                return video;
            }
        };
        LoadVideoOptions options = new LoadVideoOptions.Builder().postProcessor(postProcessor).build();
        VideoLoader.getInstance().loadVideo(videoUrl, options, listener, null);
    }

    private static Handler defineHandler() {
        Handler handler = null;
        // new Handler() binds to the current thread's looper, which is the main looper only in
        // this case.
        if (Looper.myLooper() == Looper.getMainLooper()) handler = new Handler();
        return handler;
    }

    public void addBody(float height, float weight, long dayTime) {
        BabyBody babyBody = new BabyBody();
        babyBody.babyId = this.getBabyId();
        babyBody.height = height;
        babyBody.weight = weight;
        // Every body record is stored at the start of its day. Together with the range delete
        // below, this keeps at most one record per baby per day, and the latest call wins.
        babyBody.day = TimeUtils.getDayStartTime(dayTime);
        babyBody.isUploaded = 0;
        try {
            DBBodyTable dbBodyTable = new DBBodyTable(SandBoxSql.getInstance());
            dbBodyTable.deleteByCreateTime(this.getBabyId(), TimeUtils.getDayStartTime(dayTime),
                    TimeUtils.getDayEndTime(dayTime));
            dbBodyTable.insert(babyBody);
            flush();
        } catch (Exception e) {
            Statistics.onThrowable(e);
        }
    }

    public boolean canDeleteData(String dataUserId) {
        // Data without an owner id can never be deleted or time-edited.
        if (TextUtils.isEmpty(dataUserId)) {
            return false;
        }
        // The role comes from the app's own album (Baby360.getMyAlbum()), not from this instance,
        // even when this album is for another baby.
        BabyAlbum currentBabyAlbum = Baby360.getMyAlbum();
        String roleName = currentBabyAlbum.getMyRoleName();
        int relation = BabyMemberUtil.getMemberRalation(roleName);
        if (relation == BabyMemberUtil.FATHER || relation == BabyMemberUtil.MOTHER) {
            // 爸爸妈妈删除的权限
            return true;
        }
        if (Baby360.belongsToMe(dataUserId)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean canEditStory(BabyStory babyStory) {
        // Unlike deletion, there is no parent override: only the author may edit a story.
        return Baby360.belongsToMe(babyStory.userId);
    }

    public boolean canEditTime(String dataUserId) {
        return canDeleteData(dataUserId);
    }

    /**
     * 删除照片
     *
     * @param babyPhoto
     * @throws Exception
     */
    public void deletePhoto(BabyPhoto babyPhoto) throws Exception{
        // Unlike the add methods, database errors here propagate to the caller. A
        // NoPrivilegeException is thrown when the permission check fails.
        if (canDeleteData(babyPhoto.getUserId())) {
            DBPhotoTable t = new DBPhotoTable(SandBoxSql.getInstance());
            // A server picture id, when present, is the delete key; otherwise the local row id is.
            if (!TextUtils.isEmpty(babyPhoto.getPicId())) {
                t.deleteByPicId(babyPhoto.getPicId());
            } else {
                t.deleteById(babyPhoto.getId());
            }
            flush();
        } else {
            throw new NoPrivilegeException();
        }
    }

    /**
     * 删除文字
     *
     * @param babyStory
     */
    public void deleteStory(BabyStory babyStory) throws Exception{
        // Same permission rule as deletePhoto. Only stories that have a server storyId are
        // soft-deleted, pending server confirmation.
        if (canDeleteData(babyStory.userId)) {
            DBStoryTable t = new DBStoryTable(SandBoxSql.getInstance());
            if (!TextUtils.isEmpty(babyStory.storyId)) {
                //已经上传到服务器的需要服务器确认后关闭
                t.softDeleteById(babyStory.id);
            } else {
                //未上传到服务器的关闭本地即可
                t.deleteById(babyStory.id);
            }
            flush();
        } else {
            throw new NoPrivilegeException();
        }
    }

    public void deleteVideo(BabyVideo babyVideo)throws Exception{
        if(canDeleteData(babyVideo.userId)){
            DBVideoTable t = new DBVideoTable(SandBoxSql.getInstance());
            // vId plays the same role as storyId in deleteStory: its presence means the video
            // exists on the server.
            if (!TextUtils.isEmpty(babyVideo.vId)) {
                // 已经上传到服务器的需要服务器确认后关闭
                t.softDeleteById(babyVideo.id);
            } else {
                // 未上传到服务器的关闭本地即可
                t.deleteById(babyVideo.id);
            }
            flush();
        } else {
            throw new NoPrivilegeException();
        }
    }

    public void setCoverUri(String uri) {
        // getBabyInfo reads fresh from BabyInfoCache, so the cover change is saved back to both
        // caches below.
        BabyInfo babyInfo = this.getBabyInfo();
        babyInfo.cover = uri;
        new BabyInfoCache(mContext).saveBabyInfo(babyInfo);
        // The cover cache keeps the whole BabyInfo, including babyId, which getCoverUri uses to
        // check it belongs to this baby.
        new BabyCoverCache(mContext).saveCoverInfo(babyInfo);
        flush();
    }

    public void resetCoverUri() {
        setCoverUri("");
    }

    public String getCoverUri() {
        String coverUrl = "";
        BabyCoverCache babyCoverCache = new BabyCoverCache(mContext);
        BabyInfo babyCoverInfo = babyCoverCache.getCoverInfo();

        // A cover cache entry for the same baby wins, even when its cover is empty. BabyInfo is
        // consulted only when the cached entry is for another baby or is absent.
        if (babyCoverInfo != null && this.getBabyId().equals(babyCoverInfo.babyId)) {
            coverUrl = babyCoverInfo.cover;
        } else {
            BabyInfo babyInfo = getBabyInfo();

            if (!TextUtils.isEmpty(babyInfo.cover)) {
                coverUrl = babyInfo.cover;
            }
        }
        return coverUrl;
    }

    public int getNewMessageCount() {
        try {
            DBMessageTable t = new DBMessageTable(SandBoxSql.getInstance());
            return t.queryNewMessageCount(mBabyId);
        } catch (Exception e) {
            Statistics.onThrowable(e);
        }
        // Any query failure reads as zero new messages.
        return 0;
    }

    public BabyMessage getTopNewMessage() {
        try {
            ArrayList<String> babyIds = new ArrayList<>();
            babyIds.add(mBabyId);

            DBMessageTable t = new DBMessageTable(SandBoxSql.getInstance());
            // queryTop takes a list of baby ids; here the list holds only this album's id.
            return t.queryTop(babyIds);
        } catch (Exception e) {
            Statistics.onThrowable(e);
        }
        return null;
    }

    public void clearNewCommentMessageFlag(BabyMessage commentMessage) {
        try {
            DBMessageTable t = new DBMessageTable(SandBoxSql.getInstance());
            t.updateIsNewFlag(commentMessage.messageId, 0);
        } catch (Exception e) {
            Statistics.onThrowable(e);
        }
    }

    public void clearAllNewMessageFlags() {
        try {
            DBMessageTable t = new DBMessageTable(SandBoxSql.getInstance());
            // Clears the new flag on every message of this baby by writing 0.
            t.updateAllNewFlags(mBabyId, 0);
        } catch (Exception e) {
            Statistics.onThrowable(e);
        }
    }

    public void clearAllCommentMessages() {
        try {
            DBMessageTable t = new DBMessageTable(SandBoxSql.getInstance());
            // deleteAll is not filtered by mBabyId, so messages of every baby are removed.
            t.deleteAll();
        } catch (Exception e) {
            Statistics.onThrowable(e);
        }
    }

    public void flush() {
        // An album without a baby id never syncs.
        if (!TextUtils.isEmpty(getBabyId())) {
            // The preference defaults to true, so Wi-Fi-only photo sync is the default.
            boolean onlyWifi = Baby360.getPreferences().getBoolean("key_sync_photo_by_wifi", true);
            if (onlyWifi) {
                WifiManager wifiManager = (WifiManager) mContext
                        .getSystemService(Context.WIFI_SERVICE);
                // Only the Wi-Fi radio state is checked here. When it reports enabled, the full
                // flush for this baby runs; in any other state only non-photo items are flushed.
                if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                    Baby360.getAlbumBuffer().flush(mBabyId);
                } else {
                    // 只允许wifi网络下，只同步非图片信息
                    Baby360.getAlbumBuffer().flushNonPhotos();
                }
            } else {
                Baby360.getAlbumBuffer().flush(mBabyId);
            }
            // Fire-and-forget: the sync result is ignored, and this line runs for every flush of a
            // non-empty id.
            Baby360.getAlbumManager().syncBabyList().get(new AsyncIgnoreResult());
        }
    }

    /**
     * 创建Baby的图片迭代器
     */
    public BabyTimeLineIterator createBabyTimeLineIterator(){
        // Always replaces the cached iterator, so callers still holding the old one no longer
        // share state with getBabyTimeLineIterator().
        mBabyTimeLineIterator = new BabyTimeLineIterator(mContext, mBabyId);
        return mBabyTimeLineIterator;
    }

    public BabyTimeLineIterator getBabyTimeLineIterator(){
        if(mBabyTimeLineIterator == null){
            // Created lazily on first use and then reused until createBabyTimeLineIterator
            // replaces it.
            mBabyTimeLineIterator = new BabyTimeLineIterator(mContext, mBabyId);
        }
        return mBabyTimeLineIterator;
    }

    /**
     * 创建Baby子分类的图片迭代器
     */
    public BabyTimeLineIterator createChildBabyTimeLineIterator(long startTime, long endTime,
                                                                boolean isFavorited){
        if (isFavorited) {
            // The favorites iterator ignores startTime and endTime.
            mChildBabyTimeLineIterator = new BabyDataFavoriteIterator(mContext, mBabyId);
        } else {
            mChildBabyTimeLineIterator = new BabyTimeLineIterator(mContext, mBabyId, startTime, endTime);
        }
        return mChildBabyTimeLineIterator;
    }

    public BabyTimeLineIterator getChildBabyTimeLineIterator(){
        if(mChildBabyTimeLineIterator == null){
            // Falls back to a non-favorite iterator built with start and end time 0.
            mChildBabyTimeLineIterator = createChildBabyTimeLineIterator(0, 0, false);
        }
        return mChildBabyTimeLineIterator;
    }

    public String getBabyId() {
        return mBabyId;
    }

    public BabyInfo getBabyInfo() {
        // A new cache is created on every call, so each call reads the stored BabyInfo again.
        return new BabyInfoCache(mContext).getBabyInfo();
    }

    /**
     * 判断是否已经绑定
     */
    public boolean isBound() {
        BabyInfo babyInfo = getBabyInfo();
        // Both conditions are needed: the info must pass isValid() and carry isBinding == 1.
        if (babyInfo.isValid() && babyInfo.isBinding == 1) {
            return true;
        }
        return false;
    }

    /**
     * 获取baby与用户的关系
     */
    public String getMyRoleName() {
        BabyFamily babyFamily;
        String roleName = "";
        User user = User.create(mContext);
        User.Info userInfo = user.getInfo();
        // Returns "" when nobody is logged in, and also when no family member's userId matches;
        // the first match wins.
        if (userInfo == null) {
            return roleName;
        }
        BabyFamilyCache babyFamilyCache = new BabyFamilyCache(mContext);
        babyFamily = babyFamilyCache.getBabyFamily();
        if (babyFamily != null && babyFamily.getBabyRelation() != null) {
            for (BabyMember member : babyFamily.getBabyRelation()) {
                if (member.userId != null && member.userId.equals(userInfo.userId)) {
                    roleName = member.roleName;
                    PGLog.i("lihua", "my role name is :" + member.roleName);
                    break;
                }

            }
        }
        return roleName;
    }

    public String getMyRoleName(BabyFamily family, String userId) {
        BabyFamily babyFamily;
        String roleName = "";
        // Overload for a given family and user. An empty userId or a null family or relation list
        // yields "".
        if (TextUtils.isEmpty(userId)) {
            return roleName;
        }
        babyFamily = family;
        if (babyFamily != null && babyFamily.getBabyRelation() != null) {
            for (BabyMember member : babyFamily.getBabyRelation()) {
                if (userId.equals(member.userId)) {
                    roleName = member.roleName;
                    PGLog.i("lihua", "my role name is :" + member.roleName);
                    break;
                }

            }
        }
        return roleName;
    }

    public BabyAlbumSynchronizer getSynchronizer(){
        // A new synchronizer is created on each call and is not cached.
        return new BabyAlbumSynchronizer(mContext, mBabyId);
    }

    public BabyDirectoryCache getDirectoryCache() {
        if(mBabyDirectoryCache == null){
            // Created once per album and reused, so all callers share one directory cache.
            mBabyDirectoryCache = new BabyDirectoryCache(mContext, mBabyId);
        }
        return mBabyDirectoryCache;
    }

    public List<BabyDirectory> getDirectories() {
        return getDirectoryCache().getDirectories();
    }

    public BabyNavigationCache getNavigationCache() {
        if(mBabyNavigationCache == null){
            // Built from mBabyId alone, without the Context that the directory cache takes.
            mBabyNavigationCache = new BabyNavigationCache(mBabyId);
        }
        return mBabyNavigationCache;
    }

    public BabyNavigation getNavigation() {
        return getNavigationCache().getObject();
    }

    public void markAsVisited(){
        mVisited = true;
    }
    public boolean getVisitedAndClean(){
        // Returns whether markAsVisited was called since the last call, then resets the flag, so a
        // second call returns false.
        boolean ret = mVisited;
        mVisited = false;
        return ret;
    }
}
