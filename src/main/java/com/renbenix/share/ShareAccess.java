/*
 * Static helpers that the share module calls into. They cover app info, rotated toasts, statistics
 * hooks, account lookups through HelperConsole, and a synchronous form POST. Location support uses
 * the PGLocationManager singleton: startLocation and stopLocation bracket its lifetime,
 * getLocation reverse-geocodes coordinates through a callback, and the WebShareBean overload
 * copies the manager's last fix into a bean. The image helpers scale a photo, test for embedded
 * audio, and embed audio from a sound sandbox. The converters build CloudShareInfo from cloud
 * images and ShareInfo from PictureInfo.
 */
package com.renbenix.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.renbenix.album.AlbumThreadPool;
import com.renbenix.album.data.MediaItem;
import com.renbenix.album.data.image.CloudImage;
import com.renbenix.camera360.lib.ui.RotateTextToast;
import com.renbenix.camera360.photoedit.PictureInfo;
import com.renbenix.camera360.save.sandbox.AudioSynCompressMp3;
import com.renbenix.camera360.save.sandbox.SandBoxModel;
import com.renbenix.camera360.save.sandbox.SoundSandBoxInfo;
import com.renbenix.lib.image.Exif;
import com.renbenix.lib.location.IPGLocationManager;
import com.renbenix.lib.location.PGLocationManager;
import com.renbenix.lib.location.data.PGLocation;
import com.renbenix.lib.log.GLogger;
import us.renbenix.lib.network.HttpStringRequest;
import com.renbenix.lib.util.FileTool;
import com.renbenix.lib.util.FileUtils;
import com.renbenix.share.website.WebShareBean;

import java.io.File;
import java.util.List;
import java.util.Map;

import us.renbenix.cloudshare.support.HelperConsole;
import org.renbenix.richpicture.AudioInfo;
import org.renbenix.richpicture.RichPictureInterface;
import org.renbenix.richpicture.UUIDGenerator;

import us.renbenix.baby360.R;

import vStudio.Android.GPhoto.GPhotoJNI;

/********************************************
 * 功能说明:分享模块调用到的接口
 ********************************************/

public class ShareAccess {
    private static final String TAG = ShareAccess.class.getSimpleName();
    public static String getAppVersion() {
        // Returns a fixed version string rather than reading the package info.
        return "5.3";
    }

    public static String getAppFileRoot() {
        return FileTool.BABY360_ROOT;
    }

    public static void showToast(Activity activity, String text) {
        // Uses orientation 0 when the caller gives none.
        showToast(activity, text, 0);
    }

    public static void showToast(Activity activity, String text, int orientation) {
        // The toast always uses the short duration.
        new RotateTextToast(activity, text, orientation).show(RotateTextToast.TOAST_DURATION_SHORT);

    }

    // 返回分享界面
    public static void statShareLay() {
    }


    /**
     * H5授权分享
     *
     * @param siteCode 分享渠道
     */
    public static void statShareNowSuccess(String siteCode) {
    }

    /**
     * H5授权分享
     *
     * @param siteCode 分享渠道
     */
    public static void statShareNowFail(String siteCode) {
    }

    /**
     * 分享界面各个按钮点击
     */
    public static void statShareLayBtnClick(int id) {
    }

    /**
     * 授权分享
     *
     * @param siteCode 分享渠道
     */
    public static void statShareSiteBindSuccess(String siteCode) {
    }

    //网站授权分享失败
    public static void statShareSiteBindFail(String siteCode) {
    }

    //网站未启用
    public static void statShareSiteUnUse(String siteCode) {
    }

    //分享更换主题模版被选中
    public static void statShareThemeTemplateSelected(String id) {
    }

    public static void statShareThemeTemplateUsed(String styleid) {
    }

    public static void statOnPause(Activity activity) {
    }

    public static void statOnResume(Activity activity) {
    }

    public static String getCloudUserId(Context context) {
        // Account state is read from HelperConsole, not kept here.
        return HelperConsole.getCloudUserId(context);
    }

    public static boolean isLogin(Context context) {
        return HelperConsole.isLogin(context);
    }

