/*
 * Records microphone audio as raw 16-bit or 8-bit PCM on a worker thread. Each chunk read goes to
 * an optional listener and into an in-memory list. The class also has helpers for PCM sample
 * conversion, volume fades, storage checks and MP3 playback. One shared instance is reached
 * through getInstance. startRecording creates the AudioRecord, or reuses an existing one, then
 * starts a thread that reads into mPCMbuffer in a loop, stores a trimmed copy of each read under
 * the instance lock, and stops and releases the recorder once stopRecording clears mIsRecording.
 * getAudioData takes recent chunks from the same list under that lock.
 */
package com.renbenix.camera360.video;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;

import com.renbenix.lib.log.GLogger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * 录制PCM音频类
 * 
 */
public class RecPcmAudio {
    /**
     * 录音源：音频输入-麦克风 The audio source for the MediaRecorder class.
     */
    private int mAudioSource = MediaRecorder.AudioSource.MIC;
    /**
     * 录制的采样频率，默认44100. Number of samples captured per second
     */
    private int mSampleRate = 44100; // CD品质的音频
    /**
     * 录制的声音通道 Describes the configuration of the audio channels.
     */
    private int mChannelConfig = AudioFormat.CHANNEL_IN_MONO;
    /**
     * 量化的精度 Return of PCM data in an encoding.
     */
    private int mAudioFormat = AudioFormat.ENCODING_PCM_16BIT;

    // *****************指定路径的时候使用*****Start*****
    /**
     * (缺省)录制的音频文件存放路径.
     */
    private static final String DEFAULT_AUDIO_FILE_DIRECTORY = Environment.getExternalStorageDirectory().toString() + "/AudioFiles";
    /**
     * 录制的音频文件保存后的类型名
     */
    private static String sFileSuffix = ".mp3";
    /**
     * (缺省)格式化录制的音频文件名称
     */
    private static final String DEFAULT_AUDIO_FILENAME_FORMAT = "'AUDIO'_yyyyMMdd_HHmmss";
    private static final int MAX_SECONDS_FOR_REC_AUDIO = 10;
    private static final int DEFAULT_TIME_FOR_AUDIO_FILE = 5;
    // *****************指定路径的时候使用*****End*****

    /**
     * 录音对象 AudioRecord
     */
    private static AudioRecord mAudioRecord = null;

    /**
     * 是否在录制中
     */
    private volatile boolean mIsRecording = false;
    /**
     * 录制的音频缓存
     */
    private LinkedList<byte[]> mAudioBufferList = new LinkedList<byte[]>();
    /**
     * 返回Pcm文件或mp3文件二进制字节数组流
     */
    private List<byte[]> mPcmOrmp3ByteList = new LinkedList<byte[]>();
    /**
     * 最近一次读取到录音数据的时间
     */
    private static long mAudioFileTime;

    /**
     * Instances come only from getInstance. The single instance is created when the class loads.
     */
    private RecPcmAudio() {
    }

    private static RecPcmAudio mInstance = new RecPcmAudio();

    public static RecPcmAudio getInstance() {
        return mInstance;
    }

    /**
     * 调试开关
     */
    private static boolean mDebug = true;
    
    /**
     * 本机能支持的所有录音格式，依次尝试每一种采样频率
     */
    private static int[] mSampleRates = new int[] { 22050, 8000, 44100, 11025 };

    /**
     * Reused as the target of every read, so each read is cloned before it is kept or passed on.
     * It is sized by initAudioRecord, or by findAudioRecord when the fallback search runs.
     */
    private byte[] mPCMbuffer;

    private static final int GET_AUDIO_FORMAT_MESSAGE = 0;

    private Context mContext;
    /**
     * 是否已检查CPU性能的首选项键
     */
    private static final String IS_CHECKED_PERFORMANCE_KEY = "had_checked_cpu_performace";
    /**
     * 是否快速处理mp3的首选项键
     */
    private static final String IS_PROCESS_MP3_QUICK = "process_mp3_quick";

