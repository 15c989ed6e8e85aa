/*
 * Stores and reads baby photo records in the "photoproject" SQLite table, and keeps the linked
 * tables in step with it. Writes build their column values through recordToValues, and every read
 * turns cursor rows back into BabyPhoto objects through cursorToBabyPhoto. insert,
 * updateTokenMillis and both delete methods open one transaction on the write database, then hand
 * the same SandBoxSql helper to DBTimeLineTable, DBTimeChangeTable or DBCommentTable for the
 * matching timeline, time-change and comment rows. Those rows mark a photo with dataType 1.
 * Deletes also write a tombstone row into photo_del and remove the matching photo_imported row.
 */
package us.renbenix.baby360.timeline.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.renbenix.camera360.save.sandbox.SandBoxSql;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.baby360.timeline.model.BabyDescription;
import us.renbenix.baby360.timeline.model.BabyPhoto;
import us.renbenix.baby360.utils.Statistics;

public class DBPhotoTable {
    public static final String TABLE_NAME = "photoproject";
    public static final String FIELD_ROLE_NAME = "role";
    public static final String FIELD_IMAGE_AVE = "imageAve";
    public static final String FIELD_USER_ID = "userId";
    public static final String FIELD_DESCRIPTION = "description";
    public static final String FIELD_IS_DIRTY = "isDirty";

    /**
     * The one helper behind every read and write here; each method asks it for the read or write
     * database on every call, and the other table classes built inside transactions are given this
     * same helper.
     */
    private SandBoxSql mSQLOpenHelper;

    public DBPhotoTable(SandBoxSql SQLOpenHelper) {
        mSQLOpenHelper = SQLOpenHelper;
    }

    /**
     * 插入一条记录到数据库
     */
    public long insert(BabyPhoto item) {
        // A null item fails here, before any transaction is opened, so nothing needs to be rolled
        // back.
        if (item == null)
            throw new RuntimeException("Baby360 SandBox insert database with null project");
        long rowId;
        mSQLOpenHelper.getWriteSQLDB().beginTransaction();
        try {
            ContentValues values = recordToValues(item);
            // SQLiteDatabase.insert returns -1 when the row cannot be written, so the check below
            // only adds a timeline entry for a real new row id.
            rowId = mSQLOpenHelper.getWriteSQLDB().insert(TABLE_NAME, null, values);
            if (rowId > 0) { // 成功
                DBTimeLineRecord record = new DBTimeLineRecord();
                record.dataId = (int) rowId;
                // The type 1 tag, together with dataId, is how updateTokenMillis and the deletes
                // find this photo's timeline row again; createTime copies the photo's timestamp,
                // which is stored as tokenMillis.
                record.dataType = 1;
                record.babyId = item.getBabyId();
                record.createTime = item.getTimeStamp();

                DBTimeLineTable timeLineTable = new DBTimeLineTable(mSQLOpenHelper);
                timeLineTable.insert(record);
            }
            // Only reached when nothing threw: if the timeline insert throws, endTransaction rolls
            // back the photo row as well. A failed photo insert (-1) still commits and returns -1
            // without a timeline row.
            mSQLOpenHelper.getWriteSQLDB().setTransactionSuccessful();
        } finally {
            mSQLOpenHelper.getWriteSQLDB().endTransaction();
        }
        return rowId;
    }

