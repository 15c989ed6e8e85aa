/*
 * Builds and migrates the app's SQLite schema for photos, videos, comments, stories, babies,
 * family members, timeline entries and related records, on top of the SQLiteOpenHelperForSD base
 * class. onCreate lays down the newest schema in one pass, mostly through public createTable
 * methods that the upgrade steps reuse. onUpgrade moves the stored version forward one step at a
 * time. Most later steps add columns only after canAddColumn finds them absent, so a column that
 * is already there is not added again. The step from 2 to 3 also copies data from per-user JSON
 * files in the app files directory into the baby tables, and fills the timeline table with one
 * entry per existing photo.
 */
package com.renbenix.camera360.save.sandbox;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renbenix.album.common.PGLog;
import com.renbenix.lib.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.Baby360Application;
import us.renbenix.baby360.album.model.BabyFamily;
import us.renbenix.baby360.album.model.BabyInfo;
import us.renbenix.baby360.login.model.User;
import us.renbenix.baby360.timeline.db.DBBabyFamilyTable;
import us.renbenix.baby360.timeline.db.DBBabyInfoTable;
import us.renbenix.baby360.timeline.db.DBPhotoTable;
import us.renbenix.baby360.timeline.db.DBTimeLineRecord;
import us.renbenix.baby360.timeline.db.DBTimeLineTable;
import us.renbenix.baby360.timeline.model.BabyPhoto;
import us.renbenix.baby360.utils.Statistics;

public class SandBoxSqlite extends SQLiteOpenHelperForSD {


    /**
     * onUpgrade can reach at most version 8, through doUpgradeFrom7To8, which matches this value.
     */
    public static final int VERSION = 8;

    public SandBoxSqlite(String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(name, factory, version);
    }

    /**
     * Creates every table of the newest schema at once, so a fresh database needs no upgrade
     * steps. The tables made here with inline SQL (sharedweb, shareinfo, body, comment_message and
     * family) are not created by any upgrade step.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        createTablePhoto(db);

        // Both tables reference photoproject(id), which is why createTablePhoto runs first. SQLite
        // only checks such foreign keys when foreign-key enforcement is switched on for the
        // connection.
        db.execSQL("create table if not exists sharedweb( id integer, nameId int, FOREIGN KEY (id) REFERENCES photoproject(id))");
        db.execSQL("create table if not exists shareinfo( id integer, shareDesrc varchar(300), location varchar(70), tags varchar(110), shareStyleIndex int, eftParamIndex int, FOREIGN KEY (id)REFERENCES photoproject(id))");


        createTableStory(db);
        createTableComment(db);


        // body keeps height and weight entries per babyId, with isUploaded starting at 0 for rows
        // that leave it out. The index on babyId supports lookups by baby.
        db.execSQL("create table if not exists body( id integer primary key, babyId varchar(32), height float, weight float, createTime integer, isUploaded int default 0)");
        db.execSQL("create index idxBodyBabyId on body(babyId);");


        createTablePhotoDel(db);

        createTablePhotoImported(db);

        createTablePhotoTag(db);

        createTableMessage(db);

        createTableBanner(db);

        createTableVideo(db);


        createTableBabyInfo(db);

        createTableBabyMember(db);

        createTableTimeLine(db);

        createTableTimeChange(db);

        createTableFavorite(db);

        // comment_message rows default to isNew 1 and deleted 0, so an insert that omits both
        // yields a new, undeleted row. family is keyed by userId, so it holds one role per user.
        db.execSQL("create table if not exists comment_message( id integer primary key, commentId varchar(32), isNew integer default 1, deleted integer default 0)");
        db.execSQL("create table if not exists family( userId varchar(60) primary key, role varchar(64))");
    }

    /**
     * Each step runs only when version equals its starting number and is still below newVersion,
     * then bumps version, so the steps chain in order from wherever the database starts. Example:
     * oldVersion 5 with newVersion 8 runs 5→6, 6→7 and 7→8, while oldVersion 3 with newVersion 5
     * runs 3→4 and 4→5 and then stops. A start of 0 or of 8 and above matches no step and leaves
     * the schema as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        int version = oldVersion;
        if (version == 1 && version < newVersion) {
            doUpgradeFrom1To2(db);
            version++;
        }

        if (version == 2 && version < newVersion) {
            doUpgradeFrom2To3(db);
            version++;
        }

        if (version == 3 && version < newVersion) {
            doUpgradeFrom3To4(db);
            version++;
        }

        if (version == 4 && version < newVersion) {
            doUpgradeFrom4To5(db);
            version++;
        }

        if (version == 5 && version < newVersion) {
            doUpgradeFrom5To6(db);
            version++;
        }

        if (version == 6 && version < newVersion) {
            doUpgradeFrom6To7(db);
            version++;
        }

        if (version == 7 && version < newVersion) {
            doUpgradeFrom7To8(db);
            version++;
        }

    }

    /**
     * Reads the CREATE statement SQLite keeps for photoproject and adds userId only if that text
     * lacks the name. When the table does not exist the cursor is empty and nothing changes; this
     * is the same test that canAddColumn performs.
     */
    private void doUpgradeFrom1To2(SQLiteDatabase db) {

        Cursor cur = db.rawQuery("select sql from sqlite_master where tbl_name=?", new String[]{"photoproject"});
	    if (cur.moveToFirst()) {
		    String sql = cur.getString(cur.getColumnIndex("sql"));
		    if (sql.indexOf("userId") == -1) {
			    db.execSQL("alter table 'photoproject' add 'userId' varchar(32)");
		    }
	    }
        cur.close();
    }

