/*
 * Stores and reads baby comments in the local SQLite table named comment, using the SandBoxSql
 * helper passed to the constructor. Writes set chosen columns on rows matched by the local integer
 * id or by userId. Reads turn each matching row into a BabyComment through cursorToBabyComment.
 * Insert and update catch any Exception and report it to Statistics.onThrowable, so callers see a
 * zero id or no change rather than an error; deletes and queries let exceptions reach the caller,
 * and queries close their cursor in a finally block. Photo, video and story comments share the one
 * table, told apart by photoId, videoId or storyId. A deleted value of 1 marks a row that the
 * per-item lists and counts skip.
 */
package us.renbenix.baby360.timeline.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.renbenix.camera360.save.sandbox.SandBoxConstants;
import com.renbenix.camera360.save.sandbox.SandBoxSql;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.baby360.timeline.model.BabyComment;
import us.renbenix.baby360.utils.Statistics;

public class DBCommentTable {

    private static final String TABLE_NAME = "comment";
    /**
     * Each database method asks this helper for a database on every call instead of keeping one in
     * a field.
     */
    private SandBoxSql mSQLOpenHelper;

    public DBCommentTable(SandBoxSql sqlOpenHelper) {
        mSQLOpenHelper = sqlOpenHelper;
    }

    /**
     * Copies the comment's fields into column values and inserts one row, returning the row id
     * from SQLiteDatabase.insert. The local id and deleted columns are left out of the values, so
     * the table supplies them.
     */
    public long insert(BabyComment item) {
        // Stays 0 when an exception is caught below; SQLite itself reports a failed insert as -1,
        // so callers can tell the two cases apart.
        long insertResult = 0;
        try {
            SQLiteDatabase db = mSQLOpenHelper.getWriteSQLDB();
            if (db == null) {
                // Thrown inside the try, so the catch below reports it and the method returns 0
                // instead of failing.
                throw new IllegalStateException("Couldn't open database of " + SandBoxConstants.SAND_B0X_DB_PATH);
            }
            ContentValues contentValues = new ContentValues();
            contentValues.put("commentId", item.commentId);
            contentValues.put("photoId", item.photoId);
            // The model field vId is stored in the videoId column, the name cursorToBabyComment
            // reads back.
            contentValues.put("videoId", item.vId);
            contentValues.put("storyId", item.storyId);
            contentValues.put("babyId", item.babyId);
            contentValues.put("userId", item.userId);
            contentValues.put("avatar", item.avatar);
            contentValues.put("content", item.content);
            contentValues.put("createTime", item.createTime);
            // roleName goes into the column named role, not roleName.
            contentValues.put("role", item.roleName);
            contentValues.put("replyId", item.replyId);
            contentValues.put("replyRoleName", item.replyRoleName);
            insertResult = db.insert(TABLE_NAME, null, contentValues);
        } catch (Exception e) {
            Statistics.onThrowable(e);
        }
        return insertResult;
    }

    /**
     * Fills in commentId and replaces createTime on the row with this local id. Once commentId is
     * non-null, the row drops out of queryByEmptyId. An unknown id updates nothing and raises no
     * error.
     */
    public void updateCommentId(int id, String commentId, long createTime) {
        try {
            SQLiteDatabase db = mSQLOpenHelper.getWriteSQLDB();
            if (db == null) {
                throw new IllegalStateException("Couldn't open database of " + SandBoxConstants.SAND_B0X_DB_PATH);
            }
            ContentValues contentValues = new ContentValues();
            contentValues.put("commentId", commentId);
            contentValues.put("createTime", createTime);
            db.update(TABLE_NAME, contentValues, "id=?", new String[]{String.valueOf(id)});
        } catch (Exception e) {
            Statistics.onThrowable(e);
        }
    }

