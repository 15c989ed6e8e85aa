package com.renbenix.android.mp3recvoice;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.renbenix.android.exception.InitializeException;
import com.renbenix.lib.log.GLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Records the microphone all the time the camera wants it and keeps the last MAX_SECONDS seconds
 * of 16-bit mono PCM, so that a picture can take the sound of the seconds before the shutter. The
 * PCM chunks handed out are copies, one second of samples each (the oldest may be shorter).
 * Also the sound tools the save strategies use: fades, volume, PCM files and the encoding of a PCM
 * file for the picture.
 *
 * No MP3 encoder is in this build (the app's encoder is a native library that can't be had). In its
 * place, encodePcmFileToMp3 hands back the PCM of the file as it is,
 * in one-second chunks: callers get the audio bytes they store, not MP3 frames.
 */
public class RecMicToMp3 {
    private static final String TAG = RecMicToMp3.class.getSimpleName();

    /** Rates the recorder accepts. */
    private static final int[] SAMPLE_RATES = new int[]{8000, 11025, 22050, 44100};

    /** Seconds of sound kept while recording. */
    private static final int MAX_SECONDS = 10;

    private static final RecMicToMp3 INSTANCE = new RecMicToMp3();

    public enum FadeMode {
        FadeIn, FadeOut
    }

    private int mSampleRate = 22050;
    private final int mChannelConfig = AudioFormat.CHANNEL_IN_MONO;
    private final int mAudioFormat = AudioFormat.ENCODING_PCM_16BIT;

    private volatile boolean mIsRecording = false;
    /** The thread of the running recording; an older thread still ending sees it is not current. */
    private volatile Thread mRecordThread = null;

    /** Ring of the last MAX_SECONDS seconds; guarded by itself. */
    private short[] mRing = null;
    private long mWritten = 0;
    private int mRingRate = 0;

    private RecMicToMp3() {
    }

    public static RecMicToMp3 getInstance() {
        return INSTANCE;
    }

    /**
     * Sets the rate of the next recording. A running recording keeps its rate.
     */
    public void initSampleRate(int sampleRate) throws InitializeException {
        for (int rate : SAMPLE_RATES) {
            if (rate == sampleRate) {
                mSampleRate = sampleRate;
                return;
            }
        }
        throw new InitializeException("Unsupported sample rate: " + sampleRate);
    }

