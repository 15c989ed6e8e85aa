/*
 * Saves a captured picture and its recorded sound into the sandbox folder for its taken time, then
 * inserts one database row and queues it for effect processing. It follows the sound and folder
 * steps of the effect strategy but writes the original JPEG before the preview files. So a write
 * failure returns before any share image or thumbnail exists, and before the preview bitmaps are
 * recycled. setPreviewData and setCallback supply the bitmaps and listener that save reads. The
 * database step in dealPic is a single insert with no transaction, timeline or import rows.
 */
package com.renbenix.camera360.save.strategy;

import android.graphics.Bitmap;

import com.renbenix.android.mp3recvoice.RecMicToMp3;
import com.renbenix.camera360.photoedit.PictureInfo;
import com.renbenix.camera360.photoedit.callback.IPictureSaveCallback;
import com.renbenix.camera360.save.IImageSaveStrategy;
import com.renbenix.camera360.save.processer.PhotoProcesser;
import com.renbenix.camera360.save.processer.PhotoProcesserItem;
import com.renbenix.camera360.save.processer.PhotoProcesserUtils;
import com.renbenix.camera360.save.sandbox.SandBoxConstants;
import com.renbenix.camera360.save.sandbox.SandBoxModel;
import com.renbenix.camera360.save.sandbox.SoundSandBoxInfo;
import com.renbenix.lib.UIContants;
import com.renbenix.lib.image.BitmapUtils;
import com.renbenix.lib.image.Exif;
import com.renbenix.lib.log.GLogger;
import com.renbenix.lib.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import us.renbenix.baby360.Baby360Application;

public class SoundImageSaveStrategy implements IImageSaveStrategy {
    private final static String TAG = SoundImageSaveStrategy.class.getName();
    private IPictureSaveCallback mSaveCallback;
    private Bitmap mEffectPrevBitmap;
    /**
     * This is held only to be recycled at the end of save; its pixels are never used here.
     */
    private Bitmap mOrgPrevBitmap;

    @Override
    public boolean save(byte[] picData, PictureInfo info) {
        boolean isSaved = true;
        GLogger.i(TAG, "start saveFreePuzzlePic sound picture! data is null ? " + (picData == null));
        long takenTime = info.getTakenTime();
        String shareSoundPath = SandBoxModel.getSandBoxPath(SandBoxConstants.SandBoxPictureType.share, takenTime);
        File bitmapDataFile = new File(shareSoundPath);
        File folder = bitmapDataFile.getParentFile();
        // A missing folder that cannot be created fails the save before the sound is processed.
        if (!FileUtils.checkFolder(folder)) {
            GLogger.e(TAG, "Create the floder failed when saveFreePuzzlePic the sound picture!");
            if (mSaveCallback != null) {
                mSaveCallback.onPictureSaved(info, false);
            }
            return false;
        }

        String sandBoxPath = SandBoxModel.getSandBoxDir(info.getTakenTime());
        preProcessAndSaveSound(info.getSoundData(), sandBoxPath);
        // The PCM blocks are cleared after being written, or after being skipped when empty, and
        // replaced by the sound-info JSON.
        info.setSoundData(null);
        info.setSoundInfo(getSoundInfo(sandBoxPath, info.getTakenTime()));


        String orgImagePath = SandBoxModel.getSandBoxPath(
                SandBoxConstants.SandBoxPictureType.photo_org, takenTime);
        // EXIF is read from picData only when info lacks it. Parsing and building happen outside
        // the try, so only the file write's IOException is caught.
        if (info.getExifData() == null) {
            byte[] exifData = Exif.getExifData(picData);
            info.setExifData(exifData);
        }

        byte[] exifData = Exif.getDefaultPGExifData(info,
                info.getRotation());

        byte[] orgData = Exif.exifToJpegData(picData, exifData);
        try {
            FileUtils.saveFile(orgData, orgImagePath);
            // The original path is set on info right after the write succeeds, before dealPic
            // builds the database item from info.
            info.setOrgPath(orgImagePath);
        } catch (IOException e) {
            e.printStackTrace();
            GLogger.e(TAG, "Save the original picture failed when saveFreePuzzlePic the sound picture!");
            if (mSaveCallback != null) {
                mSaveCallback.onPictureSaved(info, false);
            }
            // This return skips the recycling below, so both preview bitmaps stay referenced by
            // the fields.
            return false;
        }

        if (mEffectPrevBitmap != null) {
            SandBoxModel.saveBitmapToSandBox(shareSoundPath, mEffectPrevBitmap, 95);
        }

        int thumWidth = UIContants.getAbsoluteWidth();
        // Thumbnail width is a quarter of the absolute width, e.g. 720 gives 180.
        int widthThumb = thumWidth / 4;
        Bitmap thumb = null;
        if (mEffectPrevBitmap != null) {
            thumb = BitmapUtils.makeThumbnail(mEffectPrevBitmap, widthThumb, 0);
        }

        String thumbPath = SandBoxModel.getSandBoxPath(SandBoxConstants.SandBoxPictureType.thumb, takenTime);
        if (thumb != null) {
            SandBoxModel.saveBitmapToSandBox(thumbPath, thumb, 95);
            if (mSaveCallback != null) {
                mSaveCallback.onThumbNailSaved(thumb);
            }

        }

        // The effect preview is released only after both the share image and the thumbnail have
        // been made from it.
        if (mEffectPrevBitmap != null) {
            mEffectPrevBitmap.recycle();
            mEffectPrevBitmap = null;
        }
        if (mOrgPrevBitmap != null) {
            mOrgPrevBitmap.recycle();
            mOrgPrevBitmap = null;
        }

        dealPic(info);

        if (mSaveCallback != null) {
            mSaveCallback.onPictureSaved(info, true);
        }
        return isSaved;
    }