    // 首选项名
    private static final String SHARE_PREFERENCE_FILE_NAME = "store_check_cpu_performance_result";

    /**
     * 音量渐变模式
     */
    private enum FadeMode {
        FadeIn, FadeOut
    }

    /**
     * 本类日志Tag
     */
    private static final String TAG = "RecPcmAudio";
    
    /**
     * At most one player is held. playMp3File releases the previous one before creating another.
     */
    private MediaPlayer mediaPlayer;
    private AudioTrack mAudioTrack;

    /**
     * 返回设置的录音采样频率
     */
    public int getSampleRate() {
        return mSampleRate;
    }

    /**
     * 返回声音录制通道数
     */
    public int getChannelConfig() {
        return mChannelConfig;
    }

    /**
     * 返回给定音频质量的音频数据的编码格式.
     */
    public int getAudioFormat() {
        return mAudioFormat;
    }

    /**
     * 设置是否输出调试信息.
     * 
     * @param isOpen 是否输出调试信息.
     */
    public static void setDebugInfoOpen(boolean isOpen) {
        mDebug = isOpen;
    }

    
    /**
     * 设置录音采样频率(只接受已定义的频率).
     */
    public int initSampleRate(int value) {
        // A result of 1 equals CORRECT_PARAMETERS.
        int result = 1;
        ArrayList<Integer> allSampleRates = new ArrayList<Integer>();

        for (int tempSampleRate : mSampleRates) {
            allSampleRates.add(tempSampleRate);
        }

        // Only rates listed in mSampleRates are accepted. For example, 16000 returns
        // SAMPLERATE_ERROR and leaves mSampleRate unchanged.
        if (!allSampleRates.contains(value)) {
            result = SAMPLERATE_ERROR;
        } else {
            // Applies from the next initAudioRecord that has to build a recorder. A fallback
            // search in findAudioRecord may replace it.
            mSampleRate = value;
        }
        return result;
    }

    /**
     * 录音数据回调
     */
    private AudioDataListener mAudioDataListener;

    // 初始化AudioDataListener
    public void initAudioDataListener(AudioDataListener audioDataListener) {
        // The listener is called on the recording thread, not on the caller's thread.
        mAudioDataListener = audioDataListener;
    }

    private Thread mTestEncodeMp3Thread;

    /**
     * Holds the last started worker so the next startRecording can wait for it to finish.
     */
    private volatile Thread mRecordThread;

