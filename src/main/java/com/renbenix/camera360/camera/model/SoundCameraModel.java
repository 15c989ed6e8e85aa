/*
 * Camera mode that records from the microphone while it is active and attaches recorded PCM audio
 * to each picture it describes. initMode and resumeModel start the RecMicToMp3 singleton at a
 * sample rate chosen from GAdapter flags. pauseModel and destroyMode stop it. recordSuccess tracks
 * whether a start succeeded, so repeated calls do not restart a running recorder. makePictureInfo
 * builds a sound-type PictureInfo and reads audio from the same recorder, so it depends on
 * recording having been started.
 */
package com.renbenix.camera360.camera.model;

import android.content.Context;
import android.util.Log;

import com.renbenix.android.exception.InitializeException;
import com.renbenix.android.mp3recvoice.RecMicToMp3;
import com.renbenix.camera360.adapter.GAdapter;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.effect.model.entity.Effect;
import com.renbenix.camera360.lib.camera.lib.parameters.SizeInfo;
import com.renbenix.camera360.lib.camera.model.CameraModel;
import com.renbenix.camera360.photoedit.PictureInfo;
import com.renbenix.camera360.ui.dialog.BSAlertDialog;
import com.renbenix.camera360.ui.dialog.BSDialogUtils;
import com.renbenix.lib.UIContants;
import com.renbenix.lib.location.PGLocationManager;
import com.renbenix.lib.location.data.PGLocation;
import com.renbenix.lib.log.GLogger;

import us.renbenix.baby360.R;

public class SoundCameraModel extends ModeCameraModel {

    private static final String TAG = SoundCameraModel.class.getSimpleName();

    /**
     * Sample rate used when none of the GAdapter override flags is set.
     */
    private static int SAMPLE_RATE = 22050;

    private Context mContext;

    /**
     * Passed to getPcmAudioData as the length of audio attached to each picture.
     */
    private static final int RECORD_TIME = 5;
    /**
     * Cleared by pauseModel and after a failed start, so the next resumeModel tries to start
     * again.
     */
    private boolean recordSuccess; //录音是否真正启动
    private BSAlertDialog micErrorDialog = null;

    public SoundCameraModel(CameraModel cameraModel, Context context) {
        super(cameraModel);
        recordSuccess = false;
        mContext = context;
    }

    @Override
    public void initMode() {
        Log.d(TAG, "initMode");
        // makePictureInfo copies this sub effect into the picture's effect alias, so sound
        // pictures start with no filter.
        setSubEffect(Effect.EFFECT_FILTER_NONE.getKey());

        try {
            // The flags are tested in order 8000, 44100, 11025, so the first true flag wins: if
            // both the 8000 and 44100 flags are set, 8000 is used. initSampleRate is called before
            // startRecording in each branch.
            if (!recordSuccess) {
                if (GAdapter.RECORD_USE_8000) {
                    RecMicToMp3.getInstance().initSampleRate(8000);
                } else if (GAdapter.RECORD_USE_44100) {
                    RecMicToMp3.getInstance().initSampleRate(44100);
                } else if (GAdapter.RECORD_USE_11025) {
                    RecMicToMp3.getInstance().initSampleRate(11025);
                } else {
                    RecMicToMp3.getInstance().initSampleRate(SAMPLE_RATE);
                }
                RecMicToMp3.getInstance().startRecording();
                recordSuccess = true;
            }
        } catch (InitializeException e) {
            GLogger.e(TAG, e);
            recordSuccess = false;
            // recordSuccess stays false here, so resumeModel will retry the start and may show the
            // dialog again.
            showErrorDialog();
        }
    }

    private void showErrorDialog() {
        // A new dialog is created only when none is currently showing, so failures in initMode
        // followed by resumeModel do not stack two dialogs.
        if (micErrorDialog == null || !micErrorDialog.isShowing()) {
            micErrorDialog = BSDialogUtils.showDialogNoTitle(mContext, R.string.mic_start_failed, R.string.yes, BSDialogUtils.NO_RES, null, null);
        }
    }

    @Override
    public void resumeModel() {
        super.resumeModel();

        // The recorder is reinitialised only when it is not running and no start succeeded. A
        // recorder still running from initMode is left untouched.
        boolean isRecording = RecMicToMp3.getInstance().isRecording();

        try {
            if (!isRecording && !recordSuccess) {
                if (GAdapter.RECORD_USE_8000) {
                    RecMicToMp3.getInstance().initSampleRate(8000);
                } else if (GAdapter.RECORD_USE_44100) {
                    RecMicToMp3.getInstance().initSampleRate(44100);
                } else if (GAdapter.RECORD_USE_11025) {
                    RecMicToMp3.getInstance().initSampleRate(11025);
                } else {
                    RecMicToMp3.getInstance().initSampleRate(SAMPLE_RATE);
                }
                RecMicToMp3.getInstance().startRecording();
                recordSuccess = true;
            }
        } catch (InitializeException e) {
            GLogger.e(TAG, e);
            recordSuccess = false;
            showErrorDialog();
        }
    }

    @Override
    public void pauseModel() {
        super.pauseModel();
        // Resetting the flag lets the next resumeModel start recording again.
        RecMicToMp3.getInstance().stopRecording();
        recordSuccess = false;
    }

    @Override
    public void destroyMode() {
        Log.d(TAG, "destroyMode");
        // Drops the context held since construction; recordSuccess is left unchanged here.
        mContext = null;
        RecMicToMp3.getInstance().stopRecording();
    }

    @Override
    public PictureInfo makePictureInfo(byte[] data, SizeInfo pictureSizeInfo, int orientation) {
        CameraBusinessSettingModel busModel = CameraBusinessSettingModel.instance();

        PictureInfo pictureInfo = new PictureInfo();
        pictureInfo.setCameraModeIndex(getCameraModeIndex());
        pictureInfo.setTakenTime(System.currentTimeMillis());
        pictureInfo.setPictureType(PictureInfo.PIC_TYPE_SOUND);
        pictureInfo.setPicSize(pictureSizeInfo);
        pictureInfo.setRotation(orientation);
        pictureInfo.setPreviewLength(UIContants.getPreviewLength());
        pictureInfo.setMakeGPU(true);
        String subEffect = getSubEffect();
        pictureInfo.setEffectAlias(subEffect);

        // Location is attached only when the GPS setting is on and the manager returns a non-null
        // location; otherwise the picture has no location.
        if (busModel.getGpsState()) {
            PGLocationManager pgLocationManager = PGLocationManager.getInstance();
            PGLocation location = pgLocationManager.getLocation();
            if (location != null) {
                GLogger.i(TAG, "location = " + location.getAddress() + " /" + location.getLatitude() + "/" + location.getLongitude());
                pictureInfo.setLocation(location);
            }
        }

        // The audio is read from the recorder at the moment the info is built.
        pictureInfo.setSoundData(RecMicToMp3.getInstance().getPcmAudioData(RECORD_TIME));
        return pictureInfo;
    }

    @Override
    public boolean needShowPreview() {
        return false;
    }

    @Override
    public String getCameraDescribe(Context context) {
        return context.getString(R.string.str_camera_mode_sound);
    }

    @Override
    public int getCameraModeIndex() {
        // Stored into every PictureInfo through setCameraModeIndex in makePictureInfo.
        return 7;
    }

    @Override
    public boolean canReplaceEffectAfterTaken() {
        return false;
    }
}
