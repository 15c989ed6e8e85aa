/*
 * Effect shooting mode. On entry it restores the saved filter key, or picks the first filter of
 * the first filter type, and applies it; it switches camera when isFrontCamera reports true, and
 * starts microphone capture through RecMicToMp3. Recording follows the lifecycle: resumeModel
 * restarts it, pauseModel and setRecord(false) stop it, and recordSuccess tracks whether a start
 * succeeded so it is not started twice. destroyMode saves the filter key to preferences, and
 * makePictureInfo adds the baby role name and recent PCM audio from the recorder to each picture.
 */
package com.renbenix.camera360.camera.model;

import android.content.Context;
import android.util.Log;

import com.renbenix.android.exception.InitializeException;
import com.renbenix.android.mp3recvoice.RecMicToMp3;
import com.renbenix.camera360.adapter.GAdapter;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.effect.model.EffectModel;
import com.renbenix.camera360.effect.model.entity.Effect;
import com.renbenix.camera360.effect.model.entity.EffectType;
import com.renbenix.camera360.lib.camera.lib.CameraManager;
import com.renbenix.camera360.lib.camera.lib.parameters.CameraSettingModel;
import com.renbenix.camera360.lib.camera.lib.parameters.PGCameraPreferences;
import com.renbenix.camera360.lib.camera.lib.parameters.SizeInfo;
import com.renbenix.camera360.lib.camera.model.CameraModel;
import com.renbenix.camera360.photoedit.PictureInfo;
import com.renbenix.camera360.photoedit.effect.EffectFactory;
import com.renbenix.lib.UIContants;
import com.renbenix.lib.image.Exif;
import com.renbenix.lib.location.PGLocationManager;
import com.renbenix.lib.location.data.PGLocation;
import com.renbenix.lib.log.GLogger;

import java.util.List;

import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.Baby360Application;
import us.renbenix.baby360.R;

public class EffectCameraModel extends ModeCameraModel {
    private static final String TAG = EffectCameraModel.class.getSimpleName();
    /**
     * Sample rate used when no GAdapter device flag selects another one.
     */
    private static int SAMPLE_RATE = 22050;
    /**
     * Amount passed to getPcmAudioData when collecting sound for a picture.
     */
    private static final int RECORD_TIME = 5;
    /**
     * True after startRecording returned without InitializeException. It is cleared on every stop
     * or failed start, and it is checked so that initMode and resumeModel do not start a second
     * recording.
     */
    private boolean recordSuccess = false;
    /**
     * When false, the lifecycle hooks neither start nor stop the recorder.
     */
    private boolean mNeedRecord = true;

    public EffectCameraModel(CameraModel model) {
        super(model);
    }

    public void setRecord(boolean needRecord) {
        mNeedRecord = needRecord;
        // Disabling stops the recorder at once; enabling only takes effect at the next initMode or
        // resumeModel.
        if (!needRecord) {
            RecMicToMp3.getInstance().stopRecording();
            recordSuccess = false;
        }
    }

    @Override
    public String getCameraDescribe(Context context) {
        return context.getString(R.string.str_camera_mode_effect);
    }

    @Override
    public int getCameraModeIndex() {
        return 0;
    }

    @Override
    public void initMode() {
        Log.d(TAG, "initMode");
        String subEffect = CameraBusinessSettingModel.instance().getEffectForEffectMode("");
        // A null or empty saved key falls back to the first effect of the first filter type. If
        // either list is empty, subEffect keeps its null or empty value and is passed on as is.
        if (subEffect == null || subEffect.isEmpty()) {
            EffectModel model = EffectModel.getInstance();
            List<EffectType> typeList = model.getEffectTypes(Effect.Type.Filter);
            if (typeList.size() > 0) {
                EffectType type = typeList.get(0);
                List<Effect> effectList = model.getEffects(type);
                if (effectList.size() > 0) {
                    Effect defEffect = effectList.get(0);
                    subEffect = defEffect.getKey();
                }
            }
        }
        setSubEffect(subEffect);
        // Runs only when at least one camera exists. With no open device, CameraManager switches
        // away from the current id, and the new id is saved unless it is -1. With an open device
        // the base switches itself, and any exception is only printed.
        if (isFrontCamera() && CameraManager.instance().getCameraCount() >= 1) {
            if (getCameraBase().getCameraDevice() == null) {
                int id = CameraManager.instance().switchCamera(getCameraBase().getCurCameraId());
                if (id != -1) {
                    CameraSettingModel.instance().setCameraId(id, Baby360Application.getAppContext());
                }
            } else {
                GLogger.d(TAG, "change camera to FACING_FRONT");
                try {
                    getCameraBase().switchCamera(Baby360Application.getAppContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            if (!recordSuccess && mNeedRecord) {
                // The first GAdapter flag that is set wins, in the order 8000, 44100, 11025 Hz, or
                // else SAMPLE_RATE (22050 Hz). For example, with both the 8000 and 44100 flags
                // set, 8000 is used.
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
        }
    }

    @Override
    public void resumeModel() {
        super.resumeModel();
        // Restarts only when recording is wanted, the recorder is idle and no earlier start is on
        // record; the sample rate is chosen in the same order as in initMode.
        if (mNeedRecord && !RecMicToMp3.getInstance().isRecording()) {
            try {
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
            }
        }
    }

    @Override
    public void pauseModel() {
        super.pauseModel();
        if (mNeedRecord) {
            // Stopping on pause clears recordSuccess, so the next resumeModel starts a fresh
            // recording.
            RecMicToMp3.getInstance().stopRecording();
            recordSuccess = false;
        }
    }

    @Override
    public void destroyMode() {
        Log.d(TAG, "destroyMode");
        // Persists the current filter so the next initMode restores it; commit writes the
        // preferences out.
        CameraBusinessSettingModel.instance().setEffectForEffectMode(getSubEffect());
        PGCameraPreferences.get().commit();
    }

    @Override
    public PictureInfo makePictureInfo(byte[] data, SizeInfo picSize, int rotation) {
        final CameraBusinessSettingModel model = CameraBusinessSettingModel.instance();
        PictureInfo info = new PictureInfo();
        info.setPictureType(PictureInfo.PIC_TYPE_EFFECT);
        String subEffect = getSubEffect();
        info.setCameraModeIndex(getCameraModeIndex());
        info.setEffectAlias(subEffect);
        info.setEffectAppendix(EffectFactory.getEffectAppend(subEffect, null));
        info.setMakeGPU(true);
        info.setRotation(rotation);
        info.setPicSize(picSize);
        info.setExifRotation(Exif.getOrientation(data));
        info.setPreviewLength(UIContants.getPreviewLength());
        info.setTakenTime(System.currentTimeMillis());
        info.setAddTimeWaterMark(model.getTimeWaterMarkState());
        info.setmBabyImageId(Baby360.getMyAlbum().getBabyId());
        info.setRoleName(Baby360.getMyAlbum().getBabyInfo().roleName);


        if (model.getGpsState()) {
            final PGLocationManager locationService = PGLocationManager.getInstance();
            final PGLocation location = locationService.getLocation();
            if (location != null) {
                GLogger.i(TAG, "location = " + location.getAddress() + " /" + location.getLatitude() +
                        "/" + location.getLongitude());
                info.setLocation(location);
            }
        }
        // Attaches PCM data pulled from the recorder, with RECORD_TIME as the amount requested.
        info.setSoundData(RecMicToMp3.getInstance().getPcmAudioData(RECORD_TIME));
        return info;
    }
}