    private void doUpgradeFrom2To3(SQLiteDatabase db) {

        /* 各种表的数据创建 */
        createTableBabyInfo(db);
        createTableBabyMember(db);
        createTableTimeLine(db);
        createTableStory(db);
        createTableMessage(db);

        /* video save path */
        db.execSQL("alter table 'video' add 'savePath' varchar(512)");

        // The comment table gains videoId and storyId columns beside photoId, each with its own
        // index.
        db.execSQL("alter table 'comment' add 'videoId' integer");
        db.execSQL("alter table 'comment' add 'storyId' integer");
        db.execSQL("create index idxCommentVideoId on comment(videoId);");
        db.execSQL("create index idxCommentStoryId on comment(storyId);");

        // 数据库升级完成后，去更新用户信息文件
        insertBabys(db);

        // 数据库升级完成后，去更新亲友团文件
        insertBabyFamilys(db);

        // The data copies come after the table creation above, because they write baby, family and
        // timeline rows through this same database handle. insertPhotos runs last; it reads
        // photoproject and writes timeline rows.
        PGLog.i("devuser","upgrade version insert data");

        // 更新照片
        insertPhotos(db);

    }

    /**
     * Version 4 adds only the time_change table.
     */
    private void doUpgradeFrom3To4(SQLiteDatabase db) {

        createTableTimeChange(db);

    }

    /**
     * Each ALTER is guarded, so tables already created with these columns are left alone;
     * createTableBabyMember includes visitTime and visitCount, and createTableBabyInfo includes
     * createTime. A table that does not exist is skipped too.
     */
    private void doUpgradeFrom4To5(SQLiteDatabase db) {

        // 添加 访问时间和访问次数
        if (canAddColumn(db, "baby_member", "visitTime")) {
            db.execSQL("alter table 'baby_member' add 'visitTime' integer");
        }

        if (canAddColumn(db, "baby_member", "visitCount")) {
            db.execSQL("alter table 'baby_member' add 'visitCount' integer");
        }

        // 添加宝贝的创建时间
        if (canAddColumn(db, "baby_info", "createTime")) {
            db.execSQL("alter table 'baby_info' add 'createTime' integer");
        }

    }

    /**
     * Because deleted is added with default 0, rows already in the video table read back as 0 in
     * that column.
     */
    private void doUpgradeFrom5To6(SQLiteDatabase db) {
        // 添加视频的url
        if (canAddColumn(db, "video", "url")) {
            db.execSQL("alter table 'video' add 'url' varchar(256)");
        }

        // 添加视频的deleted
        if (canAddColumn(db, "video", "deleted")) {
            db.execSQL("alter table 'video' add 'deleted' int default 0");
        }

    }

