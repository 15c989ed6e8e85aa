package stubs.shadows;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Map;

import us.renbenix.pgplayercore.Videorecorder;

/**
 * Stand-in for the native muxer of {@link Videorecorder} (libffmpeg + libpgplayercore can't be
 * had), as a Robolectric shadow. It does not encode: it writes what it is given, as it is, into the
 * output file, in a plain chunked layout of its own:
 * header "PGAV" + the seven configAVOutput numbers; per video frame 'V' + pts (ms, long) + length +
 * the raw preview bytes; per audio buffer 'A' + length + the PCM bytes; trailer 'E' + frame count +
 * last pts (ms) + the first video frame's three shape numbers. Video frames and PCM come from two
 * threads, so every call is synchronized.
 * {@link #readInfo(String)} gives the player stand-in the size and duration of such a file.
 * Since no platform retriever can read this layout, {@link #describe(String)} registers a file of it
 * with Robolectric's MediaMetadataRetriever (by its path), as a device's retriever reads a clip,
 * whatever its name (a copy downloaded again reads as its original): duration (the last pts), width
 * and height (configAVOutput's) and a frame, the first video frame. The recorder passes that frame
 * as an NV21 preview frame, with the preview's width, height and rotation in the last three numbers;
 * the frame is its Y plane in grey, turned and cut to the clip's size. {@link ShadowClipRetriever}
 * calls it whenever the retriever is given a path.
 */
@Implements(Videorecorder.class)
public class ShadowVideorecorder {

    private static final int MAGIC = 0x50474156; // "PGAV"
    private static final int HEADER_SIZE = 4 + 7 * 4;
    private static final int TRAILER_SIZE = 1 + 4 + 8 + 3 * 4;

    private static String sPath;
    private static int[] sConfig;
    private static DataOutputStream sOut;
    private static int sFrames;
    private static long sLastPts;
    private static int[] sFirstShape;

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
            sFirstShape = null;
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
            sFirstShape = new int[]{nFrameType, nFrameWidth, nFrameHeight};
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
            int[] shape = sFirstShape == null ? new int[3] : sFirstShape;
            for (int v : shape) {
                sOut.writeInt(v);
            }
        } catch (IOException e) {
            // the file stays as far as it got
        }
        close();
        describe(sPath);
    }

    /**
     * Registers a finished clip of this stand-in with Robolectric's retriever, read from the file,
     * unless the retriever knows the path already (a Videoknife job registers what it made).
     */
    static synchronized void describe(String path) {
        Map<DataSource, ?> known = ReflectionHelpers.getStaticField(ShadowMediaMetadataRetriever.class, "metadata");
        if (path == null || known.containsKey(DataSource.toDataSource(path))) {
            return;
        }
        try (RandomAccessFile f = new RandomAccessFile(path, "r")) {
            if (f.length() < HEADER_SIZE + TRAILER_SIZE || f.readInt() != MAGIC) {
                return;
            }
            int width = f.readInt();
            int height = f.readInt();
            f.seek(f.length() - TRAILER_SIZE);
            if (f.readByte() != 'E') {
                return;
            }
            f.readInt();
            long duration = f.readLong();
            int[] shape = {f.readInt(), f.readInt(), f.readInt()};
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION,
                    String.valueOf(duration));
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH,
                    String.valueOf(width));
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT,
                    String.valueOf(height));
            f.seek(HEADER_SIZE);
            while (f.getFilePointer() < f.length() - TRAILER_SIZE) {
                byte kind = f.readByte();
                if (kind == 'V') {
                    f.readLong();
                    byte[] nv21 = new byte[f.readInt()];
                    f.readFully(nv21);
                    Bitmap frame = frame(nv21, shape[0], shape[1], shape[2], width, height);
                    if (frame != null) {
                        addFrame(path, frame);
                    }
                    return;
                }
                f.skipBytes(f.readInt());
            }
        } catch (IOException e) {
            // not a clip of this stand-in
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
    private static Bitmap frame(byte[] nv21, int width, int height, int degrees, int clipWidth, int clipHeight) {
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
        int w = Math.min(turned ? clipHeight : clipWidth, width);
        int h = Math.min(turned ? clipWidth : clipHeight, height);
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
        sFirstShape = null;
    }
}