    public static String loadLocalKey(Context context) {
        return HelperConsole.loadLocalKey(context);
    }

    /**
     * Builds a POST request whose form parameters are the supplied map and runs it through
     * executeSync. The result is read from the returned Response, which is why the response and
     * error callbacks are left empty.
     */
    public static String post(String url, final Map<String, String> params) {

        HttpStringRequest httpRequest = new HttpStringRequest(com.android.volley.Request.Method.POST, url) {
            @Override
            protected void onResponse(String response) {

            }

            @Override
            protected void onErrorResponse(Exception error) {

            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The caller's map is returned as given, so later changes to it would be seen
                // here.
                return params;
            }
        };

        Response<String> response = httpRequest.executeSync();
        // Any status other than 200 yields null, even if a response body came back.
        if (httpRequest.getStatusCode() == 200) {
            return response.result;
        }
        return null;
    }

    public static void startLocation(Context context) {
        // The manager must be initialised with a context before start is called.
        PGLocationManager.getInstance().init(context);
        PGLocationManager.getInstance().start();
    }

    public static void stopLocation(Context context) {
        // The manager is stopped before it is destroyed, the reverse of startLocation.
        PGLocationManager.getInstance().stop();
        PGLocationManager.getInstance().destroy();
    }

    public static void getLocation(double latitude, double longitude, final LocationCallback locationCallback) {
        // Wraps the given coordinates in a location object for the address lookup.
        PGLocation location = new PGLocation("reverseGeocoded");
        location.setLatitude(latitude);
        location.setLongitude(longitude);

        IPGLocationManager.Callback callback=new IPGLocationManager.Callback<String>() {
            @Override
            public void preLocExecute() {

            }

            @Override
            public void postLocExecute(String locationString) {
                // The caller hears only about a non-empty address. A null or empty result, or a
                // null callback, produces no call at all, so a failed lookup is never reported.
                if(locationString!=null && !locationString.isEmpty() && locationCallback!=null){
                    locationCallback.successGetLocation(locationString);
                }
            }

            @Override
            public void finallyExecute() {

            }
        };
        // The address arrives asynchronously through the callback above; this method returns right
        // away.
        PGLocationManager.getInstance().requestAddress(location,callback);
    }

    public interface LocationCallback {
        public void successGetLocation(String locationString);
    }

    public static void getLocation(WebShareBean shareBean) {
        PGLocationManager instance = PGLocationManager.getInstance();
        // Returns with the bean unchanged when there is no location service or no fix yet.
        if (null == instance.getLocationService() || null == instance.getLocation()) {
            return;
        }
        PGLocation location = instance.getLocation();
        // The location id is always set to an empty string.
        shareBean.setLocation_id("");//保留字段，暂时设置为空
        shareBean.setLocation(location.getAddress());
        // The coordinates are stored as decimal strings via String.valueOf.
        shareBean.setLatitude(String.valueOf(location.getLatitude()));
        shareBean.setLongitude(String.valueOf(location.getLongitude()));
    }

    public static boolean processScalePhoto(String dstFilePath,String cloudImageDir,int maxSize){
        GPhotoJNI jni = new GPhotoJNI();
        int dir = Exif.getPhotoOrientation(cloudImageDir);
        // The orientation is read from the source file's EXIF and passed to the scaler. The method
        // returns the scaler's outcome.
        return jni.ScaleImageFile(cloudImageDir, dstFilePath, dir, maxSize, 1, 90);
    }

    public static boolean hasSoundInfoInFile(String dstFilePath){
        boolean result=false;
        // A photo counts as having sound when at least one audio record is read from the file.
        RichPictureInterface exif =new RichPictureInterface();
        List<AudioInfo> listInfo=exif.getAudioInfosFromFile(dstFilePath);
        if (listInfo.size() == 0) {
            return false;
        }else{
            result=true;
        }
        return result;
    }

