package com.renbenix.lib.image;

import com.renbenix.camera360.photoedit.PictureInfo;
import com.renbenix.lib.log.GLogger;
import com.renbenix.lib.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads and writes the EXIF block of JPEG data.
 * <p>
 * EXIF data here is the whole APP1 segment as it stands in the JPEG: the marker FF E1, the
 * 2-byte length, "Exif\0\0" and the TIFF structure. Orientations are in degrees clockwise
 * (0, 90, 180, 270), mapped from and to the EXIF Orientation tag (1, 6, 3, 8).
 */
public final class Exif {

    private static final String TAG = Exif.class.getSimpleName();

    private static final int MARKER_SOI = 0xD8;
    private static final int MARKER_EOI = 0xD9;
    private static final int MARKER_SOS = 0xDA;
    private static final int MARKER_APP1 = 0xE1;

    private static final int TAG_ORIENTATION = 0x0112;
    private static final int TYPE_SHORT = 3;

    private static final byte[] EXIF_HEADER = {'E', 'x', 'i', 'f', 0, 0};

    /**
     * Start of the TIFF structure within the APP1 segment: marker, length and "Exif\0\0".
     */
    private static final int TIFF_START = 2 + 2 + EXIF_HEADER.length;

    /**
     * How much of a file is read to find its EXIF: APP0 and APP1 can each be 64 KB.
     */
    private static final int HEAD_LENGTH = 128 * 1024;

    private Exif() {
    }

