/*
 * Imports the gallery items a user picked into the current baby's album on a background thread.
 * Each video becomes a BabyVideo added to the album. Each other item becomes a photoproject row
 * with size taken from EXIF, plus a timeline record. A stored item is also written to
 * photo_imported inside the same transaction as its main write. Progress is published as a
 * percentage, and when the work finishes the analysis timestamp preference is updated and a
 * timeline refresh event is posted.
 */
package us.renbenix.baby360.album.offline;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.media.ExifInterface;

import com.renbenix.camera360.camera.event.RefreshTimeLineEvent;
import com.renbenix.camera360.gallery.babyAnalysise.AutoAnalysisBabyPicThread;
import com.renbenix.camera360.gallery.data.DataManager;
import com.renbenix.camera360.gallery.data.LocalVideo;
import com.renbenix.camera360.gallery.data.Path;
import com.renbenix.camera360.save.sandbox.SandBoxSql;
import com.renbenix.camera360.video.VideoPreviewFragment;
import com.renbenix.lib.eventbus.PGEventBus;
import com.renbenix.lib.log.GLogger;

import java.io.IOException;
import java.util.ArrayList;

import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.Baby360Application;
import us.renbenix.baby360.album.model.BabyAlbum;
import us.renbenix.baby360.album.model.BabyInfo;
import us.renbenix.baby360.login.model.User;
import us.renbenix.baby360.timeline.db.DBTimeLineRecord;
import us.renbenix.baby360.timeline.db.DBTimeLineTable;
import us.renbenix.baby360.timeline.model.BabyVideo;
import us.renbenix.baby360.utils.Statistics;
import us.renbenix.lib.async.AsyncTask;

public class ImportPicAsyncTask extends AsyncTask<Void, Integer, Void> {

    private static final String TAG = ImportPicAsyncTask.class.getSimpleName();

    private ArrayList<Path> mPaths;
    public ImportPicAsyncTask(ArrayList<Path> paths) {
        mPaths = paths;
    }