    /**
     * 开始录音.
     */
    public void startRecording() throws Exception {

        // Refreshed on every call, even when a recording is already running.
        mAudioFileTime = SystemClock.elapsedRealtime();

        // mIsRecording becomes true only inside the worker, after capture has started. A second
        // call made before that point therefore passes this check too.
        if (!mIsRecording) {
            if (mRecordThread != null) {
                // Waits until the previous worker has run closeAudio, so the shared static
                // mAudioRecord is null again before initAudioRecord runs. This blocks the caller
                // until that worker's last read returns.
                mRecordThread.join();
            }
            // Throws when no recorder can be created. In that case no thread is started.
            initAudioRecord();
            // The buffer holds this recording's audio only.
            synchronized (this) {
                mAudioBufferList.clear();
            }
            Thread mAudioRecordThread = new Thread() {
                @Override
                public void run() {
                    Log.i(TAG, "recording: AudioRecord thread run beging");
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    try {

                        try {
                            // The AudioRecord constructor can give an uninitialized object instead
                            // of throwing. It is released and nulled so the next start builds a
                            // fresh one, and the outer finally clears the flag.
                            if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                                Log.e(TAG, "mAudioRecord init failed");
                                mAudioRecord.release();
                                mAudioRecord = null;
                                return;
                            }

                            int state = mAudioRecord.getRecordingState();
                            Log.i(TAG, "mAudioRecord RecordingState = " + state);

                            // Throws IllegalStateException if the recorder cannot start. That case
                            // is handled the same way as a failed initialization.
                            mAudioRecord.startRecording();
                            state = mAudioRecord.getRecordingState();
                            Log.i(TAG, "mAudioRecord RecordingState = " + state);
                        } catch (IllegalStateException e) {
                            printLog("Start recording failed !");
                            mAudioRecord.release();
                            mAudioRecord = null;
                            return;
                        }
                        // Set only after capture has begun, so isRecording() reports false between
                        // the return of startRecording and this point.
                        mIsRecording = true;

                        try {
                            // After stopRecording, the loop ends only once the read in progress
                            // has returned.
                            while (mIsRecording) {
                                Log.i(TAG, "size start record");
                                // Blocking read of up to a full buffer. It returns the byte count,
                                // or a negative error code.
                                int size = mAudioRecord.read(mPCMbuffer, 0, mPCMbuffer.length);
                                Log.i(TAG, "size = " + size + " mPCMbuffer.length = " + mPCMbuffer.length);
                                // An error code does not end the recording. The loop waits 50 ms
                                // and tries again until it is stopped.
                                if (size < 0) {
                                    try {
                                        sleep(50);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    continue;
                                }
                                // The clone keeps full buffer length and the listener is given
                                // size as the count of valid bytes. At 44100 Hz the buffer holds
                                // 35280 bytes.
                                byte[] tempBuffer = mPCMbuffer.clone();
                                if (mAudioDataListener != null) {
                                    mAudioDataListener.notifyAudioDataDone(tempBuffer, size);
                                }
                                synchronized (RecPcmAudio.this) {
                                    // Only the size valid bytes are kept. The lock is shared with
                                    // getAudioData and with the clear done in startRecording.
                                    mAudioBufferList.add(Arrays.copyOf(tempBuffer, size));
                                }
                                // Time of the most recent successful read.
                                mAudioFileTime = SystemClock.elapsedRealtime();
                            }

                        } finally {
                            // The recorder is stopped and released on the worker thread, whether
                            // the loop ends normally or throws.
                            closeAudio();
                        }
                    } finally {
                        // Clears the flag on every exit path, including the early returns above.
                        mIsRecording = false;
                    }
                }
            };
            mRecordThread = mAudioRecordThread;
            mAudioRecordThread.start();
        }
    }

    

    private void initAudioRecord() throws Exception {
        // Sized for 16-bit mono: 2 bytes per sample, times 2/5, which is 0.4 s of audio. At 44100
        // Hz that is 35280 bytes (17640 samples); at 8000 Hz it is 6400 bytes. It is recomputed on
        // every start.
        mPCMbuffer = new byte[mSampleRate * (16/8) * 1 * 2 / 5];
        // An existing recorder is reused. After closeAudio the field is null, so normally a new
        // one is built.
        if (mAudioRecord == null) {
            try {
                int minBufferSize = AudioRecord.getMinBufferSize(mSampleRate, mChannelConfig, mAudioFormat);
                // 保证缓冲区不小于minBufferSize
                int bufferSmallSize = mSampleRate * (16/8) * 2 * 1 / 2;
                Log.i(TAG, "AudioRecord MinBufferSize = " + minBufferSize + " nDefSize = " + bufferSmallSize);
                // bufferSmallSize is one second of 16-bit mono (88200 bytes at 44100 Hz). It is
                // raised to the device minimum only when getMinBufferSize returned a real size; on
                // an error code the one-second size is used as it is.
                if (minBufferSize != AudioRecord.ERROR_BAD_VALUE && minBufferSize != AudioRecord.ERROR) {
                    if(bufferSmallSize < minBufferSize) {
                        bufferSmallSize = minBufferSize;
                    }
                }
                
                // Throws IllegalArgumentException for unsupported parameters, which sends control
                // to the fallback search.
                mAudioRecord = new AudioRecord(mAudioSource, mSampleRate, mChannelConfig, mAudioFormat,
                        bufferSmallSize);
                printLog(" Initialization of the AudioRecord instance "
                        + ((mAudioRecord == null) ? " failed" : "successful"));
                printLog("mChannelConfig = "+mChannelConfig);
            } catch (IllegalArgumentException e) {
                printLog("Initialization of the AudioRecord instance again.");
                // findAudioRecord may overwrite mSampleRate, mChannelConfig, mAudioFormat and
                // mPCMbuffer.
                mAudioRecord = findAudioRecord();
            }
        } else {
            Log.i(TAG, "initAudioRecord mAudioRecord != null");
        }
        if (mAudioRecord == null) {
            throw new Exception("Can't initialize the audioRecord instance,maybe be your device not support record audio");
        }
    }

