/*
 * Builds JPEG bytes by hand and runs them through Exif's helpers. It reads orientation with no
 * EXIF, with a generated default block and with a camera's block, replaces a block in place, and
 * does the same on disk in a temporary folder.
 */
package com.renbenix.lib.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renbenix.camera360.photoedit.PictureInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;

/**
 * EXIF orientation rules the capture and save paths rest on: degrees from and to the Orientation
 * tag, the picture's own EXIF kept with only its Orientation set, one EXIF block per JPEG.
 */
@RunWith(RobolectricTestRunner.class)
public class ExifTest {

    /** SOI, a JFIF APP0 of 2 payload bytes, then EOI. */
    private static final byte[] PLAIN_JPEG = {
            (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 0, 4, 'J', 'F', (byte) 0xFF, (byte) 0xD9};

    /**
     * JUnit makes a new temporary folder before each test and deletes it after, so the file test
     * starts with no out folder and no none.jpg.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A little-endian EXIF segment with Make "Ab" and Orientation 6 (90 degrees). */
    private static byte[] cameraExif() {
        // Eight TIFF header bytes, a two-byte entry count, two 12-byte entries and a four-byte
        // zero next-IFD offset make 38 bytes, so the segment is 48.
        byte[] tiff = {
                'I', 'I', 42, 0, 8, 0, 0, 0,
                2, 0,
                0x0F, 0x01, 2, 0, 3, 0, 0, 0, 'A', 'b', 0, 0,
                0x12, 0x01, 3, 0, 1, 0, 0, 0, 6, 0, 0, 0,
                0, 0, 0, 0};
        byte[] seg = new byte[10 + tiff.length];
        seg[0] = (byte) 0xFF;
        seg[1] = (byte) 0xE1;
        seg[2] = 0;
        // The length counts itself and the payload but not the marker: 48 - 2 = 46. That fits in
        // the low byte, so the high byte stays 0.
        seg[3] = (byte) (seg.length - 2);
        System.arraycopy(new byte[]{'E', 'x', 'i', 'f', 0, 0}, 0, seg, 4, 6);
        System.arraycopy(tiff, 0, seg, 10, tiff.length);
        return seg;
    }

    @Test
    public void orientationIsZeroWithoutExifAndRoundTripsThroughTheDefaultExif() {
        // A null array and a JPEG without an APP1 block both read as orientation 0 rather than
        // failing, and an absent block reads back as an empty array.
        assertEquals(0, Exif.getOrientation(null));
        assertEquals(0, Exif.getOrientation(PLAIN_JPEG));
        assertEquals(0, Exif.getExifData(PLAIN_JPEG).length);
        assertTrue(Exif.isJpeg(PLAIN_JPEG));
        assertFalse(Exif.isJpeg(new byte[]{'P', 'N'}));

        PictureInfo info = new PictureInfo();
        // Rotations are taken modulo 360, so -90 must come back as 270 and 450 as 90.
        int[] degrees = {0, 90, 180, 270, -90, 450};
        int[] expected = {0, 90, 180, 270, 270, 90};
        for (int i = 0; i < degrees.length; i++) {
            // Each default block, made from an empty PictureInfo, is written into the plain JPEG,
            // and the result must still be a JPEG.
            byte[] jpeg = Exif.exifToJpegData(PLAIN_JPEG, Exif.getDefaultPGExifData(info, degrees[i]));
            assertEquals("rotation " + degrees[i], expected[i], Exif.getOrientation(jpeg));
            assertTrue(Exif.isJpeg(jpeg));
        }
    }

    @Test
    public void thePicturesOwnExifIsKeptWithOnlyItsOrientationSet() {
        byte[] jpeg = Exif.exifToJpegData(PLAIN_JPEG, cameraExif());
        assertEquals(90, Exif.getOrientation(jpeg));
        // The block read back is byte for byte the one written, marker and length included.
        assertArrayEquals(cameraExif(), Exif.getExifData(jpeg));

        PictureInfo info = new PictureInfo();
        info.setExifData(Exif.getExifData(jpeg));
        // With the picture's own EXIF in the info, the default block is that EXIF with Orientation
        // rewritten, hence the same length.
        byte[] upright = Exif.getDefaultPGExifData(info, 0);
        assertEquals(cameraExif().length, upright.length);

        byte[] saved = Exif.exifToJpegData(jpeg, upright);
        assertEquals("the old block is replaced, not added to", jpeg.length, saved.length);
        assertEquals(0, Exif.getOrientation(saved));
        byte[] expected = cameraExif();
        // Index 40 is the 10-byte head, plus 8 TIFF header bytes, the 2-byte count, the whole
        // 12-byte Make entry and the Orientation entry's 8 tag, type and count bytes; its low
        // value byte goes from 6 to 1.
        expected[10 + 8 + 2 + 12 + 8] = 1;
        assertArrayEquals("only the Orientation value changes", expected, Exif.getExifData(saved));
        // Building the upright block must leave the info's own EXIF bytes as they were.
        assertArrayEquals(cameraExif(), info.getExifData());
    }

    @Test
    public void exifIsWrittenToAndReadFromFiles() throws IOException {
        File src = new File(tmp.getRoot(), "effect.jpg.tmp");
        File dst = new File(tmp.getRoot(), "out/effect.jpg");
        com.renbenix.lib.util.FileUtils.saveFile(PLAIN_JPEG, src.getPath());

        // The output goes into an out folder that does not exist yet, so the reads below pass only
        // if this call creates it.
        Exif.exifToJpegFile(src.getPath(), dst.getPath(), cameraExif());

        assertEquals(90, Exif.getPhotoOrientation(dst.getPath()));
        assertArrayEquals(cameraExif(), Exif.getExifData(dst.getPath()));
        // A path with no file gives orientation 0 and an empty EXIF array rather than an
        // exception.
        assertEquals(0, Exif.getPhotoOrientation(new File(tmp.getRoot(), "none.jpg").getPath()));
        assertEquals(0, Exif.getExifData(new File(tmp.getRoot(), "none.jpg").getPath()).length);
    }
}
