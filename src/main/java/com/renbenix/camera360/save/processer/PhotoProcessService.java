/*
 * Runs picture work in the background on three queue workers: an effect editor, a preview maker
 * and an image saver. Clients reach it through the binder and call makePreview,
 * makePreviewAndSave, save or makeEffectPicture; makePreviewAndSave feeds each finished preview
 * straight into a save. On each start command, unfinished sandbox items are read back from the
 * database and queued again for effect processing. Shutdown runs as a chain of callbacks: all
 * previews made finishes the saver, all saves done finishes the editor, and all effects done stops
 * the service. mProcessInfoList, guarded by mLock, holds the pictures still in effect processing
 * and feeds the count in the ongoing notification.
 */
package com.renbenix.camera360.save.processer;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;

import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.gallery.data.model.C360Photo;
import com.renbenix.camera360.gallery.temps.GalleryUtil;
import com.renbenix.camera360.photoedit.PictureEditQueueThread;
import com.renbenix.camera360.photoedit.PictureInfo;
import com.renbenix.camera360.photoedit.PreviewMakerQueueThread;
import com.renbenix.camera360.photoedit.callback.EffectCallback;
import com.renbenix.camera360.photoedit.callback.IPictureSaveCallback;
import com.renbenix.camera360.photoedit.callback.IPreviewCallback;
import com.renbenix.camera360.save.IImageSaveStrategy;
import com.renbenix.camera360.save.ImageSaveStrategyFactory;
import com.renbenix.camera360.save.ImageSaver;
import com.renbenix.camera360.save.Storage;
import com.renbenix.camera360.save.sandbox.AudioSynCompressMp3;
import com.renbenix.camera360.save.sandbox.SandBoxConstants;
import com.renbenix.camera360.save.sandbox.SandBoxModel;
import com.renbenix.camera360.save.sandbox.SandBoxSql;
import com.renbenix.camera360.save.sandbox.SoundSandBoxInfo;
import com.renbenix.lib.eventbus.PGEventBus;
import com.renbenix.lib.log.GLogger;
import com.renbenix.lib.util.FileTool;
import com.renbenix.lib.util.FileUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.renbenix.richpicture.AudioInfo;
import org.renbenix.richpicture.RichPictureInterface;
import org.renbenix.richpicture.UUIDGenerator;

import us.renbenix.baby360.R;
import us.renbenix.baby360.album.model.PicMakeDoneEvent;
import us.renbenix.baby360.utils.Statistics;