    /**
     * Some of these columns are already part of the current table definitions, for example isDirty
     * in createTablePhoto and userId in createTableVideo, so their checks skip them. duration goes
     * through addColumn, which applies the same check.
     */
    private void doUpgradeFrom6To7(SQLiteDatabase db) {
        // 添加视频的roleName
        if (canAddColumn(db, "video", "roleName")) {
            db.execSQL("alter table 'video' add 'roleName' varchar(64)");
        }

        if (canAddColumn(db, "photoproject", "description")) {
            db.execSQL("alter table 'photoproject' add 'description' varchar(256)");
        }
        if (canAddColumn(db, "video", "description")) {
            db.execSQL("alter table 'video' add 'description' varchar(256)");
        }

        if(canAddColumn(db, "photoproject", "isDirty")) {
            db.execSQL("alter table 'photoproject' add 'isDirty' int");
        }
        if(canAddColumn(db, "video", "isDirty")) {
            db.execSQL("alter table 'video' add 'isDirty' int");
        }

        if(canAddColumn(db, "video", "userId")) {
            db.execSQL("alter table 'video' add 'userId' varchar(32)");
        }

        addColumn(db, "video", "duration", "int");
    }

    /**
     * createTablePhotoDel already declares babyId, so when photo_del was made from that
     * definition, addColumn finds the name and skips the ALTER.
     */
    private void doUpgradeFrom7To8(SQLiteDatabase db) {
        createTableFavorite(db);
        addColumn(db, "photo_del", "babyId", "varchar(32)");
    }

    /**
     * 
     * @Title: insertBabys
     * @Description: TODO(更新宝贝信息从文件到数据库)
     */
    private void insertBabys(SQLiteDatabase database) {

        // getBabys returns null when there is no valid user, no list content or a parse failure,
        // so the null and size checks cover those cases as well as an empty JSON array. The try
        // wraps the whole loop, so one failed insert stops the remaining babies. The exception is
        // passed to Statistics rather than thrown out of the upgrade.
        List<BabyInfo> mBabyInfos = getBabys();
        if (mBabyInfos != null && mBabyInfos.size() != 0) {
            try {
                DBBabyInfoTable dbBabyInfoTable = new DBBabyInfoTable(new SandBoxSql(database));
                for (BabyInfo info : mBabyInfos) {
                    long index = dbBabyInfoTable.insert(info);
                    PGLog.i("Sqlite", "index:" + index);
                }
            } catch (Exception e) {
                Statistics.onThrowable(e);
            }

        }
    }

    /**
     * @Title: insertBabyFamilys
     * @Description: TODO(更新亲友团信息从文件到数据库)
     */
    private void insertBabyFamilys(SQLiteDatabase database) {
        BabyFamily mBabyFamilys = getBabyFamilys();

        // getBabyFamilys returns an empty BabyFamily on its failure paths, so this check only
        // filters out a null parse result.
        if (mBabyFamilys != null) {

            try {
                DBBabyFamilyTable dbBabyInfoTable = new DBBabyFamilyTable(new SandBoxSql(database));
                dbBabyInfoTable.insert(mBabyFamilys);
            } catch (Exception e) {
                Statistics.onThrowable(e);
            }

        }

    }