    /**
     * Whether the data starts with the JPEG start-of-image marker.
     */
    public static boolean isJpeg(byte[] data) {
        return data != null && data.length >= 2
                && (data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == MARKER_SOI;
    }

    /**
     * The orientation in degrees from the JPEG's EXIF; 0 for null data, no EXIF or no
     * Orientation tag.
     */
    public static int getOrientation(byte[] jpeg) {
        if (jpeg == null) {
            return 0;
        }
        int[] segment = findExifSegment(jpeg, jpeg.length);
        if (segment == null) {
            return 0;
        }
        int offset = findOrientationValue(jpeg, segment[0], segment[1]);
        if (offset < 0) {
            return 0;
        }
        return orientationToDegrees(readShort(jpeg, offset, isLittleEndian(jpeg, segment[0])));
    }

    /**
     * The orientation in degrees from the EXIF of the JPEG file; 0 when it has none or can't be
     * read.
     */
    public static int getPhotoOrientation(String path) {
        return getOrientation(readHead(path));
    }

    /**
     * The JPEG's EXIF segment; an empty array when it has none.
     */
    public static byte[] getExifData(byte[] jpeg) {
        if (jpeg == null) {
            return new byte[0];
        }
        int[] segment = findExifSegment(jpeg, jpeg.length);
        if (segment == null) {
            return new byte[0];
        }
        byte[] exif = new byte[segment[1]];
        System.arraycopy(jpeg, segment[0], exif, 0, segment[1]);
        return exif;
    }

    /**
     * The EXIF segment of the JPEG file; an empty array when it has none or can't be read.
     */
    public static byte[] getExifData(String path) {
        return getExifData(readHead(path));
    }

    /**
     * EXIF for a picture the app writes: the picture's own EXIF with its Orientation set to
     * rotation. Without EXIF to start from, or when that EXIF has no Orientation to set, a
     * segment holding only the Orientation is made (the picture's EXIF is kept as it is when
     * rotation is 0, which is what a missing Orientation means).
     */
    public static byte[] getDefaultPGExifData(PictureInfo info, int rotation) {
        byte[] source = info.getExifData();
        if (source != null && source.length > TIFF_START) {
            int offset = findOrientationValue(source, 0, source.length);
            if (offset >= 0) {
                byte[] exif = source.clone();
                writeShort(exif, offset, degreesToOrientation(rotation), isLittleEndian(exif, 0));
                return exif;
            }
            if (normalize(rotation) == 0) {
                return source.clone();
            }
        }
        return makeOrientationSegment(degreesToOrientation(rotation));
    }

    /**
     * The JPEG with its EXIF segment replaced by the given one, placed right after the
     * start-of-image marker. Data that is no JPEG, or empty EXIF, returns the JPEG as it is.
     */
    public static byte[] exifToJpegData(byte[] jpeg, byte[] exif) {
        if (!isJpeg(jpeg) || exif == null || exif.length == 0) {
            return jpeg;
        }
        int[] old = findExifSegment(jpeg, jpeg.length);
        int oldStart = old == null ? 2 : old[0];
        int oldLength = old == null ? 0 : old[1];
        byte[] out = new byte[jpeg.length - oldLength + exif.length];
        int pos = 0;
        System.arraycopy(jpeg, 0, out, pos, 2);
        pos += 2;
        System.arraycopy(exif, 0, out, pos, exif.length);
        pos += exif.length;
        System.arraycopy(jpeg, 2, out, pos, oldStart - 2);
        pos += oldStart - 2;
        int rest = oldStart + oldLength;
        System.arraycopy(jpeg, rest, out, pos, jpeg.length - rest);
        return out;
    }

    /**
     * Writes the JPEG file src to dst with its EXIF replaced by the given one.
     */
    public static void exifToJpegFile(String src, String dst, byte[] exif) throws IOException {
        byte[] jpeg = FileUtils.getFileData(new File(src));
        FileUtils.saveFile(exifToJpegData(jpeg, exif), dst);
    }

    /**
     * Start and length of the APP1 segment that holds EXIF, looked for before the image data;
     * null when there is none.
     */
    private static int[] findExifSegment(byte[] data, int length) {
        if (length < 4 || (data[0] & 0xFF) != 0xFF || (data[1] & 0xFF) != MARKER_SOI) {
            return null;
        }
        int pos = 2;
        while (pos + 4 <= length) {
            if ((data[pos] & 0xFF) != 0xFF) {
                return null;
            }
            int marker = data[pos + 1] & 0xFF;
            if (marker == 0xFF) {
                // fill byte before a marker
                pos++;
                continue;
            }
            if (marker == MARKER_SOS || marker == MARKER_EOI) {
                return null;
            }
            int segmentLength = 2 + readShort(data, pos + 2, false);
            if (marker == MARKER_APP1 && pos + segmentLength <= length
                    && segmentLength > TIFF_START + 8 && startsWith(data, pos + 4, EXIF_HEADER)) {
                return new int[]{pos, segmentLength};
            }
            pos += segmentLength;
        }
        return null;
    }

    /**
     * Where the value of the Orientation tag of IFD0 stands in the segment at start; -1 when
     * the tag is missing or the structure is broken.
     */
    private static int findOrientationValue(byte[] data, int start, int length) {
        int tiff = start + TIFF_START;
        int end = start + length;
        if (tiff + 8 > end) {
            return -1;
        }
        boolean little = isLittleEndian(data, start);
        if (!little && !((data[tiff] & 0xFF) == 'M' && (data[tiff + 1] & 0xFF) == 'M')) {
            return -1;
        }
        long ifd = readInt(data, tiff + 4, little);
        if (ifd < 8 || tiff + ifd + 2 > end) {
            return -1;
        }
        int pos = (int) (tiff + ifd);
        int count = readShort(data, pos, little);
        pos += 2;
        for (int i = 0; i < count && pos + 12 <= end; i++, pos += 12) {
            if (readShort(data, pos, little) == TAG_ORIENTATION
                    && readShort(data, pos + 2, little) == TYPE_SHORT) {
                return pos + 8;
            }
        }
        return -1;
    }

    /**
     * An APP1 segment whose IFD0 holds only the Orientation tag.
     */
    private static byte[] makeOrientationSegment(int orientation) {
        byte[] tiff = {
                'M', 'M', 0, 42, 0, 0, 0, 8,              // header, IFD0 at 8
                0, 1,                                     // one entry
                0x01, 0x12, 0, TYPE_SHORT, 0, 0, 0, 1,    // Orientation, SHORT, 1 value
                0, (byte) orientation, 0, 0,              // the value
                0, 0, 0, 0                                // no next IFD
        };
        byte[] segment = new byte[TIFF_START + tiff.length];
        segment[0] = (byte) 0xFF;
        segment[1] = (byte) MARKER_APP1;
        writeShort(segment, 2, segment.length - 2, false);
        System.arraycopy(EXIF_HEADER, 0, segment, 4, EXIF_HEADER.length);
        System.arraycopy(tiff, 0, segment, TIFF_START, tiff.length);
        return segment;
    }

    private static int orientationToDegrees(int orientation) {
        switch (orientation) {
            case 6:
                return 90;
            case 3:
                return 180;
            case 8:
                return 270;
            default:
                return 0;
        }
    }

    private static int degreesToOrientation(int degrees) {
        switch (normalize(degrees)) {
            case 90:
                return 6;
            case 180:
                return 3;
            case 270:
                return 8;
            default:
                return 1;
        }
    }

    private static int normalize(int degrees) {
        return ((degrees % 360) + 360) % 360;
    }

    private static boolean isLittleEndian(byte[] data, int segmentStart) {
        int tiff = segmentStart + TIFF_START;
        return (data[tiff] & 0xFF) == 'I' && (data[tiff + 1] & 0xFF) == 'I';
    }

    private static boolean startsWith(byte[] data, int pos, byte[] prefix) {
        for (int i = 0; i < prefix.length; i++) {
            if (data[pos + i] != prefix[i]) {
                return false;
            }
        }
        return true;
    }

    private static int readShort(byte[] data, int pos, boolean little) {
        int a = data[pos] & 0xFF;
        int b = data[pos + 1] & 0xFF;
        return little ? (b << 8) | a : (a << 8) | b;
    }

    private static long readInt(byte[] data, int pos, boolean little) {
        long value = 0;
        for (int i = 0; i < 4; i++) {
            int b = data[pos + (little ? 3 - i : i)] & 0xFF;
            value = (value << 8) | b;
        }
        return value;
    }

    private static void writeShort(byte[] data, int pos, int value, boolean little) {
        byte hi = (byte) ((value >> 8) & 0xFF);
        byte lo = (byte) (value & 0xFF);
        data[pos] = little ? lo : hi;
        data[pos + 1] = little ? hi : lo;
    }

    /**
     * The first bytes of the file, enough to hold its EXIF; null when it can't be read.
     */
    private static byte[] readHead(String path) {
        if (path == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            byte[] buffer = new byte[HEAD_LENGTH];
            int total = 0;
            int count;
            while (total < buffer.length && (count = in.read(buffer, total, buffer.length - total)) != -1) {
                total += count;
            }
            if (total == buffer.length) {
                return buffer;
            }
            byte[] head = new byte[total];
            System.arraycopy(buffer, 0, head, 0, total);
            return head;
        } catch (IOException e) {
            GLogger.w(TAG, e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    GLogger.w(TAG, e);
                }
            }
        }
    }
}
