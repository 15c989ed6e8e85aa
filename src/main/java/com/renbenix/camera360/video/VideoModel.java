/*
 * Camera model for video screens with two added jobs. A frame captured during recording becomes a
 * PictureInfo, built in makePictureInfo from current business settings, location and exif, then
 * posted by handleVideoPicture as a preview event on the app event bus. A video's first frame is
 * stored as a sandbox thumbnail plus a full-quality original, keyed by the video's taken time.
 */
package com.renbenix.camera360.video;

import android.graphics.Bitmap;

import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.camera.event.ShowPicturePreviewEvent;
import com.renbenix.camera360.lib.camera.lib.parameters.SizeInfo;
import com.renbenix.camera360.gallery.temps.SandBox;
import com.renbenix.camera360.lib.camera.model.CameraModel;
import com.renbenix.camera360.photoedit.PictureInfo;
import com.renbenix.camera360.photoedit.effect.EffectFactory;
import com.renbenix.camera360.save.sandbox.SandBoxConstants;
import com.renbenix.camera360.save.sandbox.SandBoxModel;
import com.renbenix.lib.UIContants;
import com.renbenix.lib.eventbus.BaseEvent;
import com.renbenix.lib.eventbus.PGEventBus;
import com.renbenix.lib.image.BitmapUtils;
import com.renbenix.lib.image.Exif;
import com.renbenix.lib.location.PGLocationManager;
import com.renbenix.lib.location.data.PGLocation;
import com.renbenix.lib.log.GLogger;
import com.renbenix.lib.util.FileUtils;

import java.io.File;
import java.io.IOException;

public class VideoModel extends CameraModel {

    private static final String TAG = VideoModel.class.getSimpleName();

    /**
     * 处理视频截图，生成PictureInfo并发送预览事件
     */
    public void handleVideoPicture(final byte[] data, final byte[] exifData, final SizeInfo adjustSize,
                                   final int adjustOrientation, final String fragmentName, final long token) {

        // token doubles as the taken time; passing 0 makes makePictureInfo use the current clock
        // instead.
        PictureInfo picInfo = makePictureInfo(data, adjustSize, adjustOrientation,token);
        picInfo.setExifData(exifData);

        BaseEvent event = new ShowPicturePreviewEvent(picInfo, data, false, true);
        // The fragment name is set as the event's from-tag before posting.
        event.setFromTag(fragmentName);
        GLogger.i(TAG, "start ShowPicturePreviewEvent");
        PGEventBus.getInstance().post(event);
    }

    private PictureInfo makePictureInfo(byte[] data, SizeInfo adjustSize, int adjustOrientation,
                                        final long token) {
        CameraBusinessSettingModel settingModel = CameraBusinessSettingModel.instance();
        PictureInfo picInfo = new PictureInfo();

        picInfo.setPictureType(PictureInfo.PIC_TYPE_VIDEO);
        int modeIndex = SandBox.emCamModeCaptureInVideo;
        String effectAlias = "";

        picInfo.setCameraModeIndex(modeIndex);
        picInfo.setEffectAlias(effectAlias);
        picInfo.setEffectAppendix(EffectFactory.getEffectAppend(effectAlias, null));
        picInfo.setMakeGPU(true);
        picInfo.setRotation(adjustOrientation);
        picInfo.setPicSize(adjustSize);
        // Exif rotation is read from the image bytes themselves and kept apart from
        // adjustOrientation, which is stored as the rotation.
        picInfo.setExifRotation(Exif.getOrientation(data));
        picInfo.setPreviewLength(UIContants.getPreviewLength());
        picInfo.setTakenTime(token == 0 ? System.currentTimeMillis() : token);

        picInfo.setAddTimeWaterMark(settingModel.getTimeWaterMarkState());

        // 如果gps开启了，会取一下当前保存的location
        if (settingModel.getGpsState()) {

            // Location is attached only when GPS is on in settings and the location manager
            // returns a non-null location; otherwise the picture has none.
            PGLocation location = PGLocationManager.getInstance().getLocation();
            if (location != null) {
                GLogger.i(TAG, "location = " + location.getAddress() + " /" + location.getLatitude() + "/"
                        + location.getLongitude());
                picInfo.setLocation(location);
            }
        }
        return picInfo;
    }

    /**
     * The thumbnail edge is a quarter of the absolute screen width, e.g. 1080 gives 270.
     */
    private static final int SCALE_RATIO = 4;
    public Bitmap storeVideoFirstFrame(VideoInfo videoInfo, Bitmap bitmap){
        GLogger.i(TAG, "storeVideoFirstFrame start time = " + System.currentTimeMillis());
        final long takenTime = videoInfo.getVideoTakenTime();
        //载入缩略图
        int maxSize = UIContants.getAbsoluteWidth();

        int thumbnailSize = maxSize / SCALE_RATIO;
        Bitmap thumbnail = null;
        // With a null bitmap no thumbnail is made, the thumbnail write is skipped and null is
        // returned.
        if (bitmap != null){
            thumbnail = BitmapUtils.makeThumbnail(bitmap, thumbnailSize, 0);
        }
        // 保存到缓存
        String thumb_loc = SandBoxModel.getSandBoxPath(SandBoxConstants.SandBoxPictureType.thumb, takenTime);
        File f = new File(thumb_loc);
        File parentDir = f.getParentFile();
        // Both files are written only if the parent folder check passes; otherwise nothing is
        // saved, but the thumbnail, if made, is still returned.
        if (FileUtils.checkFolder(parentDir)) {
            if (null != thumbnail) {
                // The thumbnail is compressed at quality 95, the original frame below at 100.
                SandBoxModel.saveBitmapToSandBox(thumb_loc, thumbnail, 95);
            }
            String first_path = SandBoxModel.getSandBoxPath(SandBoxConstants.SandBoxPictureType.photo_org, takenTime);
            // A failed save of the original is only printed, so the caller still gets the
            // thumbnail with no sign of the failure.
            try {
                FileUtils.saveBitmap(first_path, bitmap, 100);
            } catch (IOException e) {
                e.printStackTrace();
            }
            GLogger.i(TAG, "storeVideoFirstFrame end time = " + System.currentTimeMillis());
        }
        return thumbnail;
    }
}
