package stubs.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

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
    }
}