    @Override
    public void setCallback(IPictureSaveCallback callback) {
        mSaveCallback = callback;
    }

    @Override
    public void setPreviewData(Bitmap orgPrevBitmap, Bitmap effectPrevBitmap) {
        mOrgPrevBitmap = orgPrevBitmap;
        mEffectPrevBitmap = effectPrevBitmap;
    }

    /**
     * Fades in the first block and fades out the last, leaving the rest unchanged. With one block
     * only the fade-in applies. The blocks then go through raisePcmVolume and are written as
     * sound.pcm in path. Null or empty data is logged and skipped.
     */
    private void preProcessAndSaveSound(List<short[]> data, String path) {
        if (null == data || data.size() <= 0) {
            GLogger.e(TAG, "sound data is empty error");
            return;
        }
        List<short[]> reData = new LinkedList<short[]>();
        int size = data.size();
        short[] tmp = null;
        for (int i = 0; i < size; i++) {
            tmp = data.get(i);
            if (i == 0) {//add fadeIn
                tmp = RecMicToMp3.getInstance().FadeAtSec(RecMicToMp3.FadeMode.FadeIn, 0, 1.0f, tmp, RecMicToMp3.getInstance().getmSampleRate());
                reData.add(tmp);
            } else {
                if (i == data.size() - 1) {//add fadeOut
                    tmp = RecMicToMp3.getInstance().FadeAtSec(RecMicToMp3.FadeMode.FadeOut, 0, 1.0f, tmp, RecMicToMp3.getInstance().getmSampleRate());
                    reData.add(tmp);
                } else {
                    reData.add(tmp);
                }
            }

        }

        reData = RecMicToMp3.raisePcmVolume(reData, 2, 20000.0f);
        String name = "sound.pcm";
        RecMicToMp3.getInstance().storePcmDataToFile(reData, path, name);
    }

    /**
     * The insert's returned id is ignored, so the picture is queued for effect processing even if
     * no row was written.
     */
    private void dealPic(PictureInfo info) {
        PhotoProcesserItem item = PhotoProcesserUtils.createItemFromPictureInfo(info);
        SandBoxModel.insertIntoSandBoxDB(Baby360Application.getAppContext(), item);
        PhotoProcesser.getInstance().makeEffectPicture(info);
    }

    /**
     * Returns JSON with the recorder's format, channel and sample rate, the taken time, and the
     * parent of the sandbox directory as the path.
     */
    private String getSoundInfo(String path, long time) {
        SoundSandBoxInfo info = new SoundSandBoxInfo();
        info.setAudioFormat(RecMicToMp3.getInstance().getmAudioFormat());
        info.setChannel(RecMicToMp3.getInstance().getmChannelConfig());
        File f = new File(path);
        String parent = f.getParent();
        info.setPath(parent);
        info.setTime(time);
        info.setSampleRate(RecMicToMp3.getInstance().getmSampleRate());
        return info.toJsonString();
    }

}