public class PhotoProcessService extends Service implements PictureEditQueueThread.EffectPictureCallback,
        PreviewMakerQueueThread.IPreviewMaker, ImageSaver.IImageSaver {
    private static final String TAG = "PhotoProcessService";

    /**
     * canProcessPicture accepts a new picture only while the preview maker holds fewer than 1 item
     * and the saver fewer than 2.
     */
    private static final int PREVIEW_PROCESS_LIMIT = 1;
    private static final int SAVE_PROCESS_LIMIT = 2;

    /**
     * Built once in onCreate and reused by showNotification, which overwrites its title and text
     * with the current count.
     */
    NotificationCompat.Builder mBuilder;
    NotificationManager mNotificationManager;

    /**
     * onBind returns this binder so an in-process client can cast it and get the service object
     * directly.
     */
    public class PhotoProcessBinder extends Binder {
        PhotoProcessService getService() {
            return PhotoProcessService.this;
        }
    }

    private final IBinder mBinder = new PhotoProcessBinder();
    /**
     * Pictures enter in doMakeEffectPicture and leave in makeEffectFinish; its size is the number
     * shown in the notification. Every read and write happens under mLock, a zero-length array
     * used only as a monitor.
     */
    private List<PictureInfo> mProcessInfoList = new ArrayList<PictureInfo>();
    private final byte[] mLock = new byte[0];

    private static final int REPORT_MSG = 1;

    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REPORT_MSG:
                    break;

                default: super.handleMessage(msg);
            }
        }
    };

    @Override
    public void onCreate() {
        GLogger.i(TAG, "======= Photo Process Service Start =======");
        // The content intent wraps an empty Intent, so the notification carries no target of its
        // own.
        mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.app_name))
                .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(), 0));
        // keeps the notification from being cleared by the user
        mBuilder.setOngoing(true);
        mNotificationManager =  (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE) ;

        super.onCreate();
    }

    @Override
    public void onDestroy() {
        GLogger.i(TAG, "======= Photo Process Service End =======");
        // Cleared under mLock because editor callbacks may still be touching the list.
        synchronized (mLock) {
            if (mProcessInfoList != null) {
                mProcessInfoList.clear();
            }
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private PictureEditQueueThread mPictureEditor;
    private PreviewMakerQueueThread mPreviewMaker;
    private ImageSaver mPictureSaver;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        GLogger.i(TAG, "PhotoProcessService onCreate , mPictureEditor = " + mPictureEditor);
        if (mPictureEditor == null) {
            List<PhotoProcesserItem> itemList = null;
            try {
                // A database failure only logs and leaves itemList null, so the editor starts with
                // an empty queue.
                itemList = SandBoxSql.getInstance().getUnFinishItems();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The editor must be assigned before the loop below, because doMakeEffectPicture
            // queues straight onto mPictureEditor. The thread is started only after the leftover
            // items have been queued.
            mPictureEditor = new PictureEditQueueThread();
            mPictureEditor.setEditCallback(this);
            if (itemList != null) {
                PictureInfo pictureInfo;
                for (PhotoProcesserItem item : itemList) {
                    pictureInfo = PhotoProcesserUtils.createPictureInfoFromItem(item);
                    doMakeEffectPicture(pictureInfo);
                }
            }
            mPictureEditor.start();
        } else {
            mPictureEditor.cancelFinish();
        }

        GLogger.i("makePreview", "Pre create preview maker!");
        if (mPreviewMaker == null) {
            mPreviewMaker = new PreviewMakerQueueThread();
            mPreviewMaker.setListener(this);
            GLogger.i("makePreview", "Create preview maker finish! :" + this);
        } else {
            mPreviewMaker.cancelFinish();
        }
        if (mPictureSaver == null) {
            mPictureSaver = new ImageSaver(this.getContentResolver());
            mPictureSaver.setListener(this);
        } else {
            mPictureSaver.cancelFinish();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        super.dump(fd, writer, args);
    }

    @Override
    public void makeEffectFinish(PictureInfo pictureInfo) {
        synchronized (mLock) {
            if (mProcessInfoList != null) {
                mProcessInfoList.remove(pictureInfo);
                if (mProcessInfoList.size() == 0) {
                    dismissNotification();

                    PicMakeDoneEvent event = new PicMakeDoneEvent();
                    PGEventBus.getInstance().post(event);
                } else {
                    showNotification();
                }
            }
        }
    }

    @Override
    public void makeAllEffectFinish() {
        mPictureEditor = null;

        stopSelf();
    }

    @Override
    public void onAllPreviewMaked() {
        mPreviewMaker = null;
        GLogger.i("makePreview", "All preview maked!");
        if (mPictureSaver != null) {
            GLogger.i("makePreview", "Stop image saver!");
            mPictureSaver.finish();
        }
    }

    @Override
    public void onItemSaveFinish(boolean isSuccess) {

    }


    @Override
    public void onAllSaveFinish() {
        mPictureSaver = null;
        GLogger.i("makePreview", "All picture saveFreePuzzlePic finished!");
        if (mPictureEditor != null) {
            GLogger.i("makePreview", "Stop picture editor!");
            mPictureEditor.finish();
        }
    }

    public void makePreviewAndSave(final PictureInfo info, final byte[] data, final IPictureSaveCallback callback) {
        // The save starts only from inside the preview callback, so it always sees the generated
        // preview bitmap. The same raw data is passed on to doSave, and oriBitmap is ignored.
        // Rotation and original-output flags are both false here.
        GLogger.i(TAG, "makePreviewAndSave:" + info.getPicSize() + "/" + info.getEffect() + "/" + info.getEffectAlias());
        IPreviewCallback previewCallback = new IPreviewCallback() {
            @Override
            public void onPreviewMaked(final PictureInfo info, final Bitmap bitmap, final Bitmap oriBitmap) {
                GLogger.i(TAG, "onPreview maked:" + info.getPicSize());
                doSave(info, data, bitmap, callback);
            }
        };

        doMakePreview(info, data, previewCallback, false, false);
    }

    public void save(final byte[] data, final PictureInfo info, final Bitmap prevBitmap, final IPictureSaveCallback callback) {
        doSave(info, data, prevBitmap, callback);
    }

    public void makeEffectPicture(PictureInfo info) {
        doMakeEffectPicture(info);
    }

    public void makePreview(PictureInfo info, byte[] previewData, IPreviewCallback callback, boolean rotateData, boolean ori) {
        doMakePreview(info, previewData, callback, rotateData, ori);
    }

    public void makePreviewNew(PictureInfo info, byte[] previewData, IPreviewCallback callback, boolean rotateData, boolean ori) {
        // Works on a copy with rotation set to 0, so the caller's PictureInfo keeps its own
        // rotation.
        PictureInfo tInfo = info.makeCopy();
        tInfo.setRotation(0);
        doMakePreview(tInfo, previewData, callback, rotateData, ori);
    }

    public boolean canProcessPicture() {
        // A null worker has been released and counts as free. Example: preview count 0 and saver
        // count 1 gives true; a saver count of 2 gives false.
        return (mPreviewMaker == null || mPreviewMaker.getCount() < PREVIEW_PROCESS_LIMIT) && (mPictureSaver == null || mPictureSaver.getCount() < SAVE_PROCESS_LIMIT);
    }

    public long selecte(String path) {
        // Linear search of the pictures still in effect processing, matched on effect path.
        // Returns that picture's taken time, or -1 when none matches. path must be non-null.
        synchronized (mLock) {
            if (mProcessInfoList != null) {
                for (PictureInfo pictureInfo : mProcessInfoList) {
                    if (path.equals(pictureInfo.getEffectPath())) {
                        return pictureInfo.getTakenTime();
                    }
                }
            }
        }
        return -1;
    }

    public void stop() {
        // Starts the shutdown chain by finishing only the preview maker; the later links run from
        // the worker callbacks.
        if (mPreviewMaker != null) {
            GLogger.i("makePreview", "Stop preview maker!");
            mPreviewMaker.finish();
        }
    }


    /**
     * 处理语音照片
     */
    private boolean dealSoundPhoto(PictureInfo pictureInfo, SoundSandBoxInfo soundInfo) {
        // First tries a ready sound.mp3 in the sandbox directory: it is embedded into the effect
        // picture and then deleted. If the file is missing or embedding throws, control falls
        // through to the pcm path below. A false result makes dealAfter mark the project broken.
        String path = soundInfo.getSandboxDir();
        File movPath = new File(path + "/sound.mp3");
        if (movPath.exists()) {
            //处理语音
            try {
                RichPictureInterface pictureInterface = new RichPictureInterface();
                AudioInfo info = new AudioInfo();
                info.setData(FileUtils.getFileData(new File(path + "/sound.mp3")));
                info.setUuid(UUIDGenerator.getUUIDArray());
                info.setType(RichPictureInterface.PGSOUND_AUDIO_TYPE_PRIMARY);
                info.setFormatType(RichPictureInterface.PGSOUND_AUDIO_TYPE_MP3);
                info.setSampleRate(soundInfo.getSampleRate());
                info.setChannelConfig(soundInfo.getChannel());
                info.setAudioFormat(soundInfo.getAudioFormat());

                pictureInterface.setAudioInfoToFile(pictureInfo.getEffectPath(), info);

                movPath.delete();
                return true;
            } catch (Exception e) {
                GLogger.e(TAG, e);
            }
        }


        // 压缩mp3
        {
            File pcmFile = new File(path + "/sound.pcm");
            // An empty pcm file is skipped, since there would be no audio to encode.
            if (pcmFile.exists() && pcmFile.length() > 0) {
                GLogger.i(TAG, "processSoundPhoto, pcm file exists! path = " + pcmFile.length());
                AudioSynCompressMp3 mp3 = new AudioSynCompressMp3(soundInfo, path + "/sound.pcm", 0);
                byte[] encode = mp3.synPcm2Mp3();
                if (encode != null) {
                    try {
                        GLogger.i("WQL", "sound path = " + path);
                        RichPictureInterface pictureInterface = new RichPictureInterface();
                        AudioInfo info = new AudioInfo();
                        info.setData(encode);
                        info.setUuid(UUIDGenerator.getUUIDArray());
                        info.setType(RichPictureInterface.PGSOUND_AUDIO_TYPE_PRIMARY);
                        info.setFormatType(RichPictureInterface.PGSOUND_AUDIO_TYPE_MP3);
                        info.setSampleRate(soundInfo.getSampleRate());
                        info.setChannelConfig(soundInfo.getChannel());
                        info.setAudioFormat(soundInfo.getAudioFormat());

                        pictureInterface.setAudioInfoToFile(pictureInfo.getEffectPath(), info);
                        // The same audio is also written into the system original photo when that
                        // file exists, so both copies carry the sound.
                        String orgPath = PhotoProcesserUtils.getSystemOrgPhoto(pictureInfo.getEffectPath());
                        File orgFile = new File(orgPath);
                        if (orgFile.exists()) {
                            pictureInterface.setAudioInfoToFile(orgPath, info);
                        }

                        // The pcm is deleted only after the embed succeeded, so a failed attempt
                        // leaves it in place for another try.
                        pcmFile.delete();

                        return true;
                    } catch (Exception e) {
                        GLogger.e(TAG, e);
                    }
                }
            }
        }

        return false;
    }

    private void dealAfter(PhotoProcesserItem photoItem, boolean dealSound) {
        // dealSound false marks the project "broken" and publishes the untouched source file; true
        // marks it "finished" and publishes the processed destination file.
        CameraBusinessSettingModel.instance().setPicEditCompatibilityModeFailedCount(dealSound);

        String tmpPath;
        if (!dealSound) {
            photoItem.setProjectState("broken");
            tmpPath = photoItem.getSourcePath();
        } else {
            photoItem.setProjectState("finished");
            tmpPath = photoItem.getDestPath();
        }
        try {
            SandBoxSql.getInstance().update(photoItem);
        } catch (Exception e) {
            // A failed database update is only logged; the gallery step below still runs.
            GLogger.e(TAG, "Update database error.");
        }

        File photoFile = new File(tmpPath);
        int orientation = photoItem.getOrientation();
        // Effect type 0 forces orientation to 0 whatever the item recorded.
        if (photoItem.getEffectType() == 0) {
            orientation = 0;
        }

        dealForGallery(photoItem, tmpPath, orientation, photoFile);
    }

    private void dealForGallery(PhotoProcesserItem photoItem, String tmpPath, int orientation, File photoFile) {
        // If the project row for this dateTaken is gone from the sandbox database, its files and
        // any MediaStore rows with the same datetaken are removed instead of published. If the
        // lookup throws, delete stays false and the photo is published.
        boolean delete = false;
        try {
            delete = SandBoxSql.getInstance().getPhotoProjectForTime(photoItem.getDateTaken()) == null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (delete) {
            GLogger.i(TAG, " delete project ,because we cannot found it in DB");
            GalleryUtil.deleteProject(photoItem.getDateTaken(), photoItem.getDestPath());
            ContentResolver resolver = getContentResolver();
            resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "datetaken = ?", new String[]{photoItem.getDateTaken() + ""});
        } else {
            GLogger.i(TAG, " not delete project ,because we found it in DB");
            String jsonString = photoItem.getJSONExpand();
            try {
                GLogger.i(TAG, "check jsonString = " + jsonString);
                // The JSON is copied into the album row only when it carries a non-zero "cet"
                // value. Malformed JSON is logged and skipped, and publishing continues.
                if (jsonString != null && jsonString.length() > 0) {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    long editTime = jsonObject.optLong("cet", 0);
                    if (editTime != 0) {
                        ContentResolver resolver = getContentResolver();
                        ContentValues values = new ContentValues();
                        values.put("jsonExpand", jsonString);
                        GLogger.i(TAG, " update camera360 Album by ContentResolver");
                        resolver.update(C360Photo.CONTENT_URI, values, "effectPhotoSavePath=?", new String[]{photoItem.getDestPath()});
                    }
                }
            } catch (Exception e) {
                GLogger.w(TAG, "check jsonString : no json : " + jsonString);
                GLogger.w(TAG, e);
            }
            //insert into the system album
            ContentResolver resolver = getApplicationContext().getContentResolver();
            // After the insert, the new MediaStore row is found again by datetaken. Its _id, the
            // baby id and the destination path are written into the photo_imported row that is
            // keyed by this photo's share sandbox path. Only the first matching row is used.
            Storage.addImage(resolver, tmpPath, photoItem.getDateTaken(), photoItem.getLocation(), orientation, photoFile);

            // 更新 牙牙照片库 URI
            String selection = "datetaken = ?";
            Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, selection,
                    new String[]{String.valueOf(photoItem.getDateTaken())}, null);
            try {
                if (cursor.moveToNext()) {
                    int imageId = cursor.getInt(cursor.getColumnIndex("_id"));
                    GLogger.i(TAG, "id = " + imageId);
                    ContentValues values = new ContentValues();
                    values.put("babyId", photoItem.getBabyId());
                    values.put("imageId", imageId);
                    values.put("picPath", photoItem.getDestPath());
                    String effectSharePath = SandBoxModel.getSandBoxPath(SandBoxConstants.SandBoxPictureType.share, photoItem.getDateTaken());
                    SandBoxSql.getInstance().update("photo_imported", values, "picPath = ?", new String[]{effectSharePath});
                }
            } catch (Exception ex) {
                // Any failure here, including in the sandbox update, is only reported to
                // Statistics.
                Statistics.onThrowable(ex);
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }

            //删除原图
            String originphotopath = SandBoxModel.getSandBoxPath(SandBoxConstants.SandBoxPictureType.photo_org, photoItem.getDateTaken());
            FileTool.delete(originphotopath);
            GLogger.i(TAG, " insert photo system Album by ContentResolver");
        }

    }

    private void showNotification() {
        // Every caller shown here already holds mLock around this call.
        int count = mProcessInfoList.size();
        String content = String.format(getString(R.string.photo_process_content), count);
        mBuilder.setContentText(content);
        mBuilder.setContentTitle(getString(R.string.photo_process_title));
        mNotificationManager.notify(R.id.photo_process_notification, mBuilder.getNotification());
    }

    private void dismissNotification() {
        mNotificationManager.cancel(R.id.photo_process_notification);
    }

    /**
     * saveCount and the effect counters below are used only in log lines.
     */
    private int saveCount = 0;
    /**
     * Synchronized on the service. It throws once onAllSaveFinish has released the saver. Pictures
     * other than PIC_TYPE_RPLACE_EFFECT get a fresh effect path built from their taken time and
     * the configured save directory, while replace-effect pictures keep their existing path. The
     * strategy chosen by picture type carries the caller's callback and the preview bitmap into
     * the saver queue.
     */
    private synchronized void doSave(final PictureInfo info, final byte[] data, final Bitmap prevBitmap, final IPictureSaveCallback callback) {
        if (mPictureSaver == null) {
            throw new IllegalStateException("Picture saver already released!");
        }
        saveCount++;
        GLogger.i("makePreview", "Start saveFreePuzzlePic picture count:" + saveCount);

        int type = info.getPictureType();
        if (type != PictureInfo.PIC_TYPE_RPLACE_EFFECT) {
            String photoSavePath = CameraBusinessSettingModel.instance().getPictureSavePath();
            String path = SandBoxModel.getPictureSavePath(info.getTakenTime(), photoSavePath);
            info.setEffectPath(path);
        }

        IImageSaveStrategy strategy = ImageSaveStrategyFactory.getImageSaveStrategy(type);
        strategy.setCallback(callback);
        strategy.setPreviewData(null, prevBitmap);

        mPictureSaver.addImage(data, info, strategy);
    }

    /**
     * Throws once onAllPreviewMaked has released the preview maker.
     */
    private synchronized void doMakePreview(PictureInfo info, byte[] previewData, IPreviewCallback callback, boolean rotateData, boolean ori) {
        GLogger.i("makePreview", "Start process picture! :" + this + "/" + info.getPicSize());
        if (mPreviewMaker == null) {
            throw new IllegalStateException("Preview maker already released!");
        }
        mPreviewMaker.makePreview(info, previewData, callback, rotateData, ori);
    }

    private int effectStartCount = 0;
    private int effectFinishCount = 0;
    private synchronized void doMakeEffectPicture(PictureInfo info) {
        // The picture is registered, and the notification updated, before it is queued, so the
        // count already includes it when work starts.
        synchronized (mLock) {
            if (mProcessInfoList != null) {
                mProcessInfoList.add(info);
                showNotification();
            }
        }

        effectStartCount++;
        GLogger.i(TAG, "Start make effect picture:" + effectStartCount);
        mPictureEditor.addImage(info, null, new EffectCallback() {
            @Override
            public void effectMaked(PictureInfo pictureInfo, boolean success) {
                // Without sound info, the outcome is the effect's success flag. With sound info,
                // the result of dealSoundPhoto alone decides whether the project is finished or
                // broken.
                boolean dealSound = success;
                SoundSandBoxInfo sandBoxInfo = SoundSandBoxInfo.json2SoundInfo(pictureInfo.getSoundInfo());
                if (sandBoxInfo != null) {
                    dealSound = dealSoundPhoto(pictureInfo, sandBoxInfo);
                }

                ++effectFinishCount;
                GLogger.i(TAG, "Make effect picture success:" + effectFinishCount);
                PhotoProcesserItem item = PhotoProcesserUtils.createItemFromPictureInfo(pictureInfo);
                dealAfter(item, dealSound);
            }

            @Override
            public void effectStart(PictureInfo pictureInfo) {
                GLogger.i(TAG, "on start");
            }
        });
    }

}
