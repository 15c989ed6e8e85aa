/*
 * Tests the shared RecMicToMp3 instance with a Robolectric audio source that supplies counting
 * samples. One test records until ten seconds are kept, then checks chunk size, order, the
 * ten-second limit and that returned chunks are copies. The other checks volume raising and the
 * PCM file layout as static and instance calls on small arrays. tearDown stops recording and
 * clears the source because the instance outlives each test.
 */
package com.renbenix.android.mp3recvoice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The sound a picture takes: the last seconds before the shutter, one second a chunk, handed out as
 * copies; made louder without clipping; written as 16-bit little-endian PCM and read back for the
 * picture.
 */
@RunWith(RobolectricTestRunner.class)
public class RecMicToMp3Test {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        RecMicToMp3.getInstance().stopRecording();
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void keepsTheLastSecondsAsOneSecondCopies() throws Exception {
        // Held in an array so the anonymous source can change it; each sample is one more than the
        // last, which makes gaps or reordering show up.
        final short[] counter = new short[1];
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    buffer[offset + i] = counter[0]++;
                }
                try {
                    // A short pause per read paces the recording thread.
                    Thread.sleep(1);
                } catch (InterruptedException ignored) {
                }
                return size;
            }
        });
        RecMicToMp3 rec = RecMicToMp3.getInstance();
        // 8000 samples per second, so one one-second chunk holds 8000 samples.
        rec.initSampleRate(8000);
        rec.startRecording();
        long deadline = System.currentTimeMillis() + 10000;
        // Waits until ten seconds, 80000 samples, are kept, or gives up after 10 s of wall time.
        while (total(rec.getPcmAudioData(10)) < 10 * 8000 && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        rec.stopRecording();

        List<short[]> five = rec.getPcmAudioData(5);
        assertEquals(5, five.size());
        for (short[] chunk : five) {
            assertEquals(8000, chunk.length);
        }
        // Consecutive samples, oldest first, across chunk borders.
        assertEquals((short) (five.get(0)[7999] + 1), five.get(1)[0]);
        // More than is kept gives what is kept: ten seconds.
        assertEquals(10 * 8000, total(rec.getPcmAudioData(60)));
        // The chunks are copies: fading one leaves the kept sound alone.
        short first = five.get(4)[0];
        // A fade-in starting at second 0 scales the chunk's first sample to 0; only the returned
        // copy changes.
        rec.FadeAtSec(RecMicToMp3.FadeMode.FadeIn, 0, 1.0f, five.get(4), 8000);
        assertEquals(0, five.get(4)[0]);
        assertEquals(first, rec.getPcmAudioData(5).get(4)[0]);
    }

    @Test
    public void louderWithoutClippingAndPcmRoundTrip() throws Exception {
        List<short[]> quiet = new ArrayList<short[]>();
        quiet.add(new short[]{1000, -5000});
        // Gain 2 stays under the 20000 limit: 1000 becomes 2000 and -5000 becomes -10000.
        assertArrayEquals(new short[]{2000, -10000}, RecMicToMp3.raisePcmVolume(quiet, 2, 20000f).get(0));
        List<short[]> loud = new ArrayList<short[]>();
        loud.add(new short[]{15000, -3000});
        // 15000 doubled would pass 20000, so the gain falls to 20000 / 15000 for every sample:
        // -3000 becomes -4000.
        assertArrayEquals(new short[]{20000, -4000}, RecMicToMp3.raisePcmVolume(loud, 2, 20000f).get(0));
        // The input list keeps its values; the raised samples are new arrays.
        assertArrayEquals(new short[]{15000, -3000}, loud.get(0));

        // Directory "123" does not exist yet; the file can be read back afterwards, so the store
        // call creates it.
        File dir = new File(tmp.getRoot(), "123");
        RecMicToMp3 rec = RecMicToMp3.getInstance();
        List<short[]> pcm = new ArrayList<short[]>();
        pcm.add(new short[]{1, -2});
        pcm.add(new short[]{0x1234});
        rec.storePcmDataToFile(pcm, dir.getPath(), "sound.pcm");
        // Two bytes per sample, low byte first, with chunks written in order: 1 gives 01 00, -2
        // gives FE FF, and 0x1234 gives 34 12.
        byte[] expected = {1, 0, (byte) 0xFE, (byte) 0xFF, 0x34, 0x12};
        assertArrayEquals(expected, Files.readAllBytes(new File(dir, "sound.pcm").toPath()));
        // With these arguments the call returns the file's bytes unchanged in one chunk.
        List<byte[]> encoded = rec.encodePcmFileToMp3(new File(dir, "sound.pcm").getPath(), 8000, 16, 2);
        assertEquals(1, encoded.size());
        assertArrayEquals(expected, encoded.get(0));
        // A file that does not exist gives an empty list rather than an error.
        assertTrue(rec.encodePcmFileToMp3(new File(dir, "none.pcm").getPath(), 8000, 16, 2).isEmpty());
    }

    private static int total(List<short[]> chunks) {
        int n = 0;
        for (short[] c : chunks) {
            n += c.length;
        }
        return n;
    }
}