    /**
     * 
     * @Title: insertPhotos
     * @Description: TODO(更新照片到数据库)
     */
    private void insertPhotos(SQLiteDatabase database) {
        try {

            // Both table objects wrap their own SandBoxSql around the same SQLiteDatabase, so
            // reads and inserts go through one handle.
            DBPhotoTable dbPhotoTable = new DBPhotoTable(new SandBoxSql(database));
            DBTimeLineTable dbTimeLineTable = new DBTimeLineTable(new SandBoxSql(database));
            // Pages through photos by moving start forward by 100 while end stays 100. The loop
            // stops at the first empty result or once start passes 100000, so pages begin at 0,
            // 100, 200 up to 100000, which is at most 1001 queries.
            int start = 0;
            int end = 100;
            // 每次取 100 张照片，最多处理到第 100000 张
            do {
                List<BabyPhoto> list = dbPhotoTable.queryByRange(start, end);
                if (list.size() <= 0) {
                    return;
                }
                for (BabyPhoto info : list) {
                    // A photo gets a timeline row of dataType 1 only if no row with its id and
                    // that type exists, so running the copy again adds no duplicates. The new row
                    // takes the photo's babyId and uses its timestamp as createTime.
                    DBTimeLineRecord record = dbTimeLineTable.queryByObjectId(info.getId(), 1);
                    if (null == record) {
                        DBTimeLineRecord dbRecord = new DBTimeLineRecord();
                        dbRecord.dataId = info.getId();
                        dbRecord.dataType = 1;
                        dbRecord.babyId = info.getBabyId();
                        dbRecord.createTime = info.getTimeStamp();

                        dbTimeLineTable.insert(dbRecord);
                    }

                }
                start += 100;
            } while (start <= 100000);

        } catch (Exception e) {
            // Any exception ends the whole copy and is passed to Statistics instead of failing the
            // upgrade.
            Statistics.onThrowable(e);
        }
    }


    /**
     * @Title: getLowVersionBabyInfo
     * @Description: 获取宝贝相关信息 老版本存储文件
     * @param fileName
     * @return String
     */
    private String getLowVersionBabyInfo(String fileName) {
        // Returns "" when reading throws IOException, so callers treat an unreadable file like an
        // empty one. Files are looked up by name in the app's internal files directory.
        String content = "";
        File file = new File(Baby360Application.getAppContext().getFilesDir(), fileName);
        try {
            content = FileUtils.getFileContent(file);
        } catch (IOException e) {
            Statistics.onThrowable(e);
        }
        return content;
    }

    /**
     * @Title: getBabys
     * @Description: 保存当前宝贝并获取宝贝列表
     * @return List<BabyInfo>
     */
    private List<BabyInfo> getBabys() {

        // Returns null, not an empty list, when the user is invalid, the list file is empty or
        // parsing fails. Before reading the list, it parses "<userId>_baby_info.json" as the
        // current baby and saves that baby's babyId to preferences under CURRENT_BABY_ID. This
        // side effect happens even when the list later turns out to be empty.
        List<BabyInfo> mBabyInfos = null;
        User appUser = Baby360.getAppUser();
        if (!appUser.isValidate()) {
            return mBabyInfos;
        }
        // 获取当前宝贝
        String fileCurBabys = appUser.getInfo().userId + "_baby_info.json";
        String serverDatas = getLowVersionBabyInfo(fileCurBabys);
        PGLog.i("Sqlite", "currentBaby:" + serverDatas);
        Gson gson = null;
        try {
            gson = new Gson();
            // Gson returns null for empty input, so a missing current-baby file skips the
            // preference write instead of throwing.
            BabyInfo mCurrentBaby = gson.fromJson(serverDatas, BabyInfo.class);
            if (null != mCurrentBaby) {
                PGLog.i("Sqlite", "currentBaby:" + serverDatas);
                SharedPreferences.Editor editorPre = Baby360.getPreferences().edit();
                editorPre.putString("CURRENT_BABY_ID", mCurrentBaby.babyId);

                // commit writes synchronously, so the read on the following line already sees the
                // new id.
                editorPre.commit();
                PGLog.i("Sqlite", "currentBaby:"
                        + Baby360.getPreferences().getString("CURRENT_BABY_ID", ""));
            }
        } catch (Exception e) {
            Statistics.onThrowable(e);
        }

        // 获取宝贝列表
        String fileBabys = appUser.getInfo().userId + "_all_baby_info.json";

        String babys = getLowVersionBabyInfo(fileBabys);

        PGLog.i("Sqlite babys :", babys);
        if (TextUtils.isEmpty(babys)) {
            return mBabyInfos;
        }
        try {
            gson = new Gson();
            // The TypeToken subclass carries the generic List<BabyInfo> type, which a plain class
            // literal cannot, so Gson builds BabyInfo elements.
            mBabyInfos = gson.fromJson(babys, new TypeToken<List<BabyInfo>>() {}.getType());

        } catch (Exception e) {
            Statistics.onThrowable(e);
        }

        return mBabyInfos;
    }

