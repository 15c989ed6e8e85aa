/*
 * Stores baby messages in the message table and answers the queries behind a message list and its
 * new-message counts. BabyMessage objects go in through recordToContentValues, with dataContent
 * stored as Gson JSON text, and come back through cursorToRecord, which parses that text again.
 * Deletion here is a flag: deleteAll sets deleted to 1 on every row, and queryByRange and both
 * new-message counts skip flagged rows. The update methods set the isNew flag per message, per
 * baby or for the whole table. Write methods catch all exceptions, while reads let them reach the
 * caller.
 */
package us.renbenix.baby360.timeline.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.renbenix.camera360.save.sandbox.SandBoxConstants;
import com.renbenix.camera360.save.sandbox.SandBoxSql;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.baby360.timeline.model.BabyMessage;
import us.renbenix.baby360.timeline.model.BabyMessageDataContent;
import us.renbenix.baby360.utils.Statistics;

public class DBMessageTable {
    private static final String TABLE_NAME = "message";
    /**
     * Shared helper that hands out a writable or readable database on each call.
     */
    private SandBoxSql mSQLOpenHelper;

    public DBMessageTable(SandBoxSql sandBoxSql) {
        mSQLOpenHelper = sandBoxSql;
    }

    /**
     * Adds a message row. id, isNew and deleted are not among the written columns. Any failure,
     * including a missing database, goes to Statistics and the message is not stored.
     */
    public void insert(BabyMessage babyCommentMessage) {
        try {
            SQLiteDatabase db = mSQLOpenHelper.getWriteSQLDB();
            if (db == null) {
                throw new IllegalStateException("Couldn't open database of " + SandBoxConstants.SAND_B0X_DB_PATH);
            } else {
                ContentValues values = recordToContentValues(babyCommentMessage);
                db.insert(TABLE_NAME, null, values);
            }
        } catch (Exception e) {
            Statistics.onThrowable(e);
        }
    }

    /**
     * Rewrites every mapped column of the rows whose msgId equals the message's messageId, leaving
     * isNew and deleted untouched. With no match nothing changes and nothing is inserted.
     */
    public void updateByMsgId(BabyMessage babyCommentMessage) {
        try {
            SQLiteDatabase db = mSQLOpenHelper.getWriteSQLDB();
            if (db == null) {
                throw new IllegalStateException("Couldn't open database of " + SandBoxConstants.SAND_B0X_DB_PATH);
            } else {
                ContentValues values = recordToContentValues(babyCommentMessage);
                db.update(TABLE_NAME, values,
                        "msgId=?",
                        new String[]{String.valueOf(babyCommentMessage.messageId)});
            }
        } catch (Exception e) {
            Statistics.onThrowable(e);
        }
    }

