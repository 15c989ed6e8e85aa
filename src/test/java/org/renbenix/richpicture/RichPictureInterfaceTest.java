/*
 * Writes a minimal JPEG to a temporary file and stores a 150000-byte audio in it through
 * RichPictureInterface, then reads it back. It then stores a one-byte audio over the first and
 * checks that a file that is not a JPEG is refused.
 */
package org.renbenix.richpicture;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * A sound photo: the audio put into a JPEG file is read back whole (also when it needs several
 * segments), the picture's own segments stay in front and its image data unchanged, and a second
 * primary audio replaces the first.
 */
@RunWith(RobolectricTestRunner.class)
public class RichPictureInterfaceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void audioGoesIntoTheJpegAndComesBack() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // SOI, then a 10-byte APP1 Exif segment whose length field of 8 covers itself and the six
        // id bytes.
        jpeg.write(new byte[]{(byte) 0xFF, (byte) 0xD8});
        jpeg.write(new byte[]{(byte) 0xFF, (byte) 0xE1, 0, 8, 'E', 'x', 'i', 'f', 0, 0});
        // The rest of the picture up to EOI must end the written file unchanged, so the audio has
        // to sit between the EXIF segment and this part.
        byte[] image = {(byte) 0xFF, (byte) 0xDB, 0, 4, 7, 7, (byte) 0xFF, (byte) 0xDA, 0, 2, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        jpeg.write(image);
        File file = tmp.newFile("photo.jpg");
        Files.write(file.toPath(), jpeg.toByteArray());

        RichPictureInterface rich = new RichPictureInterface();
        // A JPEG with no audio gives an empty list, not null.
        assertTrue(rich.getAudioInfosFromFile(file.getPath()).isEmpty());

        // 150000 bytes exceed the 65533 payload bytes that one JPEG segment can carry, since its
        // 16-bit length counts itself, so the audio must span several segments.
        byte[] sound = new byte[150000];
        for (int i = 0; i < sound.length; i++) {
            sound[i] = (byte) i;
        }
        assertTrue(rich.setAudioInfoToFile(file.getPath(), audio(sound)));

        byte[] written = Files.readAllBytes(file.toPath());
        // The first 12 bytes, SOI plus the 10-byte EXIF segment, must stay in front.
        assertArrayEquals(Arrays.copyOf(jpeg.toByteArray(), 12), Arrays.copyOf(written, 12));
        assertArrayEquals(image, Arrays.copyOfRange(written, written.length - image.length, written.length));
        List<AudioInfo> audios = rich.getAudioInfosFromFile(file.getPath());
        assertEquals(1, audios.size());
        assertArrayEquals(sound, audios.get(0).getData());
        // The sample rate and channel come back as audio() set them.
        assertEquals(22050, audios.get(0).getSampleRate());
        assertEquals(RichPictureInterface.CHANNEL_IN_MONO, audios.get(0).getChannelConfig());

        // A second primary audio replaces the first, leaving one entry that holds only the new
        // byte.
        assertTrue(rich.setAudioInfoToFile(file.getPath(), audio(new byte[]{9})));
        audios = rich.getAudioInfosFromFile(file.getPath());
        assertEquals(1, audios.size());
        assertArrayEquals(new byte[]{9}, audios.get(0).getData());

        File notJpeg = tmp.newFile("sound.pcm");
        Files.write(notJpeg.toPath(), new byte[]{1, 2, 3, 4});
        // Four bytes with no JPEG start are refused with false.
        assertFalse(rich.setAudioInfoToFile(notJpeg.getPath(), audio(sound)));
    }

    /**
     * Each AudioInfo the test writes is primary, 22050 Hz mono 16-bit PCM with a new UUID; only
     * its data differs.
     */
    private static AudioInfo audio(byte[] data) {
        AudioInfo info = new AudioInfo();
        info.setData(data);
        info.setUuid(UUIDGenerator.getUUIDArray());
        info.setType(RichPictureInterface.PGSOUND_AUDIO_TYPE_PRIMARY);
        info.setFormatType(RichPictureInterface.PGSOUND_AUDIO_TYPE_MP3);
        info.setSampleRate(22050);
        info.setChannelConfig(RichPictureInterface.CHANNEL_IN_MONO);
        info.setAudioFormat(RichPictureInterface.ENCODING_PCM_16BIT);
        return info;
    }
}
