/*
 * Exposes only static native methods for writing an output file: output settings, header, video
 * frames, PCM audio and trailer. The static block loads the ffmpeg and pgplayercore libraries at
 * class initialization, before any of those methods runs.
 */
package us.renbenix.pgplayercore;

public class Videorecorder {

    static {
        System.loadLibrary("ffmpeg");
        System.loadLibrary("pgplayercore");
    }

    private Videorecorder() {
    }

    public native static void configAVOutput(String strPath, int nVideoWidth,
                                             int nVideoHeight, int nVideoBitrate, int nFrameRate, int nAudioChannels,
                                             int nAudioSampleRate, int nAudioBitrate);

    public native static void writeAVheader();

    public native static void writeAVtrailer();

    public native static void writeAVFrame(byte[] bytesOrigin, long timeStamp,
                                           int nFrameType, int nFrameWidth, int nFrameHeight);

    public native static void writePCMFrame(byte[] bytesOrigin, int nNumSamples);

}