    /**
     * Opens the microphone and starts recording on a thread of its own. Nothing happens while a
     * recording runs. The sound kept from an earlier recording is dropped.
     */
    public synchronized void startRecording() throws InitializeException {
        if (mIsRecording) {
            return;
        }
        final int rate = mSampleRate;
        int minBufferSize = AudioRecord.getMinBufferSize(rate, mChannelConfig, mAudioFormat);
        if (minBufferSize == AudioRecord.ERROR || minBufferSize == AudioRecord.ERROR_BAD_VALUE) {
            throw new InitializeException("No recording buffer size for rate " + rate);
        }
        // At least one second of 16-bit samples.
        int bufferSize = Math.max(minBufferSize, rate * 2);
        final AudioRecord record;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, mChannelConfig, mAudioFormat, bufferSize);
        } catch (IllegalArgumentException e) {
            throw new InitializeException("Can't create the audio recorder: " + e.getMessage());
        }
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            throw new InitializeException("The audio recorder is not initialized");
        }
        try {
            record.startRecording();
        } catch (IllegalStateException e) {
            record.release();
            throw new InitializeException("Can't start recording: " + e.getMessage());
        }

        synchronized (this) {
            mRing = new short[rate * MAX_SECONDS];
            mRingRate = rate;
            mWritten = 0;
        }
        Thread thread = new Thread("RecMicToMp3") {
            @Override
            public void run() {
                short[] buffer = new short[Math.max(rate / 10, 1)];
                try {
                    while (mRecordThread == this) {
                        int size = record.read(buffer, 0, buffer.length);
                        if (size < 0) {
                            GLogger.e(TAG, "AudioRecord read error: " + size);
                            break;
                        }
                        append(buffer, size);
                    }
                } finally {
                    synchronized (RecMicToMp3.this) {
                        if (mRecordThread == this) {
                            mRecordThread = null;
                            mIsRecording = false;
                        }
                    }
                    try {
                        record.stop();
                    } catch (IllegalStateException e) {
                        GLogger.e(TAG, e);
                    }
                    record.release();
                }
            }
        };
        mRecordThread = thread;
        mIsRecording = true;
        thread.start();
    }

    /**
     * The recording thread ends after its current read and releases the microphone.
     */
    public synchronized void stopRecording() {
        mRecordThread = null;
        mIsRecording = false;
    }

    public boolean isRecording() {
        return mIsRecording;
    }

    private synchronized void append(short[] samples, int count) {
        // A thread of an earlier recording that is still ending adds nothing.
        if (mRing == null || Thread.currentThread() != mRecordThread) {
            return;
        }
        for (int i = 0; i < count; i++) {
            mRing[(int) (mWritten % mRing.length)] = samples[i];
            mWritten++;
        }
    }

    /**
     * The last seconds of sound (fewer when less was recorded), oldest first, as copies: one second
     * a chunk, the first chunk holding what is left over. The kept sound is not changed. Empty when
     * nothing was recorded.
     */
    public synchronized List<short[]> getPcmAudioData(int seconds) {
        List<short[]> result = new ArrayList<short[]>();
        if (mRing == null || seconds <= 0) {
            return result;
        }
        long available = Math.min(mWritten, mRing.length);
        long wanted = Math.min((long) seconds * mRingRate, available);
        long from = mWritten - wanted;
        int first = (int) (wanted % mRingRate);
        long pos = from;
        if (first > 0) {
            result.add(copyRing(pos, first));
            pos += first;
        }
        while (pos < mWritten) {
            result.add(copyRing(pos, mRingRate));
            pos += mRingRate;
        }
        return result;
    }

    private short[] copyRing(long from, int count) {
        short[] out = new short[count];
        for (int i = 0; i < count; i++) {
            out[i] = mRing[(int) ((from + i) % mRing.length)];
        }
        return out;
    }

    /**
     * Fades the samples from startSec to endSec (clamped to the data) linearly: in from silence, or
     * out to silence. The data is changed in place and returned.
     */
    public short[] FadeAtSec(FadeMode mode, int startSec, float endSec, short[] data, int sampleRate) {
        if (data == null) {
            return null;
        }
        int startIndex = Math.min(startSec * sampleRate, data.length);
        int endIndex = Math.min((int) (endSec * sampleRate), data.length);
        int span = endIndex - startIndex;
        for (int i = startIndex; i < endIndex; i++) {
            double k;
            if (mode == FadeMode.FadeOut) {
                k = (double) (endIndex - 1 - i) / span;
            } else {
                k = (double) (i - startIndex) / span;
            }
            data[i] = (short) (data[i] * k);
        }
        return data;
    }

    /**
     * Makes the sound louder by up to times, but no more than brings its loudest sample to
     * maxAmplitude, so that nothing clips. Sound already that loud, and silence, come back
     * unchanged. The chunks given are not changed; the result holds new chunks.
     */
    public static List<short[]> raisePcmVolume(List<short[]> data, int times, float maxAmplitude) {
        List<short[]> result = new LinkedList<short[]>();
        int peak = 0;
        for (short[] chunk : data) {
            for (short s : chunk) {
                peak = Math.max(peak, Math.abs((int) s));
            }
        }
        float gain = times;
        if (peak > 0 && peak * gain > maxAmplitude) {
            gain = maxAmplitude / peak;
        }
        if (peak == 0 || gain <= 1f) {
            for (short[] chunk : data) {
                result.add(chunk.clone());
            }
            return result;
        }
        for (short[] chunk : data) {
            short[] louder = new short[chunk.length];
            for (int i = 0; i < chunk.length; i++) {
                louder[i] = (short) Math.round(chunk[i] * gain);
            }
            result.add(louder);
        }
        return result;
    }

    /**
     * Writes the chunks as 16-bit little-endian PCM to dir/name, making dir when missing. When the
     * writing fails, the incomplete file is removed.
     */
    public void storePcmDataToFile(List<short[]> data, String dir, String name) {
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            GLogger.e(TAG, "Can't create folder " + dir);
            return;
        }
        File file = new File(folder, name);
        boolean failed = false;
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(file));
            for (short[] chunk : data) {
                byte[] bytes = new byte[chunk.length * 2];
                for (int i = 0; i < chunk.length; i++) {
                    bytes[i * 2] = (byte) (chunk[i] & 0xff);
                    bytes[i * 2 + 1] = (byte) ((chunk[i] >> 8) & 0xff);
                }
                out.write(bytes);
            }
        } catch (IOException e) {
            GLogger.e(TAG, e);
            failed = true;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    GLogger.e(TAG, e);
                    failed = true;
                }
            }
            if (failed) {
                file.delete();
            }
        }
    }

    /**
     * The audio of a PCM file written by storePcmDataToFile, in chunks of one second (see the
     * class comment: no MP3 encoder is in this build, so the chunks hold the PCM itself). Empty
     * when the file can't be read.
     */
    public List<byte[]> encodePcmFileToMp3(String pcmPath, int sampleRate, int channelConfig, int audioFormat) {
        List<byte[]> result = new ArrayList<byte[]>();
        int channels = channelConfig == AudioFormat.CHANNEL_IN_STEREO ? 2 : 1;
        int bytesPerSample = audioFormat == AudioFormat.ENCODING_PCM_8BIT ? 1 : 2;
        int chunkSize = Math.max(sampleRate * channels * bytesPerSample, 1);
        InputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(pcmPath));
            byte[] buffer = new byte[chunkSize];
            int filled = 0;
            int n;
            while ((n = in.read(buffer, filled, chunkSize - filled)) != -1) {
                filled += n;
                if (filled == chunkSize) {
                    result.add(buffer);
                    buffer = new byte[chunkSize];
                    filled = 0;
                }
            }
            if (filled > 0) {
                byte[] last = new byte[filled];
                System.arraycopy(buffer, 0, last, 0, filled);
                result.add(last);
            }
        } catch (IOException e) {
            GLogger.e(TAG, e);
            result.clear();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    GLogger.e(TAG, e);
                }
            }
        }
        return result;
    }

    /**
     * The rate of the kept sound; before any recording, the rate the next one will use.
     */
    public synchronized int getmSampleRate() {
        return mRing != null ? mRingRate : mSampleRate;
    }

    public int getmChannelConfig() {
        return mChannelConfig;
    }

    public int getmAudioFormat() {
        return mAudioFormat;
    }
}