    /**
     * Sets isNew on the message whose msgId equals commentId. Failures here and in the other flag
     * updates are only printed as stack traces, not sent to Statistics.
     */
    public void updateIsNewFlag(String commentId, int isNew) {
        try {
            SQLiteDatabase db = mSQLOpenHelper.getWriteSQLDB();
            if (db == null) {
                throw new IllegalStateException("Couldn't open database of " + SandBoxConstants.SAND_B0X_DB_PATH);
            } else {
                ContentValues values = new ContentValues();
                values.put("isNew", isNew);
                db.update(TABLE_NAME, values,
                        "msgId=?",
                        new String[] {commentId});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null where clause makes the update cover every row in the table, across all babies.
     */
    public void updateAllNewFlags(int isNew) {
        try {
            SQLiteDatabase db = mSQLOpenHelper.getWriteSQLDB();
            if (db == null) {
                throw new IllegalStateException("Couldn't open database of " + SandBoxConstants.SAND_B0X_DB_PATH);
            } else {
                ContentValues values = new ContentValues();
                values.put("isNew", isNew);
                db.update(TABLE_NAME, values, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新某个宝宝所有消息的新消息标志
     */
    public void updateAllNewFlags(String babyId, int isNew) {
        try {
            SQLiteDatabase db = mSQLOpenHelper.getWriteSQLDB();
            if (db == null) {
                throw new IllegalStateException("Couldn't open database of " + SandBoxConstants.SAND_B0X_DB_PATH);
            } else {
                ContentValues values = new ContentValues();
                values.put("isNew", isNew);
                // babyId is matched exactly here, with no LOWER, so its case must agree with the
                // stored value.
                db.update(TABLE_NAME, values, "babyId=?", new String[] {babyId});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes nothing: it sets deleted to 1 on every row. That hides all messages from
     * queryByRange and the counts, while exists still finds them by msgId.
     */
    public void deleteAll() {
        try {
            SQLiteDatabase db = mSQLOpenHelper.getWriteSQLDB();
            if (db == null) {
                throw new IllegalStateException("Couldn't open database of " + SandBoxConstants.SAND_B0X_DB_PATH);
            } else {
                ContentValues values = new ContentValues();
                values.put("deleted", 1);
                db.update(TABLE_NAME, values,
                        null,
                        null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports whether any row has this msgId, flagged deleted or not. The return inside try still
     * runs the finally block, so the cursor is closed after moveToNext has given its answer.
     */
    public boolean exists(String msgId) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mSQLOpenHelper.getReadSQLDB();
            if (db == null) {
                throw new IllegalStateException("Couldn't open database of " + SandBoxConstants.SAND_B0X_DB_PATH);
            } else {
                cursor = db.rawQuery("SELECT msgId FROM message WHERE msgId=?",
                        new String[]{msgId});
                return cursor.moveToNext();
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }
    /**
     * 按宝宝 id 分页查询未删除的消息列表
     */
    public List<BabyMessage> queryByRange(List<String> ids, int start, int count)throws Exception {
        List<BabyMessage> items = new ArrayList<BabyMessage>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mSQLOpenHelper.getReadSQLDB();
            if (db == null) {
                throw new IllegalStateException("Couldn't open database of " + SandBoxConstants.SAND_B0X_DB_PATH);
            } else {
                // One placeholder per baby id keeps the ids as bound arguments. For example, ids
                // [a, b] give inSet "?,?" and args [a, b, start, count], and the last two fill
                // limit ?,?.
                List<String> marks = new ArrayList<String>();
                List<String> args = new ArrayList<String>();
                for(String id : ids) {
                    marks.add("?");
                    args.add(String.valueOf(id));
                }
                String inSet = TextUtils.join(",", marks.toArray());
                args.add(String.valueOf(start));
                args.add(String.valueOf(count));
                cursor = db.rawQuery("SELECT * FROM message WHERE babyId in (" + inSet + ") AND deleted=0 ORDER BY createTime DESC limit ?,?",
                        args.toArray(new String[0]));

                // cursorToRecord throws JsonSyntaxException on bad dataContent text; the finally
                // block closes the cursor, and the exception then leaves through the throws
                // clause.
                while (cursor.moveToNext()) {
                    BabyMessage item = cursorToRecord(cursor);
                    items.add(item);
                }
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return items;
    }

    /**
     * 查询指定宝宝们最新的一条消息
     */
    public BabyMessage queryTop(List<String> babyIds) throws Exception {
        BabyMessage item = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mSQLOpenHelper.getReadSQLDB();
            if (db == null) {
                throw new IllegalStateException("Couldn't open database of " + SandBoxConstants.SAND_B0X_DB_PATH);
            } else {
                List<String> marks = new ArrayList<String>();
                List<String> args = new ArrayList<String>();
                // Same placeholder building as queryByRange, without the two limit arguments.
                for(String id : babyIds) {
                    marks.add("?");
                    args.add(String.valueOf(id));
                }
                String inSet = TextUtils.join(",", marks.toArray());
                // LIMIT 0,1 keeps only the newest row across all the given babies; item stays null
                // when none of them has a message.
                cursor = db.rawQuery("SELECT * FROM message WHERE babyId in (" + inSet + ") ORDER BY createTime DESC LIMIT 0,1",
                        args.toArray(new String[0]));

                if (cursor.moveToFirst()) {
                    item = cursorToRecord(cursor);
                }
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return item;
    }

    /**
     * 查询指定宝宝的新消息数量
     */
    public int queryNewMessageCount(String babyId) {
        int itemCount = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mSQLOpenHelper.getReadSQLDB();
            if (db == null) {
                throw new IllegalStateException("Couldn't open database of " + SandBoxConstants.SAND_B0X_DB_PATH);
            } else {
                // COUNT(*) yields one row even when nothing matches, so itemCount becomes that
                // count of this baby's new, unflagged messages.
                cursor = db.rawQuery("SELECT COUNT(*) FROM message WHERE babyId=? AND isNew=1 AND deleted=0", new String[] {babyId});
                if (cursor.moveToFirst()) {
                    itemCount = cursor.getInt(0);
                }
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return itemCount;
    }

    /**
     * 查询新消息数量
     */
    public int queryNewMessageCount() {
        int itemCount = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mSQLOpenHelper.getReadSQLDB();
            if (db == null) {
                throw new IllegalStateException("Couldn't open database of " + SandBoxConstants.SAND_B0X_DB_PATH);
            } else {
                // Counts new, unflagged messages across every baby; the selection args can be null
                // because the SQL has no placeholders.
                cursor = db.rawQuery("SELECT COUNT(*) FROM message WHERE isNew=1 AND deleted=0", null);
                if (cursor.moveToFirst()) {
                    itemCount = cursor.getInt(0);
                }
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return itemCount;
    }

    /**
     * Builds the column values for insert and updateByMsgId. Gson turns dataContent into JSON
     * text; a null dataContent is written as the text null, which cursorToRecord turns back into
     * null.
     */
    private ContentValues recordToContentValues(BabyMessage message) {
        ContentValues values = new ContentValues();
        values.put("msgId", message.messageId);
        values.put("babyId", message.babyId);
        values.put("senderAvatar", message.senderAvatar);
        values.put("senderRoleName", message.senderRoleName);
        values.put("msgTitle", message.msgTitle);
        values.put("msgContent", message.msgContent);
        values.put("dataId", message.dataId);
        values.put("dataType", message.dataType);
        Gson gson = new Gson();
        String dcJson = gson.toJson(message.dataContent);
        values.put("dataContent", dcJson);
        values.put("createTime", message.createTime);
        return values;
    }

    /**
     * Rebuilds a BabyMessage from the current row by column name. dataContent JSON is parsed into
     * BabyMessageDataContent, and text that is not valid JSON throws JsonSyntaxException out to
     * the calling query.
     */
    private BabyMessage cursorToRecord(Cursor cursor) throws JsonSyntaxException {
        BabyMessage message = new BabyMessage();
        message.id = cursor.getLong(cursor.getColumnIndex("id"));
        message.messageId = cursor.getString(cursor.getColumnIndex("msgId"));
        message.msgTitle = cursor.getString(cursor.getColumnIndex("msgTitle"));
        message.msgContent = cursor.getString(cursor.getColumnIndex("msgContent"));
        message.dataId = cursor.getString(cursor.getColumnIndex("dataId"));
        message.dataType = cursor.getInt(cursor.getColumnIndex("dataType"));

        message.babyId = cursor.getString(cursor.getColumnIndex("babyId"));
        message.senderAvatar = cursor.getString(cursor.getColumnIndex("senderAvatar"));
        Gson gson = new Gson();
        String dataContentJson = cursor.getString(cursor.getColumnIndex("dataContent"));
        message.dataContent = gson.fromJson(dataContentJson, BabyMessageDataContent.class);
        message.createTime = cursor.getLong(cursor.getColumnIndex("createTime"));
        message.senderRoleName = cursor.getString(cursor.getColumnIndex("senderRoleName"));
        // isNew is read back here although recordToContentValues never writes it; it only changes
        // through the flag update methods.
        message.isNew = cursor.getInt(cursor.getColumnIndex("isNew"));
        return message;
    }
}
