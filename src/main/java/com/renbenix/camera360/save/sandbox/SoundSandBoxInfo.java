package com.renbenix.camera360.save.sandbox;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * Where the sound of a picture was kept and how it was recorded. It travels as JSON in the
 * picture's sound info and in the exif column of the photo project row. path is the sandbox root
 * and time the picture's taken time, so getSandboxDir() is the picture's own sandbox directory,
 * the same as SandBoxModel.getSandBoxDir(time); sound.pcm or sound.mp3 lie there.
 */
public class SoundSandBoxInfo {
    private static final String KEY_PATH = "path";
    private static final String KEY_TIME = "time";
    private static final String KEY_SAMPLE_RATE = "sampleRate";
    private static final String KEY_CHANNEL = "channel";
    private static final String KEY_AUDIO_FORMAT = "audioFormat";

    private String path;
    private long time;
    private int sampleRate;
    private int channel;
    private int audioFormat;

    /**
     * Null for a null or empty string, for text that is not JSON, and for JSON without the path
     * and time of a sound.
     */
    public static SoundSandBoxInfo json2SoundInfo(String json) {
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(json);
            if (!obj.has(KEY_PATH) || !obj.has(KEY_TIME)) {
                return null;
            }
            SoundSandBoxInfo info = new SoundSandBoxInfo();
            info.path = obj.getString(KEY_PATH);
            info.time = obj.getLong(KEY_TIME);
            info.sampleRate = obj.optInt(KEY_SAMPLE_RATE, 0);
            info.channel = obj.optInt(KEY_CHANNEL, 0);
            info.audioFormat = obj.optInt(KEY_AUDIO_FORMAT, 0);
            return info;
        } catch (JSONException e) {
            return null;
        }
    }

    public String toJsonString() {
        JSONObject obj = new JSONObject();
        try {
            obj.put(KEY_PATH, path);
            obj.put(KEY_TIME, time);
            obj.put(KEY_SAMPLE_RATE, sampleRate);
            obj.put(KEY_CHANNEL, channel);
            obj.put(KEY_AUDIO_FORMAT, audioFormat);
        } catch (JSONException e) {
            return null;
        }
        return obj.toString();
    }

    public String getSandboxDir() {
        return path + File.separator + time;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getAudioFormat() {
        return audioFormat;
    }

    public void setAudioFormat(int audioFormat) {
        this.audioFormat = audioFormat;
    }
}