    /**
     * Parses the sound JSON, then needs both a parsed result and an existing destination file. It
     * first embeds an existing sound.mp3 from the sandbox. If that file is missing or embedding it
     * fails, it converts sound.pcm to MP3 and embeds that instead. Returns true only when an
     * embedding succeeded.
     */
    public static boolean processSoundPhoto(String dstFilePath,String soundStr){
        boolean result=false;
        SoundSandBoxInfo soundSandBoxInfo = SoundSandBoxInfo.json2SoundInfo(soundStr);
        if(soundSandBoxInfo!=null && new File(dstFilePath).exists()){
            GLogger.i(TAG, "processSoundPhoto, dest file path:" + dstFilePath);
            String sandboxDir = soundSandBoxInfo.getSandboxDir();
            // Both audio files are expected directly inside the sandbox directory named by the
            // parsed info.
            String audioFile = sandboxDir + "/sound.mp3";
            String audioFile2 = sandboxDir + "/sound.pcm";
            if (new File(audioFile).exists()) {
                GLogger.i(TAG, "processSoundPhoto, mp3 file exists!");
                try {
                    RichPictureInterface exif = new RichPictureInterface();
                    AudioInfo finalAinfo = new AudioInfo();
                    // The whole MP3 file is read into memory and stored in the AudioInfo.
                    finalAinfo.setData(FileUtils.getFileData(new File(audioFile)));
                    // Each embedding gets a freshly generated UUID.
                    finalAinfo.setUuid(UUIDGenerator.getUUIDArray());
                    finalAinfo.setType(1);
                    finalAinfo.setFormatType(1);
                    // Sample rate, channel configuration and format are copied from the sandbox
                    // info so the embedded audio carries them.
                    finalAinfo.setSampleRate(soundSandBoxInfo.getSampleRate());
                    finalAinfo.setChannelConfig(soundSandBoxInfo.getChannel());
                    finalAinfo.setAudioFormat(soundSandBoxInfo.getAudioFormat());
                    exif.setAudioInfoToFile(dstFilePath, finalAinfo);
                    result = true;
                } catch (Exception ex) {
                    // A failure is logged and result stays false, which lets the PCM fallback
                    // below run.
                    GLogger.e(TAG, ex);
                }
            }

            // The PCM path also runs when sound.mp3 existed but embedding it threw.
            if (!result && new File(audioFile2).exists()) {
                GLogger.i(TAG, "processSoundPhoto, pcm file exists!");
                byte[] bMp3 = (new AudioSynCompressMp3(soundSandBoxInfo, audioFile2, 99)).synPcm2Mp3();

                // A null conversion result skips embedding, so the method returns false.
                if (bMp3 != null) {
                    try {
                        RichPictureInterface exif = new RichPictureInterface();
                        AudioInfo finalAinfo = new AudioInfo();
                        finalAinfo.setData(bMp3);
                        finalAinfo.setUuid(UUIDGenerator.getUUIDArray());
                        finalAinfo.setType(1);
                        finalAinfo.setFormatType(1);
                        finalAinfo.setSampleRate(soundSandBoxInfo.getSampleRate());
                        finalAinfo.setChannelConfig(soundSandBoxInfo.getChannel());
                        finalAinfo.setAudioFormat(soundSandBoxInfo.getAudioFormat());
                        exif.setAudioInfoToFile(dstFilePath, finalAinfo);
                        result = true;
                    } catch (Exception ex) {
                        GLogger.e(TAG, ex);
                    }
                }
            }

        }
        return result;
    }

