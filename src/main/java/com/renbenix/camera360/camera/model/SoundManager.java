package com.renbenix.camera360.camera.model;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaActionSound;

/**
 * The camera's sounds: mutes the ringer around a silent shot and puts it back, plays the focus
 * sound and turns the volume with the volume keys. One instance for the application.
 */
public class SoundManager {

    private static SoundManager sSoundManager;

    private final AudioManager mAudioManager;
    private MediaActionSound mMediaActionSound;
    /* ringer mode when the camera screen came up */
    private int mSysRingerMode = -1;
    /* ringer mode before setRingerMode changed it */
    private int mRingerModeBeforeSet = -1;

    private SoundManager(Context context) {
        mAudioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public static synchronized SoundManager getSoundManager(Context context) {
        if (sSoundManager == null) {
            sSoundManager = new SoundManager(context);
        }
        return sSoundManager;
    }

    public void saveSysRingerMode() {
        mSysRingerMode = mAudioManager.getRingerMode();
    }

    public void restoreSysRingerMode() {
        if (mSysRingerMode != -1 && mAudioManager.getRingerMode() != mSysRingerMode) {
            mAudioManager.setRingerMode(mSysRingerMode);
        }
        mRingerModeBeforeSet = -1;
    }

    /**
     * Sets the ringer mode (0 silent, 1 vibrate, 2 normal) until restoreRingerMode.
     */
    public void setRingerMode(int ringerMode) {
        if (mRingerModeBeforeSet == -1) {
            mRingerModeBeforeSet = mAudioManager.getRingerMode();
        }
        mAudioManager.setRingerMode(ringerMode);
    }

    public void restoreRingerMode() {
        if (mRingerModeBeforeSet != -1) {
            mAudioManager.setRingerMode(mRingerModeBeforeSet);
            mRingerModeBeforeSet = -1;
        }
    }

    public void playFocusSound() {
        if (mMediaActionSound == null) {
            mMediaActionSound = new MediaActionSound();
            mMediaActionSound.load(MediaActionSound.FOCUS_COMPLETE);
        }
        mMediaActionSound.play(MediaActionSound.FOCUS_COMPLETE);
    }

    public void volumeAdjustment(boolean up) {
        mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                up ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
    }

    public void release() {
        if (mMediaActionSound != null) {
            mMediaActionSound.release();
            mMediaActionSound = null;
        }
    }
}
