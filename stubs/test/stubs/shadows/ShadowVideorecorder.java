package stubs.shadows;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

import us.renbenix.pgplayercore.Videorecorder;

/**
 * Stand-in for the native muxer of {@link Videorecorder} (libffmpeg + libpgplayercore can't be
 * had), as a Robolectric shadow. It does not encode: it writes what it is given, as it is, into the
 * output file, in a plain chunked layout of its own:
 * header "PGAV" + the eight configAVOutput numbers; per video frame 'V' + pts (ms, long) + length +
 * the raw preview bytes; per audio buffer 'A' + length + the PCM bytes; trailer 'E' + frame count +
 * last pts (ms). Video frames and PCM come from two threads, so every call is synchronized.
 * {@link #readInfo(String)} gives the player stand-in the size and duration of such a file.
 * Since no retriever can read this layout, the trailer also registers the clip with Robolectric's
 * MediaMetadataRetriever (by its path), as a device's retriever would read it: duration (the last
 * pts), width and height (configAVOutput's) and a frame, the first video frame given. The recorder
 * passes that frame as an NV21 preview frame, with the preview's width, height and rotation in
 * the last three numbers; the frame is its Y plane in grey, turned and cut to the clip's size.
 */
@Implements(Videorecorder.class)
public class ShadowVideorecorder {

    private static final int MAGIC = 0x50474156; // "PGAV"
    private static final int TRAILER_SIZE = 1 + 4 + 8;

    private static String sPath;
    private static int[] sConfig;
    private static DataOutputStream sOut;
    private static int sFrames;
    private static long sLastPts;
    private static Bitmap sFirstFrame;

    @Implementation
    protected static synchronized void configAVOutput(String strPath, int nVideoWidth, int nVideoHeight,
            int nVideoBitrate, int nFrameRate, int nAudioChannels, int nAudioSampleRate, int nAudioBitrate) {
        sPath = strPath;
        sConfig = new int[]{nVideoWidth, nVideoHeight, nVideoBitrate, nFrameRate, nAudioChannels,
                nAudioSampleRate, nAudioBitrate};
    }

    @Implementation
    protected static synchronized void writeAVheader() {
        close();
        if (sPath == null) {
            return;
        }
        try {
            sOut = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(sPath)));
            sOut.writeInt(MAGIC);
            for (int v : sConfig) {
                sOut.writeInt(v);
            }
            sFrames = 0;
            sLastPts = 0;
            sFirstFrame = null;
        } catch (IOException e) {
            sOut = null;
        }
    }

    @Implementation
    protected static synchronized void writeAVFrame(byte[] bytesOrigin, long timeStamp, int nFrameType,
            int nFrameWidth, int nFrameHeight) {
        if (sOut == null || bytesOrigin == null) {
            return;
        }
        if (sFrames == 0) {
            sFirstFrame = frame(bytesOrigin, nFrameType, nFrameWidth, nFrameHeight);
        }
        try {
            sOut.writeByte('V');
            sOut.writeLong(timeStamp);
            sOut.writeInt(bytesOrigin.length);
            sOut.write(bytesOrigin);
            sFrames++;
            sLastPts = Math.max(sLastPts, timeStamp);
        } catch (IOException e) {
            close();
        }
    }

    /** nNumSamples is the count of valid bytes at the start of the buffer (AudioRecord.read's result). */
    @Implementation
    protected static synchronized void writePCMFrame(byte[] bytesOrigin, int nNumSamples) {
        if (sOut == null || bytesOrigin == null) {
            return;
        }
        int n = Math.max(0, Math.min(nNumSamples, bytesOrigin.length));
        try {
            sOut.writeByte('A');
            sOut.writeInt(n);
            sOut.write(bytesOrigin, 0, n);
        } catch (IOException e) {
            close();
        }
    }

    @Implementation
    protected static synchronized void writeAVtrailer() {
        if (sOut == null) {
            return;
        }
        try {
            sOut.writeByte('E');
            sOut.writeInt(sFrames);
            sOut.writeLong(sLastPts);
        } catch (IOException e) {
            // the file stays as far as it got
        }
        close();
        ShadowMediaMetadataRetriever.addMetadata(sPath, MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(sLastPts));
        ShadowMediaMetadataRetriever.addMetadata(sPath, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH,
                String.valueOf(sConfig[0]));
        ShadowMediaMetadataRetriever.addMetadata(sPath, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT,
                String.valueOf(sConfig[1]));
        if (sFirstFrame != null) {
            addFrame(sPath, sFirstFrame);
        }
    }

    /**
     * Registers the clip's picture at the times asked for "a frame": -1 (the platform's
     * getFrameAtTime() and Thumbnail's) and 1 (what Robolectric's getFrameAtTime() asks for).
     */
    static void addFrame(String path, Bitmap frame) {
        ShadowMediaMetadataRetriever.addFrame(path, -1, frame);
        ShadowMediaMetadataRetriever.addFrame(path, 1, frame);
    }

    /** The Y plane of an NV21 frame in grey, turned by degrees and cut around its centre. */
    private static Bitmap frame(byte[] nv21, int width, int height, int degrees) {
        if (width <= 0 || height <= 0 || nv21.length < width * height) {
            return null;
        }
        int[] grey = new int[width * height];
        for (int i = 0; i < grey.length; i++) {
            int y = nv21[i] & 0xff;
            grey[i] = Color.rgb(y, y, y);
        }
        Bitmap preview = Bitmap.createBitmap(grey, width, height, Bitmap.Config.ARGB_8888);
        boolean turned = degrees % 180 != 0;
        int w = Math.min(turned ? sConfig[1] : sConfig[0], width);
        int h = Math.min(turned ? sConfig[0] : sConfig[1], height);
        Matrix turn = new Matrix();
        turn.setRotate(degrees);
        return Bitmap.createBitmap(preview, (width - w) / 2, (height - h) / 2, w, h, turn, false);
    }

    private static void close() {
        if (sOut != null) {
            try {
                sOut.close();
            } catch (IOException e) {
                // nothing more to write
            }
            sOut = null;
        }
    }

    /**
     * {width, height, duration in ms} of a file this stand-in wrote and closed, or null for any other
     * file.
     */
    static int[] readInfo(String path) {
        try (RandomAccessFile f = new RandomAccessFile(path, "r")) {
            if (f.length() < 4 + 7 * 4 + TRAILER_SIZE || f.readInt() != MAGIC) {
                return null;
            }
            int width = f.readInt();
            int height = f.readInt();
            f.seek(f.length() - TRAILER_SIZE);
            if (f.readByte() != 'E') {
                return null;
            }
            f.readInt();
            return new int[]{width, height, (int) f.readLong()};
        } catch (IOException e) {
            return null;
        }
    }

    @Resetter
    public static synchronized void reset() {
        close();
        sPath = null;
        sConfig = null;
        sFrames = 0;
        sLastPts = 0;
        sFirstFrame = null;
    }
}