    /**
     * @Title: getBabyFamilys
     * @Description: 获取亲友团列表并处理
     * @return BabyFamily
     */
    private BabyFamily getBabyFamilys() {

        // Reads "<userId>_un_filter_baby_family.json". Unlike getBabys, it returns a fresh empty
        // BabyFamily for an invalid user, a read failure, empty content and a parse failure; only
        // a successful parse returns the parsed object.
        BabyFamily mBabyFamilyFilter = null;
        User appUser = Baby360.getAppUser();
        if (!appUser.isValidate()) {
            return new BabyFamily();
        }

        // 获取亲友团
        File file = new File(Baby360Application.getAppContext().getFilesDir(),
                appUser.getInfo().userId + "_un_filter_baby_family.json");

        String babysFamily = "";
        try {
            babysFamily = FileUtils.getFileContent(file);
        } catch (IOException e) {

            Statistics.onThrowable(e);
            PGLog.e("SandboxSqlite", "get baby family info failed");
            return new BabyFamily();

        }
        if (babysFamily == null || TextUtils.isEmpty(babysFamily)) {
            return new BabyFamily();
        }

        try {
            Gson gson = new Gson();
            mBabyFamilyFilter = gson.fromJson(babysFamily, BabyFamily.class);
        } catch (Exception e) {

            Statistics.onThrowable(e);
            return new BabyFamily();
        }

        return mBabyFamilyFilter;
    }

    /**
     * @Title: createTableTimeLine
     * @Description: TODO(首页TimeLine 表创建)
     */
    public void createTableTimeLine(SQLiteDatabase db) {
        // Each timeline entry points at a source record through dataId and dataType; insertPhotos
        // uses type 1 for photos. babyId and createTime are indexed.
        db.execSQL("create table if not exists timeline( id integer primary key, dataId integer, dataType integer, babyId varchar(128), createTime integer)");
        db.execSQL("create index idxTimeLineBabyId on timeline(babyId);");
        db.execSQL("create index idxTimeLineCreateTime on timeline(createTime);");
    }


    /**
     * @Title: createTablePhoto
     * @Description: 照片表创建
     */
    public void createTablePhoto(SQLiteDatabase db) {
        // This definition already holds the columns that later steps add to photoproject (userId,
        // description, isDirty), so a newly created table matches an upgraded one. picId and
        // babyId are indexed.
        db.execSQL("create table if not exists photoproject( id integer primary key, picId varchar(32), cameraModeIndex int, eftIndex int, eftClassIndex int, tokenMillis integer, lat real, lon real, eftParam varchar(500), failCount int,exif varchar(500), projectState varchar(20), direct int, width int, height int, costMillis integer, model varchar(50), effectPhotoSavePath varchar(700), projectVersionCode int, jsonExpand varchar(700), eftAlias varchar(50), eftAppendix varchar(500), pictureType int, isUploaded int, isDirty int, babyId varchar(128), userId varchar(32), role varchar(64), commentNum integer, imageAve integer, description varchar(256), etag varchar(32))");
        db.execSQL("create index idxPicId on photoproject(picId);");
        db.execSQL("create index idxPhotoBabyId on photoproject(babyId);");
    }
    /**
     * @Title: createTableComment
     * @Description: 评论表创建
     */
    public void createTableComment(SQLiteDatabase db) {
        // A comment row carries photoId, videoId and storyId columns, each indexed, and deleted
        // defaults to 0.
        db.execSQL("create table if not exists comment( id integer primary key, commentId integer, babyId varchar(32), photoId integer, videoId integer, storyId integer, userId varchar(32), avatar varchar(512), content varchar(1024), createTime integer, role varchar(64), replyId varchar(32), replyRoleName varchar(64), deleted integer default 0)");
        db.execSQL("create index idxCommentId on comment(commentId);");
        db.execSQL("create index idxCommentBabyId on comment(babyId);");
        db.execSQL("create index idxCommentPhotoId on comment(photoId);");
        db.execSQL("create index idxCommentVideoId on comment(videoId);");
        db.execSQL("create index idxCommentStoryId on comment(storyId);");
    }

