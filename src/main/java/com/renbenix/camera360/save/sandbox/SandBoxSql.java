/*
 * Stores and reads photo-processing jobs in a local SQLite database, with smaller tables for
 * recorded videos, photo tags and imported photos. A photoproject row is built from a
 * PhotoProcesserItem and keyed mostly by its taken time (tokenMillis), while several lookups go by
 * the saved file path instead. Items are written by insert, changed by update or updateForReplace,
 * listed again by getUnFinishItems while their state is editing or waiting, and removed by one of
 * the delete overloads. One shared instance comes from getInstance, or a caller wraps its own
 * database with the public constructor. Most methods are synchronized on this object, and every
 * cursor opened here is closed before the method returns, except the one handed back by query.
 */
package com.renbenix.camera360.save.sandbox;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.location.Location;
import android.location.LocationManager;

import com.renbenix.camera360.save.processer.PhotoProcesserItem;
import com.renbenix.camera360.video.VideoInfo;
import com.renbenix.lib.location.data.PGLocation;
import com.renbenix.lib.log.GLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class SandBoxSql {

    /**
     * Stored cameraModeIndex values that getCameraModelIndex maps to panorama and to normal; both
     * are negative and so never clash with the emCamMode values below.
     */
    private static final int SHOOT_MODE_PANORAMA = -20; // 全景
    private static final int SHOOT_MODE_BRUST = -11; // 连拍
    /**
     * Write handle; in the public constructor it is the same object as the read handle.
     */
    private SQLiteDatabase mWriteSQLData;
    private SQLiteDatabase mReadSQLData;

    /**
     * Lazily created shared instance; it stays null until a getInstance call succeeds.
     */
    private static SandBoxSql sandBoxSql;

    /**
     * Set only by the private constructor; an instance built around a caller's database leaves it
     * null.
     */
    private SandBoxSqlite mSQLOpenHelper;
    private String TAG = SandBoxSql.class.getSimpleName();


    /**
     * Keys of the map returned by getPictureInformationByPath: CAMERA_MODEL, EFFECT_TYPE and EXIF.
     */
    public static final String CAMERA_MODEL = "cameramodel";
    public static final String CAMERA360_TOKENMILLIS = "tokenMillis";
    public static final String EFFECT_NORMAL = "normal";
    public static final String EFFECT_PANORAMA = "panorama";
    public static final String EFFECT_SCENE = "scene";
    public static final String EFFECT_UNKNOW = "unknow";
    public static final String EFFECT_TYPE = "effect";
    public static final String EXIF = "exif";
    /**
     * Column names in photoproject; SQL_EXIF_PARAM and EXIF hold the same text, so either one
     * reads the exif column.
     */
    public static final String SQL_CAMERA_MODEL = "cameraModeIndex";//拍摄模式
    public static final String SQL_EFFECT_PARAM = "eftParam";
    public static final String SQL_EXIF_PARAM = "exif";

    /**
     * Shooting-mode values as stored in cameraModeIndex; getCameraModelIndex turns them into the
     * EFFECT_ strings.
     */
    private static final int emCamModeEffect = 0;           ///< 0 - 效果拍照模式
    private static final int emCamModeScene = 1;            ///< 1 - 场景拍照模式
    private static final int emCamModeFunny = 2;            ///< 2 - 炫图拍照模式
    private static final int emCamModeGhost = 3;            ///< 3 - 残影拍照模式
    private static final int emCamModeTiltShift = 5;        ///< 5 - 移轴拍照摸索

    /**
     * Opens the database file at the sandbox path through the helper and keeps a write and a read
     * handle, then turns on write-ahead logging so reads can run while a write is in progress.
     */
    private SandBoxSql() {
        mSQLOpenHelper = new SandBoxSqlite(SandBoxConstants.SAND_B0X_DB_PATH, null, 8);
        mWriteSQLData = mSQLOpenHelper.getWritableDatabase();
        mReadSQLData = mSQLOpenHelper.getReadableDatabase();
        mWriteSQLData.enableWriteAheadLogging();
    }

    /**
     * Wraps a database the caller already owns; reads and writes both go through it, and no helper
     * is created.
     */
    public SandBoxSql(SQLiteDatabase database) {
        mWriteSQLData = database;
        mReadSQLData = mWriteSQLData;
        // 事务中不能开启 WAL
        if (!mWriteSQLData.inTransaction()) {
            mWriteSQLData.enableWriteAheadLogging();
        }
    }

    /**
     * Both getters hand out the live handle, so work done through it is not covered by this
     * object's lock.
     */
    public synchronized SQLiteDatabase getWriteSQLDB() {
        return mWriteSQLData;
    }

    public synchronized SQLiteDatabase getReadSQLDB() {
        return mReadSQLData;
    }

    /**
     * Sql 删除
     */
    public synchronized int delete(String table, String whereClause, String[] whereArgs) {
        return mWriteSQLData.delete(table, whereClause, whereArgs);
    }

    /**
     * Sql 添加
     */
    public synchronized long insert(String table, String nullColumnHack, ContentValues values) {
        return mWriteSQLData.insert(table, nullColumnHack, values);
    }

    /**
     * Sql 修改
     *
     * @param table       表名
     * @param values      更新值
     * @param whereClause 更新条件
     * @param whereArgs   条件值
     * @return
     */
    public synchronized int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return mWriteSQLData.update(table, values, whereClause, whereArgs);
    }

    /**
     * Not synchronized; runs the caller's builder against the read handle and gives back an open
     * cursor, which the caller must close.
     */
    public Cursor query(SQLiteQueryBuilder sqLiteQueryBuilders, String[] projectionIn, String selection, String[] selectionArgs, String groupBy, String having,
                        String sortOrder) {
        return sqLiteQueryBuilders.query(mReadSQLData, projectionIn, selection, selectionArgs, groupBy,
                having, sortOrder);
    }


    /**
     * Builds the shared instance on first use. If opening fails, the cause is wrapped in a checked
     * Exception and sandBoxSql stays null, so a later call tries again.
     */
    public static synchronized SandBoxSql getInstance() throws Exception {
        if (sandBoxSql == null) {
            try {
                sandBoxSql = new SandBoxSql();
            } catch (Exception e) {
                e.printStackTrace();
                throw new Exception("\u65e0\u6cd5\u6253\u5f00\u6570\u636e\u5e93", e);
            }
        }
        return sandBoxSql;
    }


    /**
     * Deletes the photoproject row with this id inside a transaction. It returns true whenever no
     * exception was thrown, even if no row had that id, and false if any step failed.
     */
    public synchronized boolean delete(int id) {
        boolean result = false;
        try {
            mWriteSQLData.beginTransaction();
            try {
                Object args[] = new Object[1]; // 设置参数,使用对象数组，注意参数的顺序
                args[0] = id;
                mWriteSQLData.execSQL("delete from photoproject where id=?", args); // 执行sql
                // Without this call endTransaction rolls the delete back.
                mWriteSQLData.setTransactionSuccessful(); // 处理后数据
            } finally {
                mWriteSQLData.endTransaction();// 完成
            }
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 数据清扫时，按照token直接通过数据库删除
     * Clean up by token, deleting directly through the database
     *
     * @param tokenMillis
     * @return
     */
    public synchronized int delete(long tokenMillis) {
        int ret = 0;
        try {
            ret = mWriteSQLData.delete("photoproject", "tokenMillis=?", new String[]{"" + tokenMillis});
            GLogger.e(TAG, "delete ret = " + ret);
        } catch (Exception e) {
            e.printStackTrace();
            GLogger.e(TAG, e);
        }
        return ret;
    }

    /**
     * Maps each item field onto its photoproject column and inserts one row, returning the row id
     * or -1. A null item throws at once.
     */
    public synchronized long insert(PhotoProcesserItem project) {
        if (project == null) {
            throw new RuntimeException("Camera360 SandBox insert database with null project");
        }

        ContentValues values = new ContentValues();
        values.put("picId", project.getPicId());
        values.put(SQL_CAMERA_MODEL, project.getCameraMode());
        values.put("pictureType", project.getPhotoType());
        values.put(CAMERA360_TOKENMILLIS, project.getDateTaken());

        // A missing location is stored as 0,0, which getLocationFromPath later gives back as an
        // ordinary 0,0 position.
        if (project.getLocation() != null) {
            values.put("lat", project.getLocation().getLatitude());
            values.put("lon", project.getLocation().getLongitude());
        } else {
            values.put("lat", 0);
            values.put("lon", 0);
        }
        // eftParam is always written as "none"; the effect itself goes into eftAlias and
        // eftAppendix.
        values.put(SQL_EFFECT_PARAM, "none");
        values.put("failCount", project.getTryCount());
        values.put("projectState", project.getProjectState());
        values.put("direct", project.getOrientation());
        values.put("width", project.width);
        values.put("height", project.height);
        values.put("costMillis", project.getElapsedTime());
        values.put("effectPhotoSavePath", project.getDestPath());
        values.put("projectVersionCode", project.getVersion());

        values.put("eftAlias", project.getEffectParam());
        values.put("eftAppendix", project.getEffectAppendix());
        // The boolean is stored as 1 or 0.
        values.put("isUploaded", project.isUploaded() ? 1 : 0);
        values.put("babyId", project.getBabyId());
        values.put("userId", project.getUserId());
        values.put("role", project.getRoleName());
        String exifStr = project.getExif();
        // A null exif or jsonExpand leaves that column out of the row instead of writing a null
        // value.
        if (exifStr != null) {
            values.put(SQL_EXIF_PARAM, project.getExif());
        }

        String jsonExpand = project.getJSONExpand();
        if (jsonExpand != null) {
            values.put("jsonExpand", jsonExpand);
        }

        return mWriteSQLData.insert("photoproject", null, values);
    }

    /**
     * Deletes by the item's taken time, so it removes every row that shares that tokenMillis, not
     * only one row; returns the count.
     */
    public synchronized int delete(PhotoProcesserItem project) {
        if (project == null) {
            throw new RuntimeException("Camera360 SandBox delete database with null project");
        }

        return mWriteSQLData.delete("photoproject", CAMERA360_TOKENMILLIS + "=?", new String[]{"" + project.getDateTaken()});
    }

    /**
     * Path match here is exact, with no lowercasing, unlike selectPhotoProject and the NOCASE
     * lookups.
     */
    public synchronized int deleteForPath(String path){
        return mWriteSQLData.delete("photoproject",  "effectPhotoSavePath=?", new String[]{path});
    }

    /**
     * Rewrites only the processing fields of every row with the item's taken time; picId,
     * location, size, type and jsonExpand stay as they were. Returns the number of rows changed.
     */
    public synchronized int update(PhotoProcesserItem project) {

        if (project == null) {
            throw new RuntimeException("Camera360 SandBox update database with null project");
        }

        ContentValues values = new ContentValues();
        values.put(SQL_EFFECT_PARAM, "none");
        values.put("eftAlias", project.getEffectParam());
        values.put("eftAppendix", project.getEffectAppendix());
        values.put("failCount", project.getTryCount());
        values.put("projectState", project.getProjectState());
        values.put("costMillis", project.getElapsedTime());
        values.put("direct", project.getOrientation());
        values.put("effectPhotoSavePath", project.getDestPath());
        String exif = project.getExif();
        GLogger.i(TAG, "Get sound info update Exif:" + exif);
        GLogger.i(TAG, "item.getProjectState():" + project.getProjectState());
        // A null exif is stored as an empty string, while insert leaves the column out in that
        // case.
        if (exif == null)
            exif = "";
        values.put(SQL_EXIF_PARAM, exif);

        return mWriteSQLData.update("photoproject", values, CAMERA360_TOKENMILLIS + "=?",
                new String[]{"" + project.getDateTaken()});
    }

    /**
     * Rebuilds an item for each row whose state is editing or waiting, so jobs left unfinished can
     * be picked up again. An empty list means no such rows.
     */
    public synchronized List<PhotoProcesserItem> getUnFinishItems() {
        List<PhotoProcesserItem> unfinishList = new ArrayList<PhotoProcesserItem>();
        // Several columns below are read by position, so this order must stay as it is: 0 is
        // cameraModeIndex, 1 tokenMillis, 2 lat, 3 lon, 5 failCount, 6 exif and so on up to 13
        // projectVersionCode. Index 4, eftParam, is never read.
        String[] projection = new String[]{SQL_CAMERA_MODEL, CAMERA360_TOKENMILLIS, "lat", "lon", SQL_EFFECT_PARAM,
                "failCount", "exif", "projectState", "direct", "width", "height", "costMillis", "effectPhotoSavePath",
                "projectVersionCode", "eftAlias", "eftAppendix", "pictureType", "jsonExpand", "picId"};

        Cursor mCursor = null;
        try {
            mCursor = mReadSQLData.query("photoproject", projection, "projectState=? or projectState=?", new String[]{
                    "editing", "waiting"}, null, null, null);
            while (mCursor.moveToNext()) {
                PhotoProcesserItem item = new PhotoProcesserItem();

                item.setPicId(mCursor.getString(mCursor.getColumnIndex("picId")));

                item.setCameraModeIndex(mCursor.getInt(0));
                item.setPhotoType(mCursor.getInt(mCursor.getColumnIndex("pictureType")));
                item.setDateTaken(mCursor.getLong(1));

                // Location is always rebuilt, so an item stored without one comes back with a 0,0
                // location and not null.
                PGLocation tmpLocation = new PGLocation(LocationManager.GPS_PROVIDER);
                tmpLocation.setLatitude(mCursor.getDouble(2));
                tmpLocation.setLongitude(mCursor.getDouble(3));
                item.setLocation(tmpLocation);

                item.setTryCount(mCursor.getInt(5));
                item.setExif(mCursor.getString(6));
                item.setProjectState(mCursor.getString(7));
                item.setOrientation(mCursor.getInt(8));
                item.width = mCursor.getInt(9);
                item.height = mCursor.getInt(10);
                item.setElapsedTime(mCursor.getLong(11));
                item.setDestPath(mCursor.getString(12));
                item.setVersion(mCursor.getString(13));
                item.setEffectAlias(mCursor.getString(mCursor.getColumnIndex("eftAlias")));
                item.setEffectAppendix(mCursor.getString(mCursor.getColumnIndex("eftAppendix")));
                item.setJSONExpand(mCursor.getString(mCursor.getColumnIndex("jsonExpand")));
                // The original image path is not stored in the row; it is derived again from the
                // taken time.
                item.setSourcePath(SandBoxModel.getSandBoxPath(SandBoxConstants.SandBoxPictureType.photo_org, item.getDateTaken()));
                // For every type except 2, the watermark flag is reset to false and then set from
                // the time_water key in jsonExpand. A missing key or invalid JSON throws, is
                // swallowed, and leaves false; type 2 items keep whatever flag the item was built
                // with.
                if (item.getPhotoType() != 2) {
                    item.isTimeWatermark = false;
                    String jsonExpand = item.getJSONExpand();
                    if (jsonExpand != null && !"".equals(jsonExpand)) {
                        try {
                            JSONObject jsonObj = new JSONObject(jsonExpand);

                            item.isTimeWatermark = jsonObj.getBoolean("time_water");

                        } catch (Exception e) {
                        }
                    }
                }
                unfinishList.add(item);
            }
        } finally {
            if (mCursor != null && !mCursor.isClosed()) {
                mCursor.close();
            }
        }

        return unfinishList;
    }

    /**
     * Loads the first row whose save path matches fileName, ignoring case on both sides. A match
     * must exist: with no row the cursor sits past the end and the first column read throws,
     * though the cursor is still closed. picId and jsonExpand are not filled in here.
     */
    public synchronized PhotoProcesserItem selectPhotoProject(String fileName) {
        Cursor mCursor = null;
        PhotoProcesserItem item;
        try {

            mCursor = mReadSQLData.rawQuery("select * from photoproject WHERE LOWER(effectPhotoSavePath)=LOWER(?)", new String[]{fileName});

            item = new PhotoProcesserItem();
            // Only the first matching row is used; if several rows share the path, which one comes
            // first is not fixed, as the query has no ORDER BY.
            mCursor.moveToFirst();
            item.setPhotoType(mCursor.getInt(mCursor.getColumnIndex("pictureType")));
            item.setCameraModeIndex(mCursor.getInt(mCursor.getColumnIndex(SQL_CAMERA_MODEL)));
            item.setDateTaken(mCursor.getLong(mCursor.getColumnIndex(CAMERA360_TOKENMILLIS)));
            PGLocation tmpLocation = new PGLocation(LocationManager.GPS_PROVIDER);
            tmpLocation.setLatitude(mCursor.getDouble(mCursor.getColumnIndex("lat")));
            tmpLocation.setLongitude(mCursor.getDouble(mCursor.getColumnIndex("lon")));
            item.setLocation(tmpLocation);

            item.setTryCount(mCursor.getInt(mCursor.getColumnIndex("failCount")));
            item.setExif(mCursor.getString(mCursor.getColumnIndex("exif")));
            item.setProjectState(mCursor.getString(mCursor.getColumnIndex("projectState")));
            item.setOrientation(mCursor.getInt(mCursor.getColumnIndex("direct")));
            item.width = mCursor.getInt(mCursor.getColumnIndex("width"));
            item.height = mCursor.getInt(mCursor.getColumnIndex("height"));
            item.setElapsedTime(mCursor.getLong(mCursor.getColumnIndex("costMillis")));
            item.setDestPath(mCursor.getString(mCursor.getColumnIndex("effectPhotoSavePath")));
            item.setVersion(mCursor.getString(mCursor.getColumnIndex("projectVersionCode")));

            item.setEffectAlias(mCursor.getString(mCursor.getColumnIndex("eftAlias")));
            item.setEffectAppendix(mCursor.getString(mCursor.getColumnIndex("eftAppendix")));
            item.setSourcePath(SandBoxModel.getSandBoxPath(SandBoxConstants.SandBoxPictureType.photo_org, item.getDateTaken()));

        } finally {
            if (mCursor != null && !mCursor.isClosed()) {
                mCursor.close();
            }
        }
        return item;
    }

    /**
     * Same mapping as selectPhotoProject, but the row is picked by exact taken time. The caller
     * must know such a row exists, because an empty result throws on the first column read.
     */
    public synchronized PhotoProcesserItem getPhotoProjectForTime(long time) {
        Cursor mCursor = null;
        PhotoProcesserItem item;
        try {
            mCursor = mReadSQLData.rawQuery("select * from photoproject where " + CAMERA360_TOKENMILLIS + "=?",
                    new String[]{"" + time});
            mCursor.moveToFirst();
            item = new PhotoProcesserItem();
            item.setPhotoType(mCursor.getInt(mCursor.getColumnIndex("pictureType")));
            item.setCameraModeIndex(mCursor.getInt(mCursor.getColumnIndex(SQL_CAMERA_MODEL)));
            item.setDateTaken(mCursor.getLong(mCursor.getColumnIndex(CAMERA360_TOKENMILLIS)));
            PGLocation tmpLocation = new PGLocation(LocationManager.GPS_PROVIDER);
            tmpLocation.setLatitude(mCursor.getDouble(mCursor.getColumnIndex("lat")));
            tmpLocation.setLongitude(mCursor.getDouble(mCursor.getColumnIndex("lon")));
            item.setLocation(tmpLocation);

            item.setTryCount(mCursor.getInt(mCursor.getColumnIndex("failCount")));
            item.setExif(mCursor.getString(mCursor.getColumnIndex("exif")));
            item.setProjectState(mCursor.getString(mCursor.getColumnIndex("projectState")));
            item.setOrientation(mCursor.getInt(mCursor.getColumnIndex("direct")));
            item.width = mCursor.getInt(mCursor.getColumnIndex("width"));
            item.height = mCursor.getInt(mCursor.getColumnIndex("height"));
            item.setElapsedTime(mCursor.getLong(mCursor.getColumnIndex("costMillis")));
            item.setDestPath(mCursor.getString(mCursor.getColumnIndex("effectPhotoSavePath")));
            item.setVersion(mCursor.getString(mCursor.getColumnIndex("projectVersionCode")));

            item.setEffectAlias(mCursor.getString(mCursor.getColumnIndex("eftAlias")));
            item.setEffectAppendix(mCursor.getString(mCursor.getColumnIndex("eftAppendix")));
            item.setSourcePath(SandBoxModel.getSandBoxPath(SandBoxConstants.SandBoxPictureType.photo_org, item.getDateTaken()));

        } finally {
            if (mCursor != null && !mCursor.isClosed()) {
                mCursor.close();
            }
        }
        return item;
    }

    /*
     * 获取photoproject 记录中最新的一条记录（非网络路径）的时间
     * */
    public long getLastPhotoTakenTime() {
        Cursor cursor = null;
        long token = 0;
        try {
            // limit 0,1 keeps at most one row. Rows with a null save path are dropped too, because
            // NOT LIKE on null is not true.
            String sql = "select tokenMillis from photoproject where effectPhotoSavePath not like 'http:%' order by tokenMillis desc limit 0,1";
            cursor = mReadSQLData.rawQuery(sql, null);
            int id = cursor.getColumnIndex("tokenMillis");
            while (cursor.moveToNext()) {
                token = cursor.getLong(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return token;
    }

    /**
     * 根据图片的 PATH 判断是否已经插入到数据库中
     * @param path
     * @return true,已经插入到数据库中; false,无插入
     */
    public boolean hasPictureInserted(String path) {
        Cursor cursor = null;
        try {
            String sql = "select effectPhotoSavePath from photoproject where effectPhotoSavePath == ? limit 0,1";
            cursor = mReadSQLData.rawQuery(sql, new String[] {path});
            GLogger.d(TAG, "hasPictureInserted count:" + cursor.getCount());
            return cursor.getCount() > 0;
        }catch (Exception e) {
            e.printStackTrace();
            return false;
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * 更新合成状态，强制转为editing
     * @param project
     * @return
     */
    public synchronized boolean updateForReplace (PhotoProcesserItem project) {
        boolean result = false;
        try {
        	Object args[] = new Object[6]; // 设置参数,使用对象数组，注意参数的顺序
            args[0] = 0; // 强制设计初始重试次数
            args[1] = "editing"; // 强制设置为editing状态
            args[2] = project.getEffectParam();
            args[3] = project.getEffectAppendix();
            args[4] = project.getJSONExpand();
            args[5] = project.getDateTaken();

            // Placeholders are filled in order from args, so args[5] must stay the taken time used
            // by the where clause.
            mWriteSQLData.execSQL("update photoproject set failCount=?,projectState=?,eftAlias=?,eftAppendix=?, jsonExpand=? where tokenMillis=?", args);

            result = true;
        } catch (Exception e) {
            GLogger.d(TAG, e);
        }
        return result;
    }


    /**
     * Returns the video path stored for this taken time, or null. If several rows share the time,
     * the last one the cursor gives wins. Before the first insertVideo the table may not exist;
     * the query then throws, the error is caught, and null is returned.
     */
    public synchronized String getVideoPath(long tokenMillis) {
        Cursor mCursor = null;
        String videoPath = null;
        try {
            mCursor = mReadSQLData.rawQuery("select videofilepath from videoInfo where " + CAMERA360_TOKENMILLIS + "=?",
                    new String[]{"" + tokenMillis});
            while (mCursor.moveToNext()) {
                int columnIndex = mCursor.getColumnIndex("videofilepath");
                videoPath = mCursor.getString(columnIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return videoPath;
    }

    /**
     * Records a video the camera has recorded in videoInfo (read back by getVideoPath), keyed by
     * its taken time. The table is made on first use. Returns the row id, or -1.
     */
    public synchronized long insertVideo(VideoInfo videoInfo) {
        // create table if not exists makes this a no-op on every call after the first. width and
        // height are text columns, and cameraModeIndex has the same name as the photoproject
        // column.
        mWriteSQLData.execSQL("create table if not exists videoInfo( id integer primary key, " + CAMERA360_TOKENMILLIS
                + " integer, videofilepath varchar(700), title varchar(100), fileName varchar(100), duration integer,"
                + " size integer, mime varchar(50), width varchar(10), height varchar(10), cameraModeIndex int)");
        ContentValues values = new ContentValues();
        values.put(CAMERA360_TOKENMILLIS, videoInfo.getVideoTakenTime());
        values.put("videofilepath", videoInfo.getVideoFilePath());
        values.put("title", videoInfo.getVideoTitle());
        values.put("fileName", videoInfo.getVideoFileName());
        values.put("duration", videoInfo.getVideoTime());
        values.put("size", videoInfo.getVideoLength());
        values.put("mime", videoInfo.getVideoMime());
        values.put("width", videoInfo.getVideoWidth());
        values.put("height", videoInfo.getVideoHeight());
        values.put("cameraModeIndex", videoInfo.getCameraModeIndex());
        return mWriteSQLData.insert("videoInfo", null, values);
    }


    //根据照片路径获取拍摄时间
    public synchronized long getTakenTimeFromPath(String path) {
        long result = 0;
        Cursor mCursor = null;
        try {
            String selectionArgs[] = {path};
            // Sorting by tokenMillis DESC makes the newest of several rows with this path come
            // first.
            mCursor = mReadSQLData.rawQuery("select tokenMillis from photoproject where effectPhotoSavePath=? order by tokenMillis DESC;",selectionArgs);
            if (mCursor != null) {
                if (mCursor.moveToNext()) {
                    result = mCursor.getLong(mCursor.getColumnIndex("tokenMillis"));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return result;
    }

    /**
     * 返回给定path的拍摄位置
     */
    public synchronized Location getLocationFromPath(String path) {
        Location result = new Location("");
        Cursor mCursor = null;
        try {
            String selectionArgs[] = {path};
            mCursor = mReadSQLData.rawQuery("select lat,lon from photoproject where effectPhotoSavePath=? order by tokenMillis DESC;",selectionArgs);
            if (mCursor != null) {
                if (mCursor.moveToNext()) {
                    result.setLatitude(mCursor.getDouble(mCursor.getColumnIndex("lat")));
                    result.setLongitude(mCursor.getDouble(mCursor.getColumnIndex("lon")));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return result;
    }

    /**
     * 根据图片名,获取其在camera360 数据库中的拍摄时间，不存在时返回0
     */
    public synchronized long getOrgPictureByFileNameForCamera360DataBase(String fileName) {
        Cursor cursor = null;
        long lResult = 0;
        try {
            String[] selectionArgs = {fileName.trim()};
            cursor = mReadSQLData.rawQuery("select `tokenMillis` from `photoproject` where `effectPhotoSavePath` = ? COLLATE NOCASE", selectionArgs);
            if (cursor != null && cursor.moveToFirst()) {
                lResult = cursor.getLong(cursor.getColumnIndex(CAMERA360_TOKENMILLIS));
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return lResult;
    }

    /**
     * path:搜索图片名（大小写一样）
     * 根据图片名 获取 cameramode， eftparam, exif
     *
     * @param path
     * @return 以 cameramodel、effect、exif 为key，当查找为空时返回null
     */
    public synchronized Map<String, String> getPictureInformationByPath(String path) {
        Cursor cursor = null;
        Map<String, String> mResult = null;
        try {
            String[] selectionArgs = {path.trim()};
            cursor = mReadSQLData.rawQuery("select `cameraModeIndex`,`eftParam`,`exif` from `photoproject` where `effectPhotoSavePath` = ? COLLATE NOCASE", selectionArgs);
            if (cursor != null && cursor.moveToFirst()) {
                mResult = new HashMap<String, String>();
                // The stored int is turned into a label, for example 1 gives scene and -20 gives
                // panorama.
                String cameraModel = getCameraModelIndex(cursor.getInt(cursor.getColumnIndex(SQL_CAMERA_MODEL)));
                mResult.put(CAMERA_MODEL, cameraModel);
                mResult.put(EFFECT_TYPE, cursor.getString(cursor.getColumnIndex(SQL_EFFECT_PARAM)));
                mResult.put(EXIF, cursor.getString(cursor.getColumnIndex(EXIF)));
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return mResult;
    }

    /**
     * Maps a stored mode to one of the EFFECT_ strings. Scene and panorama get their own labels,
     * and effect, burst, tilt-shift, ghost and funny all give normal. Any other value gives
     * unknow; 4, for example, is not listed and so returns unknow.
     */
    private String getCameraModelIndex(int index) {
        String cameraModel = EFFECT_NORMAL;
        switch (index) {
            case emCamModeEffect:// effect
                cameraModel = EFFECT_NORMAL;
                break;
            case emCamModeScene:// scene
                cameraModel = EFFECT_SCENE;
                break;
            case SHOOT_MODE_PANORAMA:// panorama
                cameraModel = EFFECT_PANORAMA;
                break;
            case SHOOT_MODE_BRUST:// brust
                cameraModel = EFFECT_NORMAL;
                break;
            case emCamModeTiltShift: //移轴
                cameraModel = EFFECT_NORMAL;
                break;
            case emCamModeGhost://残影
                cameraModel = EFFECT_NORMAL;
                break;
            case emCamModeFunny: //搞怪
                cameraModel = EFFECT_NORMAL;
                break;
            default:
                cameraModel = EFFECT_UNKNOW;
                break;
        }
        return cameraModel;
    }

    /**
     * Adds the folder of every stored save path to the caller's set, which merges duplicates. For
     * example, /sdcard/DCIM/a.jpg adds /sdcard/DCIM.
     */
    public synchronized void getCamera360RootPath(Set<String> setPath) {
        Cursor cursor = null;
        try {
            String sql = "select effectPhotoSavePath path from photoproject";
            cursor = mReadSQLData.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("path");
                do {
                    String path = cursor.getString(index);
                    if (path != null) {
                        // A path with no slash makes lastIndexOf return -1, so substring throws;
                        // the catch below then ends the loop, and later rows are not added.
                        String result = path.substring(0, path.lastIndexOf("/"));
                        setPath.add(result);
                    }
                } while (cursor.moveToNext());

            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Not synchronized and catches nothing, so query errors reach the caller. count(*) always
     * yields one row, which makes it return true only when sqlite_master has no table of that
     * name. The false branch for a missing row covers a cursor that cannot move.
     */
    public boolean isTableNotExisted(String tableName){
        Cursor cursor = null;
        try {
            String sql = "select count(*) from sqlite_master where type='table' and name=?";
            cursor = mReadSQLData.rawQuery(sql, new String[] {tableName});
            if (cursor == null || !cursor.moveToNext()) {
                return false;
            }
            int count = cursor.getInt(0);
            return count <= 0;
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** Sql 批量替换
     * @param table 表名
     * @param nullColumnHack
     * @param values 更新值
     * @return
     */
    public synchronized long buckedReplace(String table, String nullColumnHack, ContentValues[] values) {
        mWriteSQLData.beginTransaction();
        long result = 0;
        for (int i = 0; i < values.length; i++) {
            result += mWriteSQLData.replace(table, nullColumnHack, values[i]);
        }
        // 处理及结果，开启完成前不会真正写入数据库
        mWriteSQLData.setTransactionSuccessful();
        // 完成数据库情况
        mWriteSQLData.endTransaction();
        return result;
    }

    /**
     * 获取所有已标记过的图片id
     * @return HashMap, key 为imageId, value为Int, 0为未标记，1为已标记
     */
    public synchronized HashMap<String,Integer> getAllTagedPicsId() {
        Cursor mCursor = null;
        HashMap<String,Integer> infoMap = new HashMap<>();
        try {
            mCursor = mReadSQLData.rawQuery("select imageId,isTag from photo_tag;", new String[] {});
            while (mCursor != null && mCursor.moveToNext()) {
                String imageId = mCursor.getString(mCursor.getColumnIndex("imageId"));
                int isTag = mCursor.getInt(mCursor.getColumnIndex("isTag"));
                infoMap.put(imageId,isTag);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return infoMap;
    }

    /**
     * 获取所有已导入过的图片id，只显示出id，其余信息丢弃
     * @param babyId
     * @return ArrayList, 存放imageId的list
     */
    public synchronized ArrayList<String> getAllImportedPicsInfo(String babyId) {
        Cursor mCursor = null;
        ArrayList<String> imageIds = new ArrayList<>();
        try {
            mCursor = mReadSQLData.rawQuery("select imageId from photo_imported where babyId = ?;", new String[] {babyId});
            while (mCursor != null && mCursor.moveToNext()) {
                String imageId = mCursor.getString(mCursor.getColumnIndex("imageId"));
                imageIds.add(imageId);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return imageIds;
    }

    /**
     * Removes the import record for this babyId and imageId pair. Errors are not caught here and
     * go to the caller.
     */
    public synchronized void deleteImportInfo(String id, String imageId) {
        mWriteSQLData.execSQL("delete from photo_imported where babyId =? and imageId = ?",
                new Object[]{id,imageId});
    }
}