    /**
     * With 1, the row drops out of the photo, video and story lists and counts and appears in
     * queryByDeletedFlag; with 0 it is the reverse. Any other value leaves it out of both.
     */
    public void updateDeletedFlagById(int id, int deleted) {
        try {
            SQLiteDatabase db = mSQLOpenHelper.getWriteSQLDB();
            if (db == null) {
                throw new IllegalStateException("Couldn't open database of " + SandBoxConstants.SAND_B0X_DB_PATH);
            }
            ContentValues contentValues = new ContentValues();
            contentValues.put("deleted", deleted);
            db.update(TABLE_NAME, contentValues, "id=?", new String[]{String.valueOf(id)});
        } catch (Exception e) {
            Statistics.onThrowable(e);
        }
    }

    /**
     * Changes only the avatar column of the single row with this local id; failures are reported,
     * not thrown.
     */
    public void updateAvatar(int id, String avatar) {
        try {
            SQLiteDatabase db = mSQLOpenHelper.getWriteSQLDB();
            if (db == null) {
                throw new IllegalStateException("Couldn't open database of " + SandBoxConstants.SAND_B0X_DB_PATH);
            }
            ContentValues contentValues = new ContentValues();
            contentValues.put("avatar", avatar);
            db.update(TABLE_NAME, contentValues, "id=?", new String[]{String.valueOf(id)});
        } catch (Exception e) {
            Statistics.onThrowable(e);
        }
    }

    /**
     * Sets avatar and role together in one update on the row with this local id.
     */
    public void updateMemberInfo(int id, String avatar, String roleName) {
        try {
            SQLiteDatabase db = mSQLOpenHelper.getWriteSQLDB();
            if (db == null) {
                throw new IllegalStateException("Couldn't open database of " + SandBoxConstants.SAND_B0X_DB_PATH);
            }
            ContentValues contentValues = new ContentValues();
            contentValues.put("avatar", avatar);
            contentValues.put("role", roleName);
            db.update(TABLE_NAME, contentValues, "id=?", new String[]{String.valueOf(id)});
        } catch (Exception e) {
            Statistics.onThrowable(e);
        }
    }

    /**
     * Matches on userId rather than id, so one call renames the role on every comment that user
     * wrote, deleted ones included.
     */
    public void updateRoleByUserId(String userId, String roleName) {
        try {
            SQLiteDatabase db = mSQLOpenHelper.getWriteSQLDB();
            if (db == null) {
                throw new IllegalStateException("Couldn't open database of " + SandBoxConstants.SAND_B0X_DB_PATH);
            }
            ContentValues contentValues = new ContentValues();
            contentValues.put("role", roleName);
            db.update(TABLE_NAME, contentValues, "userId=?", new String[]{userId});
        } catch (Exception e) {
            Statistics.onThrowable(e);
        }
    }

    /**
     * Removes the row outright, unlike updateDeletedFlagById, which only marks it. Returns the
     * number of rows removed, 0 if none matched. There is no null check or catch, so failures
     * reach the caller. It is synchronized on this instance, so deletes through one object run one
     * at a time.
     */
    public synchronized int deleteById(int id) {
        return mSQLOpenHelper.getWriteSQLDB()
                .delete(TABLE_NAME, "id=?", new String[]{String.valueOf(id)});
    }

    /**
     * Removes every comment of the photo whatever its deleted flag, and returns how many rows
     * went.
     */
    public synchronized int deleteByPhotoId(int photoId) {
        return mSQLOpenHelper.getWriteSQLDB()
                .delete(TABLE_NAME, "photoId=?", new String[]{String.valueOf(photoId)});
    }

    /**
     * The parameter named wishId is matched against the storyId column.
     */
    public synchronized int deleteByStoryId(int wishId) {
        return mSQLOpenHelper.getWriteSQLDB()
                .delete(TABLE_NAME, "storyId=?", new String[]{String.valueOf(wishId)});
    }