    /**
     *
     * @Title: createTablePhotoDel
     * @Description: TODO(照片删除表创建)
     */
    public void createTablePhotoDel(SQLiteDatabase db) {
        db.execSQL("create table if not exists photo_del( id integer primary key, babyId varchar(32), picId varchar(32))");
    }


    /**
     * 
     * @Title: createTablePhotoImported
     * @Description: TODO(导入照片记录表)
     */
    public void createTablePhotoImported(SQLiteDatabase db) {

        db.execSQL("create table if not exists photo_imported( id integer primary key, babyId varchar(32), picPath varchar(100), imageId varchar(32))");
    }
    /**
     * 
     * @Title: createTablePhotoTag
     * @Description: TODO(照片标记记录表)
     */
    public void createTablePhotoTag(SQLiteDatabase db) {

        db.execSQL("create table if not exists photo_tag( id integer primary key, imageId varchar(32), isTag integer)");
        // The unique index allows at most one photo_tag row per imageId; a second plain insert
        // with the same imageId fails on the constraint.
        db.execSQL("CREATE UNIQUE INDEX imageidindex ON photo_tag (imageId)");

    }

    /**
     * @Title: createTableMessage
     * @Description: TODO(消息表创建)
     */
    public void createTableMessage(SQLiteDatabase db) {
        // isNew defaults to 1 and deleted to 0, so inserted messages start out new and undeleted.
        db.execSQL("create table if not exists message( id integer primary key, msgId varchar(128), babyId varchar(32), senderAvatar varchar(512), senderRoleName varchar(64), msgTitle varchar(256), msgContent varchar(512), dataId varchar(32), dataType integer, dataContent varchar(512), createTime integer, isNew integer default 1, deleted integer default 0)");
    }

    /**
     * @Title: createTableBanner
     * @Description: 宝宝墙 banner 表
     */
    public void createTableBanner(SQLiteDatabase db) {
        db.execSQL("create table if not exists banner( id integer primary key, bannerId varchar(32), onlineTime integer, createTime integer, width int, height int, etag varchar(32), openUrl varchar(512), babyId varchar(128))");
        db.execSQL("create index idxBannerId on banner(bannerId);");
        db.execSQL("create index idxBannerBabyId on banner(babyId);");
    }

    /**
     * @Title: createTableVideo
     * @Description: 宝宝墙 video 表
     */
    public void createTableVideo(SQLiteDatabase db) {
        // The definition already includes every video column that the upgrade steps add (savePath,
        // url, deleted, roleName, description, isDirty, userId, duration).
        db.execSQL("create table if not exists video( id integer primary key, vId varchar(32), exifTime integer, createTime integer, cover varchar(256), etag varchar(32), width int, height int, duration int, openUrl varchar(256), url varchar(256), babyId varchar(128), userId varchar(32)," +
                        " savePath varchar(512), roleName varchar(100), " +
                        "description varchar(256), isDirty int, " +
                        "deleted int default 0)");
        db.execSQL("create index idxVideoId on video(vId);");
        db.execSQL("create index idxVideoBabyId on video(babyId);");
    }
    /**
     * @Title: createTableStory
     * @Description: TODO(节点表创建)
     */
    public void createTableStory(SQLiteDatabase db) {
        // createTime is declared "long", a type name that SQLite maps to numeric affinity, which
        // stores whole numbers as integers.
        db.execSQL("create table if not exists story(" + "id integer primary key," + "storyId varchar(60)," + "title varchar(100)," + "coverUrl varchar(256)," + "content varchar(512)," + "createTime long ," + "babyId varchar(60),"
            + "roleName varchar(100)," + "userId varchar(60),"+"isUploaded int default 0,deleted int default 0)");
        db.execSQL("create index idxStoryId on story(storyId);");
    }

