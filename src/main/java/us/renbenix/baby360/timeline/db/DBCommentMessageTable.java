/*
 * Stores comment notifications in comment_message, a table keyed by comment id with isNew and
 * deleted flags, beside the comment rows kept by DBCommentTable. insert ensures the comment row
 * exists and then adds the message row, both in one transaction. queryByRange joins comment,
 * comment_message and photoproject to page through non-deleted messages for a set of babies,
 * newest first. The write methods catch and print every exception, so callers never see a failure.
 * exists and queryByRange instead let exceptions, including the IllegalStateException for an
 * unopened database, reach the caller.
 */
package us.renbenix.baby360.timeline.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.renbenix.camera360.save.sandbox.SandBoxConstants;
import com.renbenix.camera360.save.sandbox.SandBoxSql;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.baby360.timeline.model.BabyComment;
import us.renbenix.baby360.timeline.model.BabyCommentMessage;

public class DBCommentMessageTable {
    private static final String TABLE_NAME = "comment_message";
    /**
     * Shared helper that hands out the read and write database handles; it is also passed to
     * DBCommentTable inside insert.
     */
    private SandBoxSql mSQLOpenHelper;

    public DBCommentMessageTable(SandBoxSql helper) {
        mSQLOpenHelper = helper;
    }

    public void insert(BabyCommentMessage comment) {
        try {
            SQLiteDatabase db = mSQLOpenHelper.getWriteSQLDB();
            if (db == null) {
                throw new IllegalStateException("Couldn't open database of " + SandBoxConstants.SAND_B0X_DB_PATH);
            }
            // If setTransactionSuccessful is not reached, endTransaction in the finally block
            // rolls back, so the comment row and the message row are saved together or not at all.
            db.beginTransaction();
            try {

            // need save comment first
            DBCommentTable timelineTable = new DBCommentTable(mSQLOpenHelper);
            // comment.comment must be non-null; a null throws inside the transaction, which rolls
            // back, and the exception is only printed.
            BabyComment oldComment = timelineTable.queryByCommentId(comment.comment.commentId);
            if (oldComment == null) {
                timelineTable.insert(comment.comment);
            }

            // exists joins with the comment table, so it can only see a message whose comment row
            // is present; the step above guarantees that row. A repeat insert of the same
            // commentId adds nothing.
            if (!exists(comment.comment.commentId)) {
                ContentValues item = new ContentValues();
                item.put("commentId", comment.comment.commentId);
                item.put("isNew", comment.isNew);
                db.insert(TABLE_NAME, null, item);
            }

            db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    public void updateIsNewFlag(String commentId, int isNew) {
        try {
            SQLiteDatabase db = mSQLOpenHelper.getWriteSQLDB();
            if (db == null) {
                throw new IllegalStateException("Couldn't open database of " + SandBoxConstants.SAND_B0X_DB_PATH);
            }

            ContentValues contentValues = new ContentValues();
            contentValues.put("isNew", isNew);
            // Only the row with this commentId changes; an unknown id updates nothing and raises
            // no error.
            db.update(TABLE_NAME, contentValues, "commentId=?", new String[]{commentId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateAllNewFlags(int isNew) {
        try {
            SQLiteDatabase db = mSQLOpenHelper.getWriteSQLDB();
            if (db == null) {
                throw new IllegalStateException("Couldn't open database of " + SandBoxConstants.SAND_B0X_DB_PATH);
            }

            ContentValues contentValues = new ContentValues();
            contentValues.put("isNew", isNew);
            // A null where clause updates every row, including rows marked deleted.
            db.update(TABLE_NAME, contentValues, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteAll() {
        try {
            SQLiteDatabase db = mSQLOpenHelper.getWriteSQLDB();
            if (db == null) {
                throw new IllegalStateException("Couldn't open database of " + SandBoxConstants.SAND_B0X_DB_PATH);
            }
            ContentValues contentValues = new ContentValues();
            // This is a soft delete: rows stay with deleted=1. queryByRange hides them, but exists
            // still finds them, so a later insert of the same commentId will not add it again.
            contentValues.put("deleted", 1);
            db.update(TABLE_NAME, contentValues, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean exists(String commentId) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mSQLOpenHelper.getReadSQLDB();
            if (db == null) {
                throw new IllegalStateException("Couldn't open database of " + SandBoxConstants.SAND_B0X_DB_PATH);
            }
            cursor = db.rawQuery("SELECT CM.commentId FROM comment C, comment_message CM WHERE C.commentId=CM.commentId AND C.commentId=?",
                    new String[]{commentId});

            // True if the join yields at least one row; the deleted flag is not checked.
            return cursor.moveToNext();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    public List<BabyCommentMessage> queryByRange(List<String> babyIdList, int startIndex, int count) {
        List<BabyCommentMessage> result = new ArrayList<BabyCommentMessage>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mSQLOpenHelper.getReadSQLDB();
            if (db == null) {
                throw new IllegalStateException("Couldn't open database of " + SandBoxConstants.SAND_B0X_DB_PATH);
            }

            // one bound placeholder per baby id, followed by the limit arguments
            List<String> babyList = new ArrayList<String>();
            List<String> args = new ArrayList<String>();
            for (String babyId : babyIdList) {
                babyList.add("?");
                args.add(String.valueOf(babyId));
            }
            String babyIdStr = TextUtils.join(",", babyList.toArray());
            args.add(String.valueOf(startIndex));
            args.add(String.valueOf(count));

            // In SQLite, "limit ?,?" means offset then count, so 20 and 10 return the 21st to 30th
            // newest rows. The inner join on photoproject drops comments whose photoId has no
            // matching project row.
            cursor = db.rawQuery("SELECT C.*,CM.isNew,P.effectPhotoSavePath FROM comment C, comment_message CM, photoproject P WHERE C.commentId=CM.commentId AND P.id=C.photoId AND C.babyId in (" + babyIdStr + ") AND CM.deleted=0 ORDER BY C.createTime DESC limit ?,?",
                    args.toArray(new String[args.size()]));

            while (cursor.moveToNext()) {
                BabyCommentMessage item = cursorToBabyComment(cursor);
                // babyUri is set to the saved path of the photo the comment belongs to.
                item.babyUri = cursor.getString(cursor.getColumnIndex("effectPhotoSavePath"));
                result.add(item);
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Reads columns by name from C.* plus isNew. The comment's "role" column becomes roleName, and
     * a missing column name gives index -1, which makes the getter throw.
     */
    private BabyCommentMessage cursorToBabyComment(Cursor cursor) {
        BabyCommentMessage commentMessage = new BabyCommentMessage();
        BabyComment comment = new BabyComment();
        comment.id = cursor.getInt(cursor.getColumnIndex("id"));
        comment.photoId = cursor.getInt(cursor.getColumnIndex("photoId"));
        comment.commentId = cursor.getString(cursor.getColumnIndex("commentId"));
        comment.babyId = cursor.getString(cursor.getColumnIndex("babyId"));
        comment.avatar = cursor.getString(cursor.getColumnIndex("avatar"));
        comment.content = cursor.getString(cursor.getColumnIndex("content"));
        comment.createTime = cursor.getLong(cursor.getColumnIndex("createTime"));
        comment.roleName = cursor.getString(cursor.getColumnIndex("role"));

        commentMessage.isNew = cursor.getInt(cursor.getColumnIndex("isNew"));
        commentMessage.comment = comment;

        return commentMessage;
    }
}
