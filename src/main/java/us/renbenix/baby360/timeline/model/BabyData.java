/*
 * Common base for timeline items such as photos, videos and stories. It holds the owner, baby,
 * comments and like list, and implements commenting and liking against the local sandbox database.
 * Subclasses supply the identity, type and time of the item. Each write goes through a table
 * helper built on SandBoxSql and is followed by a flush of the album or of the album buffer. Any
 * exception is reported through Statistics and swallowed, so callers get no failure signal.
 */
package us.renbenix.baby360.timeline.model;

import android.content.ContentValues;

import com.renbenix.camera360.save.sandbox.SandBoxSql;
import com.rockerhieu.emoji.emojicon.emoji.Emojicon;

import java.util.List;

import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.Baby360Application;
import us.renbenix.baby360.album.archive.BabyFamilyCache;
import us.renbenix.baby360.album.model.BabyFamily;
import us.renbenix.baby360.login.model.User;
import us.renbenix.baby360.timeline.db.DBCommentTable;
import us.renbenix.baby360.timeline.db.DBFavoriteRecord;
import us.renbenix.baby360.timeline.db.DBFavoriteTable;
import us.renbenix.baby360.utils.Statistics;

public abstract class BabyData implements Commentable, Describable, Likeable {
    public int id;
    public String babyId;
    public String roleName;
    public String userId;

    public List<BabyComment> comment;
    public List<String> like;

    public BabyData() {
    }

    public int getId() {
        return id;
    }

    public String getBabyId() {
        return babyId;
    }

    public String getUserId() {
        return userId;
    }

    public abstract String getGuid();

    /**
     * Type code stored in favorite records alongside getId to identify the item.
     */
    public abstract int getType();

    public abstract long getTimeStamp();

    public abstract void changeDate(long date);

    /**
     * False for both a null list and an empty one.
     */
    public boolean hasComments() {
        return comment != null && comment.size() > 0;
    }

    /**
     * Marks the comment row deleted with flag 1 instead of removing it, then flushes the album.
     */
    @Override
    public void deleteComment(int id) {
        try {
            DBCommentTable commentTable = new DBCommentTable(SandBoxSql.getInstance());
            commentTable.updateDeletedFlagById(id, 1);
            Baby360.getMyAlbum().flush();
        } catch (Exception e) {
            Statistics.onThrowable(e);
        }
    }

    /**
     * Builds a reply to comment c: the new comment points at the same photo, story and video ids
     * as c, and its replyId and replyRoleName name c's author. The author is the current app user.
     * If no user info is available, userId and avatar stay null, and the role name is then looked
     * up with a null user id.
     */
    @Override
    public void replyComment(BabyComment c, String content) {
        BabyComment comment = new BabyComment();
        comment.babyId = getBabyId();
        comment.photoId = c.photoId;
        comment.storyId = c.storyId;
        comment.vId = c.vId;

        User user = User.create(Baby360Application.getAppContext());
        if (user.getInfo() != null) {
            comment.userId = user.getInfo().userId;
            comment.avatar = user.getInfo().avatar;
        }
        comment.content = content;

        BabyFamilyCache cache = new BabyFamilyCache(Baby360Application.getAppContext());
        BabyFamily babyFamily = cache.getBabyFamily(comment.babyId);
        comment.roleName = Baby360.getMyAlbum().getMyRoleName(babyFamily, comment.userId);
        // createTime here is in milliseconds, unlike the seconds used for favorite records.
        comment.createTime = System.currentTimeMillis();

        comment.replyId = c.userId;
        comment.replyRoleName = c.roleName;

        try {
            DBCommentTable commentTable = new DBCommentTable(SandBoxSql.getInstance());
            commentTable.insert(comment);
            Baby360.getMyAlbum().flush();
        } catch (Exception e) {
            Statistics.onThrowable(e);
        }
    }

    @Override
    public boolean canDeleteComment(String commentUserId) {
        return Baby360.getMyAlbum().canDeleteData(commentUserId);
    }