    /**
     * 时间修改表创建
     * @param db
     */
    public void createTableTimeChange(SQLiteDatabase db) {
        // Records a replacement time, newTime, for a record identified by dataId and dataType.
        db.execSQL("create table if not exists time_change( id integer primary key, dataId varchar(32), dataType integer, newTime integer)");
    }

	/**
	 * @Title: createTableBabyInfo
	 * @Description: 宝贝信息表创建
	 */
    public void createTableBabyInfo(SQLiteDatabase db) {
        // The composite primary key (babyId, userId) lets the same baby appear once for each user.
        // sendTime is declared "long", which gets numeric affinity.
        db.execSQL("create table if not exists baby_info(" + "babyId varchar(60)," + "userId varchar(60)," + "babyName varchar(100)," + " birthDay varchar(20)," + "gender integer,"
                    + "avatar varchar(256)," + "authCode varchar(60)," + "expecteDate varchar(20)," + "roleName varchar(100)," + "isBinding integer," + "authority integer,"
                    + "picCount integer," + "sendRoleName varchar(100)," + "sendTime long," + "cover varchar(256)," + "createTime integer," + "primary key(babyId,userId))");
    }


	/**
	 * @Title: createTableBabyMember
	 * @Description: 宝贝亲友团 表创建
	 */
    public void createTableBabyMember(SQLiteDatabase db) {
        // The primary key (userId, babyId) allows one row per user per baby. The definition
        // already has visitTime and visitCount, so the 4→5 step skips them for tables created from
        // it.
        db.execSQL("create table if not exists baby_member(" + "userId varchar(60)," + "userName varchar(100), email varchar(40),mobile integer,"
                + "avatar varchar(256)," + "roleName varchar(100)," + "babyId integer references baby_info(babyId)," + "isBinding integer," + "visitTime integer,"
                + "visitCount integer," + "primary key(userId,babyId))");
    }

    /**
     * @Title: createTableFavorite
     * @Description: 收藏表的创建
     */
    public void createTableFavorite(SQLiteDatabase db) {
        // isUploaded and deleted both default to 0 for new favorite rows.
        db.execSQL("create table if not exists favorite( id integer primary key, dataId varchar(32), dataType integer, userId varchar(60), babyId varchar(60), createTime integer, isUploaded int default 0, deleted int default 0)");
    }

	/**
	 * @Title: canAddColumn
	 * @Description: TODO(是否可添加字段，表不存在时不可添加)
	 * @param db
	 * @param tableName
	 * @param columnName
	 * @return boolean
	 */
    private boolean canAddColumn(SQLiteDatabase db, String tableName, String columnName) {
        // Returns true only when sqlite_master holds a CREATE statement for the table and that
        // text does not contain columnName. SQLite rewrites the stored text on ALTER TABLE ADD
        // COLUMN, so columns added earlier are detected as well. The match is a plain substring
        // over the whole statement, so a name inside another name counts as present: checking
        // "role" on video finds "roleName" and returns false.
        boolean bAdd = false;
        Cursor cur = db.rawQuery("select sql from sqlite_master where tbl_name=?", new String[]{tableName});
        if (cur.moveToFirst()) {
            String sql = cur.getString(cur.getColumnIndex("sql"));
            if (sql.indexOf(columnName) == -1) {
                bAdd = true;
            }
        }
        cur.close();
        return bAdd;
    }


	/**
	 * @Title: addColumn
	 * @Description: TODO(升级表的时候添加字段)
	 * @param db
	 * @param tableName
	 * @param columnName
	 * @param colunmType
	 * @return void
	 */
    private void addColumn(SQLiteDatabase db,String tableName,String columnName,String colunmType) {
        // Builds the ALTER by joining the quoted table and column names with the raw type, so
        // addColumn(db, "video", "duration", "int") runs alter table 'video' add 'duration' int.
        // The names are not escaped; every caller in this class passes literals.
        if (canAddColumn(db, tableName, columnName)) {
            db.execSQL("alter table '" + tableName + "' add '" + columnName + "' " + colunmType);
        }
    }

}
