package org.renbenix.richpicture;

/**
 * One audio kept in a picture file by RichPictureInterface. The native side reads and fills these
 * fields by name. type is PGSOUND_AUDIO_TYPE_PRIMARY or _ACCESSORIAL; formatType is
 * PGSOUND_AUDIO_TYPE_MP3 or _PCM; sampleRate, channelConfig and audioFormat use the RATE_IN_HZ_*,
 * CHANNEL_IN_* and ENCODING_* values of RichPictureInterface.
 */
public class AudioInfo {
    private byte[] uuid;
    private int type;
    private int formatType;
    private int sampleRate;
    private int channelConfig;
    private int audioFormat;
    private byte[] data;

    public byte[] getUuid() {
        return uuid;
    }

    public void setUuid(byte[] uuid) {
        this.uuid = uuid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getFormatType() {
        return formatType;
    }

    public void setFormatType(int formatType) {
        this.formatType = formatType;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public int getChannelConfig() {
        return channelConfig;
    }

    public void setChannelConfig(int channelConfig) {
        this.channelConfig = channelConfig;
    }

    public int getAudioFormat() {
        return audioFormat;
    }

    public void setAudioFormat(int audioFormat) {
        this.audioFormat = audioFormat;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