    /**
     * Fills in author, baby, role and time for a new top-level comment, but sets no photo, story
     * or video id; those are left to the caller before it is stored with addComment.
     */
    protected BabyComment createNewComment(String content) {
        BabyComment comment = new BabyComment();
        comment.babyId = getBabyId();
        User user = User.create(Baby360Application.getAppContext());
        if (user.getInfo() != null) {
            comment.userId = user.getInfo().userId;
            comment.avatar = user.getInfo().avatar;
        }

        comment.content = content;
        BabyFamilyCache cache = new BabyFamilyCache(Baby360Application.getAppContext());
        BabyFamily babyFamily = cache.getBabyFamily(comment.babyId);
        comment.roleName = Baby360.getMyAlbum().getMyRoleName(babyFamily, comment.userId);
        comment.createTime = System.currentTimeMillis();

        return comment;
    }

    protected void addComment(BabyComment comment) {
        try {
            DBCommentTable commentTable = new DBCommentTable(SandBoxSql.getInstance());
            commentTable.insert(comment);
            Baby360.getMyAlbum().flush();
        } catch (Exception e) {
            Statistics.onThrowable(e);
        }
    }

    /**
     * A like is a favorite record keyed by item id, type and current user. An existing record,
     * even a soft-deleted one, is revived by resetting deleted and isUploaded to 0, and no comment
     * is added. Only a first like inserts the record and also posts a comment made of a heart
     * emoji followed by getILikeItComment(), so like, unlike, like yields one heart comment, not
     * two.
     */
    @Override
    public void iLikeIt() {
        final DBFavoriteRecord favoriteRecord = new DBFavoriteRecord();
        favoriteRecord.dataId = getId();
        favoriteRecord.dataType = getType();
        favoriteRecord.babyId = getBabyId();
        favoriteRecord.userId = Baby360.getAppUserId();
        // Stored in seconds.
        favoriteRecord.createTime = System.currentTimeMillis() / 1000;

        try {
            DBFavoriteTable dbFavoriteTable = new DBFavoriteTable(SandBoxSql.getInstance());
            DBFavoriteRecord record = dbFavoriteTable.queryByObjectId(
                    favoriteRecord.dataId, favoriteRecord.dataType, favoriteRecord.userId);
            if (record != null) {
                ContentValues values = new ContentValues();
                values.put("isUploaded", 0);
                values.put("deleted", 0);
                dbFavoriteTable.update(record.id, values);
                Baby360.getAlbumBuffer().flushNonPhotos();
            } else {
                dbFavoriteTable.insert(favoriteRecord);
                final Emojicon heart = Emojicon.fromChar('\u2764');
                String content = heart.getEmoji() + getILikeItComment();
                addComment(content);
            }
        } catch (Exception e) {
            Statistics.onThrowable(e);
        }
    }

    /**
     * Soft-deletes the current user's favorite record for this item, which iLikeIt can later
     * revive.
     */
    @Override
    public void iDontLikeIt() {
        try {
            DBFavoriteTable dbFavoriteTable = new DBFavoriteTable(SandBoxSql.getInstance());
            dbFavoriteTable.softDeleteByObjectId(this.getId(), this.getType(), Baby360.getAppUserId());
            Baby360.getAlbumBuffer().flushNonPhotos();
        } catch (Exception e) {
            Statistics.onThrowable(e);
        }
    }

    /**
     * True only when a favorite record exists and is not soft-deleted; a database failure also
     * yields false.
     */
    @Override
    public boolean iLikeItOrNot() {
        try {
            DBFavoriteTable dbFavoriteTable = new DBFavoriteTable(SandBoxSql.getInstance());
            DBFavoriteRecord record = dbFavoriteTable.queryByObjectId(this.getId(), this.getType(), Baby360.getAppUserId());
            return record != null && record.deleted == 0;
        } catch (Exception e) {
            Statistics.onThrowable(e);
        }

        return false;
    }

}
