package us.renbenix.baby360;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.renbenix.camera360.save.sandbox.SandBoxSql;

import java.util.List;

import us.renbenix.baby360.album.model.BabyAlbum;
import us.renbenix.baby360.album.model.BabyAlbumManager;
import us.renbenix.baby360.album.model.BabyInfo;
import us.renbenix.baby360.album.offline.BabyAlbumBuffer;
import us.renbenix.baby360.login.model.User;
import us.renbenix.baby360.timeline.db.DBCommentMessageTable;
import us.renbenix.baby360.timeline.db.DBPhotoTable;
import us.renbenix.baby360.timeline.db.DBStoryTable;
import us.renbenix.baby360.timeline.db.DBVideoTable;
import us.renbenix.baby360.timeline.model.Baby360Message;
import us.renbenix.baby360.timeline.model.BabyComment;
import us.renbenix.baby360.timeline.model.BabyCommentMessage;
import us.renbenix.baby360.timeline.model.BabyPhoto;
import us.renbenix.baby360.timeline.model.BabyStory;
import us.renbenix.baby360.timeline.model.BabyVideo;

/**
 * The app's entry to its data: the signed-in user, the album manager with the current baby's
 * album, the upload buffer, the app preferences and the local timeline tables. The managers are
 * made on first use, on the application context.
 */
public class Baby360 {

    private static BabyAlbumManager sAlbumManager;
    private static BabyAlbumBuffer sAlbumBuffer;

    private Baby360() {
    }

    private static Context getContext() {
        return Baby360Application.getAppContext();
    }

    public static synchronized BabyAlbumManager getAlbumManager() {
        if (sAlbumManager == null) {
            sAlbumManager = new BabyAlbumManager(getContext());
        }
        return sAlbumManager;
    }

    /**
     * The album of the current baby.
     */
    public static BabyAlbum getMyAlbum() {
        return getAlbumManager().getMyAlbum();
    }

    public static synchronized BabyAlbumBuffer getAlbumBuffer() {
        if (sAlbumBuffer == null) {
            sAlbumBuffer = new BabyAlbumBuffer(getContext());
        }
        return sAlbumBuffer;
    }

    /**
     * The signed-in user as last saved; its getInfo() is null when nobody is signed in.
     */
    public static User getAppUser() {
        return User.create(getContext());
    }

    /**
     * The signed-in user's id, or null when nobody is signed in.
     */
    public static String getAppUserId() {
        User.Info info = getAppUser().getInfo();
        return info == null ? null : info.userId;
    }

    /**
     * Whether userId is the signed-in user's.
     */
    public static boolean belongsToMe(String userId) {
        return userId != null && userId.equals(getAppUserId());
    }

    public static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(getContext());
    }

    /**
     * The baby of babyId in babyInfoList, or an empty BabyInfo (isValid() false) when the list
     * has none.
     */
    public static BabyInfo getBabyInfo(String babyId, List<BabyInfo> babyInfoList) {
        if (babyId != null && babyInfoList != null) {
            for (BabyInfo babyInfo : babyInfoList) {
                if (babyId.equals(babyInfo.babyId)) {
                    return babyInfo;
                }
            }
        }
        return new BabyInfo();
    }

    /**
     * The photo of picId in the local timeline, or null.
     */
    public static BabyPhoto getBabyPhoto(String picId) {
        try {
            return new DBPhotoTable(SandBoxSql.getInstance()).queryByPicId(picId);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The video of vId in the local timeline, or null.
     */
    public static BabyVideo getBabyVideo(String vId) {
        try {
            return new DBVideoTable(SandBoxSql.getInstance()).queryByVideoId(vId);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The story of storyId in the local timeline, or null.
     */
    public static BabyStory getBabyStory(String storyId) {
        try {
            return new DBStoryTable(SandBoxSql.getInstance()).queryByStoryId(storyId);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Saves the comments of a message-center reply as new comment messages.
     */
    public static void saveNewMessages(Baby360Message message) throws Exception {
        if (message.comments == null) {
            return;
        }
        DBCommentMessageTable table = new DBCommentMessageTable(SandBoxSql.getInstance());
        for (BabyComment comment : message.comments) {
            BabyCommentMessage commentMessage = new BabyCommentMessage();
            commentMessage.comment = comment;
            commentMessage.isNew = 1;
            table.insert(commentMessage);
        }
    }
}