    @Override
    protected Void doInBackground(Void... params) {
        final ArrayList<Path> paths = mPaths;
        // An empty list skips all work, including the import statistic, but onPostExecute still
        // runs.
        if (paths.size() > 0) {
            final User user = Baby360.getAppUser();
            final BabyAlbum myAlbum = Baby360.getMyAlbum();
            final BabyInfo babyInfo = myAlbum.getBabyInfo();
            final int size = paths.size();
            //点击确定时统计次数
            Statistics.ImportedPic.babyImportedEvent("点击确定按钮导入(" + myAlbum.getMyRoleName() + ")", size);
            // Only imports of five items or fewer pause, 100 ms after each photo; videos never
            // pause.
            final boolean isPauseSpecialTime = size <= 5 ? true : false;
            for (int i = 0; i < size; i++) {
                // Published before item i is handled, with integer division: 4 paths give 25, 50,
                // 75, 100, and 3 paths give 33, 66, 100.
                this.publishProgress(((i + 1) * 100) / size);
                final Path path = paths.get(i);
                if (path.getType() == DataManager.MEDIA_TYPE_SYSTEM_VIDEO) {
                    LocalVideo video = new LocalVideo(path, Baby360Application.getAppInstance(), path.getImageId());
                    BabyVideo dbVideo = new BabyVideo();
                    dbVideo.roleName = myAlbum.getMyRoleName();
                    dbVideo.exifTime = path.getTokenMills();
                    dbVideo.setWidth(video.getWidth());
                    dbVideo.setHeight(video.getHeight());
                    dbVideo.duration = video.durationInSec;
                    dbVideo.babyId = myAlbum.getBabyId();
                    dbVideo.savePath = path.getPathId();
                    dbVideo.cover = VideoPreviewFragment.getThunbnail(path.getPathId(), video.getWidth());
                    // userId stays unset when the user has no info object.
                    if(user.getInfo() != null) {
                        dbVideo.userId = user.getInfo().userId;
                    }
                    ContentValues value = new ContentValues();
                    value.put("babyId", myAlbum.getBabyId());
                    value.put("imageId", path.getImageId());
                    value.put("picPath", path.getPathId());
                    try {
                        SQLiteDatabase sd = SandBoxSql.getInstance().getWriteSQLDB();
                        // setTransactionSuccessful is reached only if addVideo and the replace
                        // both return without throwing, so the photo_imported row is committed
                        // only in that case. An exception is logged, and the loop moves on to the
                        // next path.
                        sd.beginTransaction();
                        try {
                            myAlbum.addVideo(dbVideo);
                            // replace inserts the row or overwrites one that conflicts on a unique
                            // key, so importing the same item again does not fail.
                            sd.replace("photo_imported", null, value);
                            sd.setTransactionSuccessful();
                        } finally {
                            sd.endTransaction();
                        }
                    } catch(Exception e) {
                        Statistics.onThrowable(e);
                    }
                } else {
                    // 向照片表插入数据
                    ContentValues values = new ContentValues();
                    GLogger.i(TAG, "getSelectedPaths paths = " + path.getTokenMills() + "   " + path.getPathId());
                    int width, height;
                    try {
                        // If reading EXIF throws, width and height are left out of the row, but
                        // the photo is still inserted below.
                        ExifInterface exif = new ExifInterface(path.getPathId());
                        width = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
                        height = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
                        final int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                        GLogger.i(TAG, "getSelectedPaths orientation = " + orientation +
                                " width = " + width + "height = " + height);
                        // For 90 or 270 degree orientation the stored dimensions are sideways, so
                        // they are swapped; a 4000x3000 image tagged ROTATE_90 is saved as
                        // 3000x4000.
                        if (orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                            int temp = width;
                            width = height;
                            height = temp;
                        }
                        values.put("width", width);
                        values.put("height", height);
                    } catch (IOException e) {
                        Statistics.onThrowable(e);
                    }

                    values.put("effectPhotoSavePath", path.getPathId());
                    values.put("tokenMillis", path.getTokenMills());
                    // New rows are marked as not yet uploaded.
                    values.put("isUploaded", "0");
                    values.put("babyId", myAlbum.getBabyId());
                    if(user.getInfo() != null) {
                        values.put("userId", user.getInfo().userId);
                    }
                    values.put("role", babyInfo.roleName);
                    // 向图片导入表插入数据
                    ContentValues value = new ContentValues();
                    value.put("babyId", myAlbum.getBabyId());
                    value.put("imageId", path.getImageId());
                    value.put("picPath", path.getPathId());

                    try {
                        SQLiteDatabase sd = SandBoxSql.getInstance().getWriteSQLDB();
                        sd.beginTransaction();
                        try {
                            long num = sd.insert("photoproject", null, values);

                            // insert returns -1 on failure. In that case no timeline record or
                            // photo_imported row is written, yet the transaction is still
                            // committed.
                            if (num > 0) { // 添加成功后插入到时间轴表中
                                DBTimeLineRecord record = new DBTimeLineRecord();
                                // The new photoproject row id is cast to int to link the timeline
                                // record to it.
                                record.dataId = (int)num;
                                record.dataType = 1;
                                record.babyId = myAlbum.getBabyId();
                                // The timeline entry uses the item's taken time, not the import
                                // time.
                                record.createTime = path.getTokenMills();
                                DBTimeLineTable timeLineTable = new DBTimeLineTable(SandBoxSql.getInstance());
                                timeLineTable.insert(record);
                                sd.replace("photo_imported", null, value);
                            }
                            sd.setTransactionSuccessful();
                        } finally {
                            sd.endTransaction();
                        }
                    } catch (Exception e) {
                        Statistics.onThrowable(e);
                    }

                    if (isPauseSpecialTime) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        final SharedPreferences preferences = Baby360.getPreferences();
        final SharedPreferences.Editor editor = preferences.edit();
        // commit writes synchronously, so the timestamp is saved before RefreshTimeLineEvent is
        // posted to listeners.
        editor.putLong(AutoAnalysisBabyPicThread.BABY_TAG_LAST_TIME, System.currentTimeMillis());
        editor.commit();
        PGEventBus.getInstance().post(new RefreshTimeLineEvent());
    }
}