    /**
     * Returns the row with this local id, or null if none matches. With no catch here, a failure
     * to open the database is thrown to the caller.
     */
    public BabyComment queryById(int id) {
        BabyComment photoShowInfo = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mSQLOpenHelper.getReadSQLDB();
            if (db == null) {
                throw new IllegalStateException("Couldn't open database of " + SandBoxConstants.SAND_B0X_DB_PATH);
            }
            cursor = db.rawQuery("SELECT * FROM comment WHERE id=?", new String[]{String.valueOf(id)});
            if (cursor.moveToFirst()) {
                photoShowInfo = cursorToBabyComment(cursor);
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return photoShowInfo;
    }

    /**
     * Lists rows whose commentId is still NULL across all items, whatever their deleted flag.
     * These are rows inserted without a commentId that updateCommentId has not yet filled. With no
     * ORDER BY, their order is not fixed.
     */
    public List<BabyComment> queryByEmptyId() {
        List<BabyComment> photoShowInfoList = new ArrayList<BabyComment>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mSQLOpenHelper.getReadSQLDB();
            if (db == null) {
                throw new IllegalStateException("Couldn't open database of " + SandBoxConstants.SAND_B0X_DB_PATH);
            }
            cursor = db.rawQuery(
                    "SELECT C.* FROM comment C WHERE commentId IS NULL",
                    null
            );
            while (cursor.moveToNext()) {
                BabyComment babyComment = cursorToBabyComment(cursor);
                photoShowInfoList.add(babyComment);
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return photoShowInfoList;
    }

    /**
     * Only rows with deleted=0 are listed, oldest createTime first; the result is an empty list
     * when nothing matches.
     */
    public List<BabyComment> queryByPhotoId(int photoId) {
        List<BabyComment> photoShowInfoList = new ArrayList<BabyComment>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mSQLOpenHelper.getReadSQLDB();
            if (db == null) {
                throw new IllegalStateException("Couldn't open database of " + SandBoxConstants.SAND_B0X_DB_PATH);
            }
            cursor = db.rawQuery(
                    "SELECT * FROM comment WHERE photoId=? AND deleted=0 ORDER BY createTime ASC",
                    new String[]{String.valueOf(photoId)}
            );
            while (cursor.moveToNext()) {
                BabyComment babyComment = cursorToBabyComment(cursor);
                photoShowInfoList.add(babyComment);
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return photoShowInfoList;
    }

    //视频评论.
    public List<BabyComment> queryByVideoId(int videoId) {
        // Same filter and order as queryByPhotoId, keyed on the videoId column.
        List<BabyComment> photoShowInfoList = new ArrayList<BabyComment>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mSQLOpenHelper.getReadSQLDB();
            if (db == null) {
                throw new IllegalStateException("Couldn't open database of " + SandBoxConstants.SAND_B0X_DB_PATH);
            }
            cursor = db.rawQuery(
                    "SELECT * FROM comment WHERE videoId=? AND deleted=0 ORDER BY createTime ASC",
                    new String[]{String.valueOf(videoId)}
            );
            while (cursor.moveToNext()) {
                BabyComment babyComment = cursorToBabyComment(cursor);
                photoShowInfoList.add(babyComment);
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return photoShowInfoList;
    }

    /**
     * Lists the story's live comments in ascending createTime, empty when none match.
     */
    public List<BabyComment> queryByStoryId(int wishId) {
        List<BabyComment> photoShowInfoList = new ArrayList<BabyComment>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mSQLOpenHelper.getReadSQLDB();
            if (db == null) {
                throw new IllegalStateException("Couldn't open database of " + SandBoxConstants.SAND_B0X_DB_PATH);
            }
            cursor = db.rawQuery(
                    "SELECT * FROM comment WHERE storyId=? AND deleted=0 ORDER BY createTime ASC",
                    new String[]{String.valueOf(wishId)}
            );
            while (cursor.moveToNext()) {
                BabyComment babyComment = cursorToBabyComment(cursor);
                photoShowInfoList.add(babyComment);
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return photoShowInfoList;
    }

    //查询被标记为删除的评论.
    public List<BabyComment> queryByDeletedFlag() {
        // Covers photo, video and story comments alike; rows whose deleted value is anything but 1
        // are left out.
        List<BabyComment> photoShowInfoList = new ArrayList<BabyComment>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mSQLOpenHelper.getReadSQLDB();
            if (db == null) {
                throw new IllegalStateException("Couldn't open database of " + SandBoxConstants.SAND_B0X_DB_PATH);
            }
            cursor = db.rawQuery(
                    "SELECT * FROM comment WHERE deleted=1",
                    null
            );
            while (cursor.moveToNext()) {
                BabyComment babyComment = cursorToBabyComment(cursor);
                photoShowInfoList.add(babyComment);
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return photoShowInfoList;
    }

    /**
     * If several rows share this commentId, only the first one the cursor returns is used; the
     * result is null when none match.
     */
    public BabyComment queryByCommentId(String commentId) {
        BabyComment photoShowInfo = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mSQLOpenHelper.getReadSQLDB();
            if (db == null) {
                throw new IllegalStateException("Couldn't open database of " + SandBoxConstants.SAND_B0X_DB_PATH);
            }
            cursor = db.rawQuery("SELECT * FROM comment WHERE commentId=?", new String[]{commentId});
            if (cursor.moveToFirst()) {
                photoShowInfo = cursorToBabyComment(cursor);
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return photoShowInfo;
    }

    //批量统计评论数(不包括删除的).
    public SparseIntArray queryCountByPhotoId(List<Integer> photoIds) {
        // Photos with no live comments get no key, so SparseIntArray.get returns its default of 0
        // for them. Example: ids [3, 7] with two live comments on photo 3 give {3: 2}.
        SparseIntArray photoCountInfoList = new SparseIntArray();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mSQLOpenHelper.getReadSQLDB();
            if (db == null) {
                throw new IllegalStateException("Couldn't open database of " + SandBoxConstants.SAND_B0X_DB_PATH);
            }
            // The ids are written straight into the IN list rather than bound; for example, [3, 7]
            // becomes "3,7".
            String photoIdsIn = TextUtils.join(",", photoIds.toArray());
            cursor = db.rawQuery(
                    "SELECT photoId,COUNT(*) FROM comment WHERE photoId in (" + photoIdsIn + ") AND deleted=0 GROUP BY photoId",
                    null
            );
            while (cursor.moveToNext()) {
                // Column 0 is photoId and column 1 is the COUNT(*), in the order the SELECT names
                // them.
                int pId = cursor.getInt(0);
                int count = cursor.getInt(1);
                photoCountInfoList.put(pId, count);
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return photoCountInfoList;
    }

    //批量统计视频评论数(不包括删除的).
    public SparseIntArray queryCountByVideoId(List<Integer> photoIds) {
        // Keys are videoId values even though the parameter and variables are named for photos.
        SparseIntArray photoCountInfoList = new SparseIntArray();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mSQLOpenHelper.getReadSQLDB();
            if (db == null) {
                throw new IllegalStateException("Couldn't open database of " + SandBoxConstants.SAND_B0X_DB_PATH);
            }
            String photoIdsIn = TextUtils.join(",", photoIds.toArray());
            cursor = db.rawQuery(
                    "SELECT videoId,COUNT(*) FROM comment WHERE videoId in (" + photoIdsIn + ") AND deleted=0 GROUP BY videoId",
                    null
            );
            while (cursor.moveToNext()) {
                int pId = cursor.getInt(0);
                int count = cursor.getInt(1);
                photoCountInfoList.put(pId, count);
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return photoCountInfoList;
    }

    //批量统计故事评论数(不包括删除的).
    public SparseIntArray queryCountByWishId(List<Integer> wishIds) {
        // Keys are storyId values; the GROUP BY yields one row per story that has at least one
        // live comment.
        SparseIntArray photoCountInfoList = new SparseIntArray();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mSQLOpenHelper.getReadSQLDB();
            if (db == null) {
                throw new IllegalStateException("Couldn't open database of " + SandBoxConstants.SAND_B0X_DB_PATH);
            }
            String photoIdsIn = TextUtils.join(",", wishIds.toArray());
            cursor = db.rawQuery(
                    "SELECT storyId,COUNT(*) FROM comment WHERE storyId in ("
                            + photoIdsIn + ") AND deleted=0 GROUP BY storyId",
                    null
            );
            while (cursor.moveToNext()) {
                int pId = cursor.getInt(0);
                int count = cursor.getInt(1);
                photoCountInfoList.put(pId, count);
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return photoCountInfoList;
    }

    //查询指定宝宝中最新的一条评论.
    public BabyComment queryTop(List<String> babyId) {
        // Returns the single newest comment by createTime among the given babies. Deleted rows are
        // not filtered out. The result is null when no row matches.
        BabyComment photoShowInfo = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mSQLOpenHelper.getReadSQLDB();
            if (db == null) {
                throw new IllegalStateException("Couldn't open database of " + SandBoxConstants.SAND_B0X_DB_PATH);
            }
            // One ? per baby id, so the ids are bound as arguments; for example, ["a", "b"] gives
            // "in (?,?)" with arguments a and b.
            List<String> placeholderList = new ArrayList<String>();
            List<String> familyIdArgs = new ArrayList<String>();
            for (String familyIdTmp : babyId) {
                placeholderList.add("?");
                familyIdArgs.add(String.valueOf(familyIdTmp));
            }
            String familyIdsIn = TextUtils.join(",", placeholderList.toArray());
            // LIMIT 0,1 skips no rows and keeps one, so with DESC ordering only the latest
            // createTime is read.
            cursor = db.rawQuery(
                    "SELECT * FROM comment WHERE babyId in (" + familyIdsIn + ") ORDER BY createTime DESC LIMIT 0,1",
                    familyIdArgs.toArray(new String[familyIdArgs.size()])
            );
            if (cursor.moveToFirst()) {
                photoShowInfo = cursorToBabyComment(cursor);
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return photoShowInfo;
    }

    /**
     * Reads each column by name, so it works for any SELECT * row of this table whatever the
     * column order. The count queries return no such columns, so it suits only full rows. The
     * deleted column is not copied into the model.
     */
    public BabyComment cursorToBabyComment(Cursor cursor) {
        BabyComment photoShowInfo = new BabyComment();
        photoShowInfo.id = cursor.getInt(cursor.getColumnIndex("id"));
        photoShowInfo.photoId = cursor.getInt(cursor.getColumnIndex("photoId"));
        photoShowInfo.vId = cursor.getInt(cursor.getColumnIndex("videoId"));
        photoShowInfo.storyId = cursor.getInt(cursor.getColumnIndex("storyId"));
        photoShowInfo.commentId = cursor.getString(cursor.getColumnIndex("commentId"));
        photoShowInfo.babyId = cursor.getString(cursor.getColumnIndex("babyId"));
        photoShowInfo.userId = cursor.getString(cursor.getColumnIndex("userId"));
        photoShowInfo.avatar = cursor.getString(cursor.getColumnIndex("avatar"));
        photoShowInfo.content = cursor.getString(cursor.getColumnIndex("content"));
        photoShowInfo.createTime = cursor.getLong(cursor.getColumnIndex("createTime"));
        photoShowInfo.roleName = cursor.getString(cursor.getColumnIndex("role"));
        photoShowInfo.replyId = cursor.getString(cursor.getColumnIndex("replyId"));
        photoShowInfo.replyRoleName = cursor.getString(cursor.getColumnIndex("replyRoleName"));
        return photoShowInfo;
    }

}
