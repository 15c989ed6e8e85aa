/*
 * Binds native richpicture methods that read, write and clear AudioInfo entries in a file at a
 * path or in a byte buffer, alongside audio format constants.
 */
package org.renbenix.richpicture;

import java.util.List;

public class RichPictureInterface {
	//ENCODING
	public static final int ENCODING_NONE = 0;
	public static final int ENCODING_PCM_16BIT = 2;
	public static final int ENCODING_PCM_8BIT = 3;

	//CHANNEL
	public static final int CHANNEL_IN_MONO = 16;			//单声道
	public static final int CHANNEL_IN_STEREO = 12;			//立体声

	//采样率
	public static final int RATE_IN_HZ_8000 = 8000;
	public static final int RATE_IN_HZ_11025 = 11025;
	public static final int RATE_IN_HZ_16000 = 16000;
	public static final int RATE_IN_HZ_22050 = 22050;
	public static final int RATE_IN_HZ_44100 = 44100;

	public static final int PGSOUND_AUDIO_TYPE_PRIMARY = 1;
	public static final int PGSOUND_AUDIO_TYPE_ACCESSORIAL = 2;

	/**
	 * These reuse the values 1 and 2 of the primary/accessorial pair, so a bare int cannot show
	 * which group it belongs to.
	 */
	public static final int PGSOUND_AUDIO_TYPE_MP3 = 1;
	public static final int PGSOUND_AUDIO_TYPE_PCM = 2;


	static{
		// Runs once at class initialization, before any native call; if the library is missing
		// this throws UnsatisfiedLinkError.
		System.loadLibrary("richpicture");
	}

    public native boolean cleanAudioInfo(byte[] buffer);

    public native boolean cleanAllAudios(String strFilePath);

    public native List<AudioInfo> getAudioInfosFromFile(String strFilePath);

    public native boolean setAudioInfoToFile(String strFilePath, AudioInfo audioInfo);

    public native List<AudioInfo> getAudioInfosFromData(byte[] buffer);

    public native boolean setAudioInfoToData(byte[] buffer, AudioInfo audioInfo);
}