    /**
     * 添加图片信息到分享模块中
     */
    public static CloudShareInfo cloudImage2CloudShareInfo(Context context,
                                                     CloudImage cloudImage) {
        CloudShareInfo shareInfo = new CloudShareInfo();

        // The same target size is used for both width and height. For example, a size S gives uri
        // + "w/S/h/S".
        int image_size = MediaItem.getTargetSize(2);
        shareInfo.imageUrl = cloudImage.getUri()
                + "w/" + image_size + "/h/" + image_size;
        shareInfo.title = context.getString(R.string.share_cloud_default_hint);

        CloudShareInfo.ShareItem item = new CloudShareInfo.ShareItem();
        // The job runs directly on the calling thread, with a context that never reports
        // cancellation, so this call blocks until the bitmap has loaded.
        AlbumThreadPool.Job<Bitmap> job = cloudImage.requestImage(2, true);
        Bitmap bitmap = job.run(new AlbumThreadPool.JobContext() {
            @Override
            public boolean isCancelled() {
                return false;
            }

            @Override
            public void setCancelListener(AlbumThreadPool.CancelListener listener) {

            }

            @Override
            public boolean setMode(int mode) {
                return false;
            }
        });
        // The thumbnail is later written to disk by genImagePathFromThumbnailBitmap when there is
        // no imagePath.
        shareInfo.setThumbnailBitmap(bitmap);

        item.pid = cloudImage.photoId;
        // The boolean is stored as 1 or 0, which isHasAudio reads back as nonzero.
        item.hasAudio = cloudImage.hasAudio ? 1 : 0;
        item.h = cloudImage.height;
        item.w = cloudImage.width;
        item.key = cloudImage.photoKey;
        // Exactly one item is added, so the share counts as a single photo.
        shareInfo.addShareItem(item);

        return shareInfo;

    }

    /**
     * 添加图片信息到分享模块中
     */
    public static CloudShareInfo cloudImageList2CloudShareInfo(Context context,
                                                         List<CloudImage> cloudImageList) {

        // A null or empty list yields null rather than an empty share info.
        if (cloudImageList == null || cloudImageList.size() == 0) {
            return null;
        }

        CloudShareInfo shareInfo = new CloudShareInfo();

        int image_size = MediaItem.getTargetSize(2);
        // The first image alone supplies the preview URL and the thumbnail for the whole set.
        shareInfo.imageUrl = cloudImageList.get(0).getUri()
                + "w/" + image_size + "/h/" + image_size;
        shareInfo.title = context.getString(R.string.share_cloud_default_hint);

        AlbumThreadPool.Job<Bitmap> job = cloudImageList.get(0).requestImage(2, true);
        Bitmap bitmap = job.run(new AlbumThreadPool.JobContext() {
            @Override
            public boolean isCancelled() {
                return false;
            }

            @Override
            public void setCancelListener(AlbumThreadPool.CancelListener listener) {

            }

            @Override
            public boolean setMode(int mode) {
                return false;
            }
        });
        shareInfo.setThumbnailBitmap(bitmap);

        // One item is added per image in list order, including the first, so two or more images
        // make isMultiplePhotoes true.
        for (CloudImage cloudImage : cloudImageList) {
            CloudShareInfo.ShareItem item = new CloudShareInfo.ShareItem();
            item.pid = cloudImage.photoId;
            item.hasAudio = cloudImage.hasAudio ? 1 : 0;
            item.h = cloudImage.height;
            item.w = cloudImage.width;
            item.key = cloudImage.photoKey;
            shareInfo.addShareItem(item);
        }

        return shareInfo;

    }

    /**
     * Copies the capture details into a new ShareInfo. Coordinates and address are copied only
     * when a location is present; otherwise ShareInfo keeps its own defaults.
     */
    public static ShareInfo pictureInfo2ShareInfo(PictureInfo pictureInfo){
        ShareInfo shareInfo=new ShareInfo();
        shareInfo.cameraModeIndex=pictureInfo.getCameraModeIndex();
        shareInfo.effectAlias=pictureInfo.getEffectAlias();
        shareInfo.soundInfo=pictureInfo.getSoundInfo();
        shareInfo.takenTime=pictureInfo.getTakenTime();
        if(pictureInfo.getLocation()!=null){
            shareInfo.latitude=pictureInfo.getLocation().getLatitude();
            shareInfo.longitude=pictureInfo.getLocation().getLongitude();
            shareInfo.address=pictureInfo.getLocation().getAddress();
        }
        // The camera mode is derived from the effect alias and the mode index together.
        shareInfo.cameraMode = SandBoxModel.getCameraModel(pictureInfo.getEffectAlias(), pictureInfo.getCameraModeIndex());
        return shareInfo;
    }

}
