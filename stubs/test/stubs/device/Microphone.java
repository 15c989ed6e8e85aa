// Stand-in for the device's microphone (a device can't be had here), part of the device stand-in
// (Device): the source of Robolectric's AudioRecord shadow, which otherwise returns every read at
// once. Reads are paced in real time at the AudioRecord's sample rate, channel count and format: a
// blocking read of N samples returns once N samples' worth of time has passed since the recording's
// start (its first read), counting all samples read before; a non-blocking read returns what is due
// by now. The input is a quiet room's: low noise around silence.
package stubs.device;

import android.media.AudioFormat;
import android.media.AudioRecord;

import org.robolectric.shadows.ShadowAudioRecord;

import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

final class Microphone {

    /** The noise's peak, in 16-bit sample units (about -72 dBFS). */
    private static final int NOISE = 8;

    private static final Map<AudioRecord, Input> INPUTS = new WeakHashMap<>();

    private Microphone() {
    }

    static void install() {
        ShadowAudioRecord.setSourceProvider(Microphone::input);
    }

    private static synchronized Input input(AudioRecord record) {
        Input input = INPUTS.get(record);
        if (input == null) {
            input = new Input(record);
            INPUTS.put(record, input);
        }
        return input;
    }

    /** One recording: its start and the samples (per channel) read since. */
    private static final class Input implements ShadowAudioRecord.AudioRecordSource {
        private final Random random = new Random();
        private final int rate;
        private final int channels;
        private final int bytesPerSample;
        private final long start = System.nanoTime();
        private long samples;

        Input(AudioRecord record) {
            rate = record.getSampleRate();
            channels = Math.max(1, record.getChannelCount());
            bytesPerSample = record.getAudioFormat() == AudioFormat.ENCODING_PCM_8BIT ? 1 : 2;
        }

        @Override
        public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
            int n = take(size / (channels * bytesPerSample), blocking) * channels;
            for (int i = 0; i < n; i++) {
                int v = noise();
                if (bytesPerSample == 1) {
                    data[offset + i] = (byte) (128 + v / 256);
                } else {
                    data[offset + 2 * i] = (byte) v;
                    data[offset + 2 * i + 1] = (byte) (v >> 8);
                }
            }
            return n * bytesPerSample;
        }

        @Override
        public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
            int n = take(size / channels, blocking) * channels;
            for (int i = 0; i < n; i++) {
                data[offset + i] = (short) noise();
            }
            return n;
        }

        private int noise() {
            return random.nextInt(2 * NOISE + 1) - NOISE;
        }

        /** Waits until wanted samples are due (blocking) or takes those due by now. */
        private synchronized int take(int wanted, boolean blocking) {
            long due = start + (samples + wanted) * 1_000_000_000L / rate;
            if (blocking) {
                boolean interrupted = false;
                long wait;
                while ((wait = due - System.nanoTime()) > 0) {
                    try {
                        Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
                    } catch (InterruptedException e) {
                        interrupted = true; // a device's read is not cut short
                    }
                }
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
            } else {
                long ready = (System.nanoTime() - start) * rate / 1_000_000_000L - samples;
                wanted = (int) Math.max(0, Math.min(wanted, ready));
            }
            samples += wanted;
            return wanted;
        }
    }
}