    /**
     * Writes whatever columns the caller put into contentValues to the row with this local id; no
     * linked table is touched.
     */
    public void update(int id, ContentValues contentValues){

        mSQLOpenHelper.getWriteSQLDB().update(TABLE_NAME, contentValues, "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * 根据picId更新一条记录
     */
    public void updateByPicId(BabyPhoto item) {
        // Every mapped column is overwritten from the item, but id and isDirty are not in
        // recordToValues, so they keep their stored values. All rows sharing item.picId are
        // updated.
        ContentValues values = recordToValues(item);
        mSQLOpenHelper.getWriteSQLDB().update(TABLE_NAME, values, "picId=?", new String[]{item.picId});
    }

    /**
     * 标记一条记录为已上传
     */
    public int setUploaded(int id, String picId, String etag, int imageAve) {
        // A null picId is stored as an empty string rather than as NULL.
        if (picId == null) {
            picId = "";
        }
        ContentValues cv = new ContentValues();
        cv.put("isUploaded", 1);
        cv.put("picId", picId);
        cv.put("etag", etag);
        cv.put(FIELD_IMAGE_AVE,imageAve);
        // Returns the number of rows changed: 1 for an existing id, 0 when no row has that id.
        int idx = mSQLOpenHelper.getWriteSQLDB().update(TABLE_NAME, cv, "id = ?",
                new String[]{String.valueOf(id)});
        return idx;
    }

    /**
     * 更新作品拍摄者（角色）身份
     */
    public int updateRole(long id,String userId, String roleName,int imageAve) {
        ContentValues cv = new ContentValues();
        cv.put(FIELD_USER_ID, userId);
        cv.put(FIELD_ROLE_NAME, roleName);
        cv.put(FIELD_IMAGE_AVE, imageAve);
        // The id is a long here, while most other methods take an int id.
        return mSQLOpenHelper.getWriteSQLDB().update(TABLE_NAME, cv, "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Renames the role on every row taken by this userId, across all babies, and returns how many
     * rows changed.
     */
    public int updateRoleByUserId(String userId, String roleName) {
        ContentValues cv = new ContentValues();
        cv.put(FIELD_ROLE_NAME, roleName);
        return mSQLOpenHelper.getWriteSQLDB().update(TABLE_NAME, cv, FIELD_USER_ID + " = ?", new String[]{userId});
    }

    /**
     * Changes a photo's taken time in three places inside one transaction, so the photo row, its
     * timeline entry and an optional time-change record commit or roll back together.
     */
    public void updateTokenMillis(int id, long tokenMillis, boolean isReBuild) {
        ContentValues cv = new ContentValues();
        cv.put("tokenMillis", tokenMillis);
        mSQLOpenHelper.getWriteSQLDB().beginTransaction();
        try {
            mSQLOpenHelper.getWriteSQLDB().update(TABLE_NAME, cv, "id = ?", new String[]{String.valueOf(id)});
            DBTimeLineTable DBTimeLineTable = new DBTimeLineTable(mSQLOpenHelper);
            // Keeps the timeline's createTime equal to the photo's new tokenMillis, found by this
            // id and type 1.
            DBTimeLineTable.updateCreateTime(id, 1, tokenMillis);
            // Only when isReBuild is true is the change also logged in DBTimeChangeTable with the
            // new time.
            if (isReBuild) {
                DBTimeChangeRecord dbTimeChangeRecord = new DBTimeChangeRecord();
                dbTimeChangeRecord.dataId = id;
                dbTimeChangeRecord.dataType = 1;
                dbTimeChangeRecord.newTime = tokenMillis;
                DBTimeChangeTable dbTimeChangeTable = new DBTimeChangeTable(mSQLOpenHelper);
                dbTimeChangeTable.insert(dbTimeChangeRecord);
            }
            mSQLOpenHelper.getWriteSQLDB().setTransactionSuccessful();
        } finally {
            mSQLOpenHelper.getWriteSQLDB().endTransaction();
        }
    }

    public void updateDescription(int id, BabyDescription desc) {
        ContentValues cv = new ContentValues();

        // The description is saved as Gson JSON, the same form cursorToBabyPhoto parses back into
        // BabyDescription.
        cv.put(FIELD_DESCRIPTION, new Gson().toJson(desc));
        // Setting isDirty to 1 makes the row show up in queryByIsDirty until updateIsDirty stores
        // another value.
        cv.put(FIELD_IS_DIRTY, 1);

        mSQLOpenHelper.getWriteSQLDB().update(TABLE_NAME, cv, "id = ?",
                new String[]{String.valueOf(id)});
    }

    public void updateIsDirty(int id, int isDirty) {
        ContentValues cv = new ContentValues();
        cv.put(FIELD_IS_DIRTY, isDirty);

        mSQLOpenHelper.getWriteSQLDB().update(TABLE_NAME, cv, "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * 删除某一照片记录
     */
    public void deleteById(int id) {
        // The record is read first because its picId, babyId and uri are needed for the tombstone
        // and the photo_imported cleanup; an unknown id makes the whole method do nothing.
        BabyPhoto babyPhoto = queryById(id);
        if (babyPhoto != null) {

            ContentValues values = new ContentValues();
            values.put("id", babyPhoto.getId());
            values.put("picId", babyPhoto.getPicId());
            values.put("babyId", babyPhoto.getBabyId());

            mSQLOpenHelper.getWriteSQLDB().beginTransaction();
            try {
                //插入删除记录
                mSQLOpenHelper.getWriteSQLDB().insert("photo_del", null, values);
                mSQLOpenHelper.getWriteSQLDB().delete(TABLE_NAME, "id=?", new String[]{String.valueOf(id)});
                // photo_imported rows are matched on babyId and on picPath equal to the photo's
                // uri (its effectPhotoSavePath column).
                mSQLOpenHelper.getWriteSQLDB().delete("photo_imported", "babyId" +
                        "=? AND " + "picPath" + "=?", new String[]{babyPhoto.getBabyId(), babyPhoto.getUri()});

                //删除所有点赞、评论
                DBTimeLineTable DBTimeLineTable = new DBTimeLineTable(mSQLOpenHelper);
                // Removes the photo's timeline entries, type 1 with this id, then its comments,
                // inside the same transaction as the row delete.
                DBTimeLineTable.deleteByObjectId(babyPhoto.getId(), 1);
                DBCommentTable commentTable = new DBCommentTable(mSQLOpenHelper);
                commentTable.deleteByPhotoId(id);

                mSQLOpenHelper.getWriteSQLDB().setTransactionSuccessful();
            }finally {
                mSQLOpenHelper.getWriteSQLDB().endTransaction();
            }
        }
    }

    public void deleteByPicId(String picId) {
        BabyPhoto babyPhoto = queryByPicId(picId);
        if (babyPhoto != null) {

            ContentValues values = new ContentValues();
            values.put("id", babyPhoto.getId());
            values.put("picId", babyPhoto.getPicId());
            values.put("babyId", babyPhoto.getBabyId());

            mSQLOpenHelper.getWriteSQLDB().beginTransaction();
            try {
                //插入删除记录
                mSQLOpenHelper.getWriteSQLDB().replace("photo_del", null, values);

                //删除本地记录
                mSQLOpenHelper.getWriteSQLDB().delete(TABLE_NAME, "picId=?", new String[]{picId});
                mSQLOpenHelper.getWriteSQLDB().delete("photo_imported", "babyId"
                        + "=? AND " + "picPath" + "=?", new String[]{babyPhoto.getBabyId(), babyPhoto.getUri()});
                //删除所有点赞、评论
                DBTimeLineTable DBTimeLineTable = new DBTimeLineTable(mSQLOpenHelper);
                DBTimeLineTable.deleteByObjectId(babyPhoto.getId(), 1);
                DBCommentTable commentTable = new DBCommentTable(mSQLOpenHelper);
                commentTable.deleteByPhotoId(babyPhoto.getId());
                mSQLOpenHelper.getWriteSQLDB().setTransactionSuccessful();
            }finally {
                mSQLOpenHelper.getWriteSQLDB().endTransaction();
            }
        }
    }

    /**
     * 返回某宝宝未上传的记录列表
     */
    public List<BabyPhoto> queryToUpload(String babyId) {
        // A null babyId becomes "" because binding a null argument to rawQuery throws; "" simply
        // matches no real babyId.
        if (babyId == null) {
            babyId = "";
        }

        List<BabyPhoto> babyList = new ArrayList<BabyPhoto>();
        Cursor cursor = null;
        try {
            // Both sides go through LOWER, so babyId matches regardless of case ("AbC" matches
            // "abc"); isUploaded is compared with the string "0".
            cursor = mSQLOpenHelper.getReadSQLDB().rawQuery("select * from "
                    + TABLE_NAME
                    + " where isUploaded = ? and LOWER(babyId)=LOWER(?)", new String[]{"0", babyId});
            while (cursor.moveToNext()) {
                BabyPhoto babyPhoto = cursorToBabyPhoto(cursor);
                babyList.add(babyPhoto);
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return babyList;
    }


    /**
     * 查询待上传数量
     */
    public int queryToUploadNum(String babyId) {
        if (babyId == null) {
            babyId = "";
        }

        List<BabyPhoto> babyList = new ArrayList<BabyPhoto>();
        Cursor cursor = null;
        try {
            // Runs the same query as queryToUpload and counts the rows by building the full list.
            cursor = mSQLOpenHelper.getReadSQLDB().rawQuery("select * from "
                    + TABLE_NAME
                    + " where isUploaded = ? and LOWER(babyId)=LOWER(?)", new String[]{"0", babyId});
            while (cursor.moveToNext()) {
                BabyPhoto babyPhoto = cursorToBabyPhoto(cursor);
                babyList.add(babyPhoto);
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        // babyList is always created above, so this returns its size; no matching rows gives 0.
        return babyList != null ? babyList.size() : 0;
    }

    /**
     * 根据图片的服务端picId 查询是否存在某本地记录
     */
    public boolean exists(String picId) {
        // True when at least one row has this picId.
        return queryByPicId(picId) != null;
    }

    /**
     * 根据id 查询某个项目工程
     */
    public BabyPhoto queryById(int id) {
        // When no row has this id, null is returned, the same as queryByPicId.
        BabyPhoto babyPhoto = null;
        Cursor cursor = null;
        try {
            cursor = mSQLOpenHelper.getReadSQLDB().rawQuery("select * from "
                    + TABLE_NAME + " where " + "id" + "=?", new String[]{String.valueOf(id)});
            if (cursor.moveToFirst())
                babyPhoto = cursorToBabyPhoto(cursor);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return babyPhoto;
    }

    /**
     * 根据图片的服务端picId 查询某本地记录
     */
    public BabyPhoto queryByPicId(String picId) {
        BabyPhoto babyPhoto = null;
        Cursor cursor = null;
        try {
            // A null picId here would be passed as a bind argument; otherwise the first matching
            // row is returned.
            cursor = mSQLOpenHelper.getReadSQLDB().rawQuery("select * from "
                    + TABLE_NAME + " where " + "picId" + "=?", new String[]{picId});
            if (cursor.moveToFirst())
                babyPhoto = cursorToBabyPhoto(cursor);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return babyPhoto;
    }

    public List<BabyPhoto> queryByRange(int pageNo, int pageSize) {
        List<BabyPhoto> babyList = new ArrayList<BabyPhoto>();
        Cursor cursor = null;
        try {
            // SQLite "limit a, b" skips a rows and returns up to b, so pageNo is used directly as
            // the row offset: pageNo 20 with pageSize 10 returns rows 21 to 30. No order is given,
            // so row order is whatever SQLite returns.
            cursor = mSQLOpenHelper.getReadSQLDB().rawQuery("select * from "
                    + TABLE_NAME + " limit ?, ?", new String[]{String.valueOf(pageNo), String.valueOf(pageSize)});
            while (cursor.moveToNext()) {
                BabyPhoto babyPhoto = cursorToBabyPhoto(cursor);
                babyList.add(babyPhoto);
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return babyList;
    }

    public List<BabyPhoto> queryByRange(String babyId, int pageNo, int pageSize) {
        List<BabyPhoto> babyList = new ArrayList<BabyPhoto>();
        Cursor cursor = null;
        try {
            // Matches babyId case-insensitively and sorts newest tokenMillis first before the same
            // offset and limit, e.g. pageNo 0 and pageSize 30 give the 30 most recent photos.
            cursor = mSQLOpenHelper.getReadSQLDB().rawQuery("select * from "
                    + TABLE_NAME + " WHERE LOWER(babyId)=LOWER(?) order by " + "tokenMillis" + " desc limit ?, ?", new String[]{babyId, String.valueOf(pageNo), String.valueOf(pageSize)});
            while (cursor.moveToNext()) {
                BabyPhoto babyPhoto = cursorToBabyPhoto(cursor);
                babyList.add(babyPhoto);
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return babyList;
    }

    public List<BabyPhoto> queryByIdList(List<Integer> objectIds) {
        List<BabyPhoto> babyList = new ArrayList<BabyPhoto>();
        Cursor cursor = null;
        try {
            // The ids are joined into the SQL text rather than bound, e.g. [3, 7] gives "id in
            // (3,7)"; they come in as Integer objects, so only digits and commas are added.
            String idString = TextUtils.join(",", objectIds.toArray());
            cursor = mSQLOpenHelper.getReadSQLDB().rawQuery("select * from "
                    + TABLE_NAME + " WHERE " + "id" + " in (" + idString + ")", null);
            while (cursor.moveToNext()) {
                BabyPhoto babyPhoto = cursorToBabyPhoto(cursor);
                babyList.add(babyPhoto);
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return babyList;
    }

    /**
     * 某宝宝项目工程总数
     */
    public int queryCount(String babyId) {
        int count = 0;

        Cursor cursor = null;
        try {
            // COUNT(*) always yields one row, so moveToFirst succeeds and count is the number of
            // this baby's rows, matched without regard to case.
            cursor = mSQLOpenHelper.getReadSQLDB().rawQuery("select COUNT(*) from "
                    + TABLE_NAME + " WHERE LOWER(babyId)=LOWER(?)", new String[]{babyId});
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return count;
    }

    public List<BabyPhoto> queryByIsDirty() {
        List<BabyPhoto> babyList = new ArrayList<BabyPhoto>();
        Cursor cursor = null;
        try {
            cursor = mSQLOpenHelper.getReadSQLDB().rawQuery("select * from "
                    + TABLE_NAME + " WHERE isDirty=1", null);
            while (cursor.moveToNext()) {
                BabyPhoto babyPhoto = cursorToBabyPhoto(cursor);
                babyList.add(babyPhoto);
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return babyList;
    }

    /**
     * records === values
     */
    private ContentValues recordToValues(BabyPhoto item) {
        // id is left out so SQLite can assign it on insert, and isDirty is left out so
        // updateByPicId never changes it.
        ContentValues cv = new ContentValues();
        cv.put("picId", item.getPicId());
        cv.put("tokenMillis", item.getTimeStamp());
        cv.put("width", item.getWidth());
        cv.put("height", item.getHeight());
        cv.put("effectPhotoSavePath", item.getUri());
        cv.put("isUploaded", item.isUploaded());
        cv.put("babyId", item.getBabyId());
        cv.put(FIELD_ROLE_NAME, item.roleName);
        cv.put(FIELD_IMAGE_AVE, item.getImageAve());
        cv.put("etag", item.getEtag());
        cv.put(FIELD_USER_ID, item.getUserId());
        // The description goes in as the JSON text from getJsonDescription, which
        // cursorToBabyPhoto later parses with Gson.
        cv.put(FIELD_DESCRIPTION, item.getJsonDescription());
        return cv;
    }

    /**
     * cursor === object
     */
    private BabyPhoto cursorToBabyPhoto(Cursor cursor) {
        BabyPhoto item = new BabyPhoto();
        // Columns are looked up by name, so this works with the "select *" queries here whatever
        // the column order.
        item.setId(cursor.getInt(cursor.getColumnIndex("id")));
        item.setPicId(cursor.getString(cursor.getColumnIndex("picId")));
        item.setTimeStamp(cursor.getLong(cursor.getColumnIndex("tokenMillis")));
        item.setWidth(cursor.getInt(cursor.getColumnIndex("width")));
        item.setHeight(cursor.getInt(cursor.getColumnIndex("height")));
        item.setUri(cursor.getString(cursor.getColumnIndex("effectPhotoSavePath")));
        item.setBabyId(cursor.getString(cursor.getColumnIndex("babyId")));
        item.setUploaded(cursor.getInt(cursor.getColumnIndex("isUploaded")));
        // isDirty is set on the field directly and is read back here but never written by
        // recordToValues.
        item.isDirty = cursor.getInt(cursor.getColumnIndex(FIELD_IS_DIRTY));
        item.setRoleName(cursor.getString(cursor.getColumnIndex(FIELD_ROLE_NAME)));
        item.setImageAve(cursor.getInt(cursor.getColumnIndex(FIELD_IMAGE_AVE)));
        item.setEtag(cursor.getString(cursor.getColumnIndex("etag")));
        item.setUserId(cursor.getString(cursor.getColumnIndex(FIELD_USER_ID)));
        try {
            // A description that is not valid JSON is reported to Statistics and desc is left as
            // BabyPhoto's default, so one bad row does not break a whole list query.
            item.desc = new Gson().fromJson(cursor.getString(cursor.getColumnIndex(FIELD_DESCRIPTION)), BabyDescription.class);
        } catch (JsonSyntaxException e) {
            Statistics.onThrowable(e);
        }
        return item;
    }

}