    /**
     * Tries the rates in mSampleRates order (22050, 8000, 44100, 11025). For each rate it tries
     * 16-bit before 8-bit, and mono before stereo, which is at most 16 combinations. It returns
     * the first recorder that reports STATE_INITIALIZED, or null. The fields are assigned before
     * the state check, so after a search in which every combination fails they hold the last one
     * tried: 11025 Hz, 8-bit, stereo.
     */
    private AudioRecord findAudioRecord() {
        for (int rate : mSampleRates) {
            for (short audioFormat : new short[] { AudioFormat.ENCODING_PCM_16BIT, AudioFormat.ENCODING_PCM_8BIT }) {
                for (short channelConfig : new short[] { AudioFormat.CHANNEL_IN_MONO, AudioFormat.CHANNEL_IN_STEREO }) {
                    try {
                        printLog("Attempting rate " + rate + "Hz, bits: " + audioFormat + ", channel: "
                                + channelConfig);
                        // Two bytes per unit of rate. At 22050 Hz that is 44100 bytes, which is
                        // one second of 16-bit mono or half a second of 16-bit stereo. The same
                        // size serves as the recorder buffer and as the read buffer.
                        mPCMbuffer = new byte[rate * 1 * 1 * 2];
                        AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, channelConfig,
                                audioFormat, mPCMbuffer.length);
                        mSampleRate = rate;
                        mChannelConfig = channelConfig;
                        mAudioFormat = audioFormat;
                        if (recorder.getState() == AudioRecord.STATE_INITIALIZED)
                            return recorder;
                        // Each uninitialized attempt is released before the next one.
                        recorder.release();
                    } catch (Exception e) {
                        // A constructor exception skips only this combination, and the search goes
                        // on.
                        printLog(rate + "Exception, keep trying. " + e.toString());
                    }
                }
            }
        }
        return null;
    }

    /**
     * 返回最近time段的录音缓存，不足时返回全部缓存的副本
     */
    @SuppressWarnings("unchecked")
    public List<byte[]> getAudioData(int time) {
        // With at least time entries, the result is a copy of the last time entries, so it stays
        // valid while recording adds more. Otherwise it is a shallow copy of the whole list, which
        // is empty when nothing is buffered.
        synchronized (this) {
            // time counts list entries, one per read, not seconds. For example, with 7 entries and
            // time 3, entries 4 to 6 are returned. When every read fills the 0.4 s buffer, 5
            // entries are about 2 s of audio.
            int size = mAudioBufferList.size();
            printLog("Audio data size = " + size + "  time = " + time);
            if (!mAudioBufferList.isEmpty() && size >= time) {
                return new ArrayList<byte[]>(mAudioBufferList.subList(size - time, size));
            }
            return (List<byte[]>) mAudioBufferList.clone();
        }
    }

    /**
     * 停止录音.
     */
    public void stopRecording() {
        printLog("Stop the audio recording !");
        // Only clears the flag. The worker stops and releases the recorder after its current read
        // returns, so the recorder is still held briefly after this call.
        mIsRecording = false;
    }

    /**
     * 返回是否正在录音
     */
    public boolean isRecording() {
        // False until the worker has started capture, and false again once the worker exits.
        return mIsRecording;
    }

    /**
     * Runs on the recording thread when the loop ends. Nulling the shared field lets the next
     * initAudioRecord build a new recorder.
     */
    private void closeAudio() {
        GLogger.i(TAG,"closeAudio mAudioRecord = "+mAudioRecord);
        if (mAudioRecord != null) {
            mAudioRecord.stop();
            mAudioRecord.release();
            mAudioRecord = null;
        }
    }

    /**
     * 生成文件名
     */
    private static String createName(long date) {
        // date is in milliseconds since the epoch.
        Date d = new Date(date);

        // The quoted AUDIO is copied literally, followed by date and time digits. The formatter
        // uses the default locale and time zone and is built anew on each call.
        SimpleDateFormat dateFormat = new SimpleDateFormat(DEFAULT_AUDIO_FILENAME_FORMAT);
        return dateFormat.format(d);
    }

    /**
     * 返回SD卡是否可用 returns true if SD card is available for writing stored files and false otherwise.
     */
    public static boolean checkSDCardIsAvailable() {
        String state = Environment.getExternalStorageState();

        boolean mExternalStorageAvailable = false;
        boolean mExternalStorageWriteable = false;

        // We can read and write the media
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {
            // Something else is wrong. It may be one of many other states, but all we need to know is we can neither
            // read nor write
            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }
        // True only for MEDIA_MOUNTED. A read-only mount counts as unavailable.
        return (mExternalStorageAvailable && mExternalStorageWriteable) ? true : false;
    }

    /**
     * 打印log
     */
    private void printLog(String msg) {
        // Logs at error level whatever the message is, and only while the static mDebug flag is
        // on.
        if (mDebug) {
            Log.e(TAG, msg);
        }
    }

    /**
     * startSec and endSec are tenths of a second. The index is 2·t·rate/10/2, which is t·rate/10
     * samples, treating data as mono. For example, at 44100 Hz a start of 5 and an end of 10 give
     * samples 22050 to 44100.
     */
    private short[] FadeAtSec(FadeMode mode, long startSec, long endSec, short[] data) {
        // 每个采样点产生的字节数
        int byteNumPerSample = 2;

        // 根据指定开始结束渐变时刻,获得采样数据数组的索引
        long startIndex = byteNumPerSample * startSec * mSampleRate / 10 / 2;
        long endIndex = byteNumPerSample * endSec * mSampleRate / 10 / 2;

        // Clamped to the last index. Because the loop uses <, the sample at endIndex itself is
        // never scaled.
        if (endIndex > data.length - 1)
            endIndex = data.length - 1;

        short[] audioDatas = data;

        // Nothing changes when endIndex is not greater than startIndex.
        for (int i = (int) startIndex; i < endIndex; i++) {
            double k = 1;

            // 获得k值
            if (mode == FadeMode.FadeOut) {
                // With start 0 and end 4, fade-out factors are 1, 0.75, 0.5 and 0.25, and fade-in
                // factors are 0, 0.25, 0.5 and 0.75.
                k = (double) (endIndex - i) / (double) (endIndex - startIndex);
            } else {
                k = (double) (i - startIndex) / (double) (endIndex - startIndex);
            }

            // 获得相应衰减数据
            if (k > 1) {
                k = 1;
            } else if (k < 0) {
                k = 0;
            }

            switch (byteNumPerSample) {
                case 2:
                    short audioData = audioDatas[i];
                    // The cast truncates toward zero.
                    short f = (short) ((double) audioData * k);
                    audioDatas[i] = f;
                    break;
            }
        }

        // data is scaled in place. The returned array is the same object as the input.
        return audioDatas;
    }

    /**
     * 数组中是所有元素都在范围内
     */
    private static boolean rangeInDefined(float[] current, float min, float max) {
        boolean result = false;
        for (float a : current) {
            float tmp = a;
            // max(min, a) equals min(a, max) only when min ≤ a ≤ max. For the range 0 to 1, a
            // value of 2 gives 2 against 1 and fails. NaN also fails. An empty array returns true.
            if (Math.max(min, tmp) != Math.min(tmp, max)) {
                return result;
            }
        }
        result = true;
        return result;
    }

    /**
     * 每个short拆分成2个byte
     */
    public static byte[] shortToBytes(short[] sNum) {
        // Little-endian, low byte first. For example, 0x1234 becomes 0x34, 0x12, and -1 becomes
        // 0xFF, 0xFF.
        byte[] bytesRet = new byte[sNum.length * 2];

        for (int i = 0; i < sNum.length; i++) {
            bytesRet[i * 2] = (byte) (sNum[i] & 0xff);
            bytesRet[i * 2 + 1] = (byte) ((sNum[i] >> 8) & 0xff);
        }

        return bytesRet;
    }

    /**
     * 字节数组转short数组
     */
    public short[] byteArray2ShortArray(byte[] data) {
        // 将byte数组转换成short数组
        short[] retVal = new short[data.length / 2];
        // This is the inverse of shortToBytes. The masks stop sign extension, so bytes 0x34, 0x12
        // give 0x1234 and 0xFF, 0xFF give -1. A trailing odd byte is dropped.
        for (int i = 0; i < retVal.length; i++)
            retVal[i] = (short) ((data[i * 2] & 0xff) | (data[i * 2 + 1] & 0xff) << 8);
        return retVal;
    }

    /**
     * 存储数据到轻量级存储Preference
     */
    private void storeDataToSharePreference(String key, boolean bool) {
        // mContext must be set before this is called. commit writes synchronously, and its boolean
        // result is not used.
        SharedPreferences share = mContext.getSharedPreferences(SHARE_PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
        share.edit().putBoolean(key, bool).commit();
    }

    public boolean isSupportRecordingAudio(Context context) {
        PackageManager pm = context.getPackageManager();
        // Reports only whether the device declares a microphone. It says nothing about the record
        // permission.
        return pm.hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
    }

    /**
     * 播放指定路径的mp3资源文件
     * 
     * @param filePath 相对于外部存储根目录的文件路径
     */
    public void playMp3File(String filePath) {
        // Releases any earlier player first, so only one plays at a time.
        releaseMp3Resource();
        mediaPlayer = new MediaPlayer();
        //通过指定文件的路径和名字找到该音乐文件
        File audioFile = new File(Environment
                .getExternalStorageDirectory(), filePath);
        //通过文件路径和名字来播放该音乐文件
        mediaPlayer.reset();
        try {
            // The path is resolved against the external storage root, for example
            // "AudioFiles/x.mp3".
            mediaPlayer.setDataSource(audioFile.getAbsolutePath());
            //同步装载媒体资源
            mediaPlayer.prepare();
            // prepare above is synchronous and blocks the calling thread until the file is loaded.
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the player is released and the field set to null.
            releaseMp3Resource();
        }
    }

    public void stopPlayMp3File() {
        // Stops only while playing. The player is kept until releaseMp3Resource is called.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    public void releaseMp3Resource() {
        if (mediaPlayer != null) {
            //释放音乐文件占用的资源
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
    
    public void releaseResource() {
        
    }

    public interface AudioDataListener {
        /**
         * Called on the recording thread after each successful read, before the chunk is buffered,
         * so a slow listener delays the next read. Only the first size bytes of audioData are
         * valid.
         */
        public void notifyAudioDataDone(byte[] audioData, int size);
    }

    public void stopPlayPcmFile() {
        if (mAudioTrack != null) {
            mAudioTrack.stop();
            mAudioTrack.release();
        }
    }

    /**
     * Returned by initSampleRate when the rate is not in mSampleRates.
     */
    public static final int SAMPLERATE_ERROR = 3;
    /**
     * The same value that initSampleRate returns as the literal 1 on success.
     */
    public static final int CORRECT_PARAMETERS = 1;
}
