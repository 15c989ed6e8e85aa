package stubs.shadows;

import android.media.MediaMetadataRetriever;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.File;

import us.renbenix.pgplayercore.Pgplayercore;

/**
 * Stand-in for the native player session of {@link Pgplayercore} (libffmpeg + libpgplayercore
 * can't be had), as a Robolectric shadow. It draws nothing and plays no sound: nativeInit reads the
 * clip's size and duration (a file written by {@link ShadowVideorecorder}, else what
 * MediaMetadataRetriever tells), reports them and "prepared" through CallBack_Receive_Value, then
 * keeps a play position that runs with SystemClock at the session's speed (percent) while playing,
 * and reports "complete" when it reaches the end. The commands start, pause, speed-up and stop drive
 * it; nativeInit returns once stop is sent.
 */
@Implements(Pgplayercore.class)
public class ShadowPgplayercore {

    private static final int MEDIA_EVENT_ERROR = 0x8065;
    private static final int MEDIA_EVENT_PREPARED = 0x8067;
    private static final int MEDIA_EVENT_COMPLETE = 0x8068;
    private static final int INTERNAL_INFO_CODEC_WIDTH = 0x8097;
    private static final int INTERNAL_INFO_CODEC_HEIGHT = 0x8098;
    private static final int INTERNAL_INFO_MEDIA_DURATION = 0x8099;

    private static final int FF_COMMAND_PAUSE = 0x80cf;
    private static final int FF_COMMAND_STOP = 0x80d0;
    private static final int FF_COMMAND_START = 0x80d1;
    private static final int FF_COMMAND_SPEEDUP = 0x80d2;

    private static final Object LOCK = new Object();
    private static boolean sQuit;
    private static boolean sPlaying;
    private static int sSpeed = 100;
    private static long sDuration;
    private static long sPosition;

    @Implementation
    protected static int nativeInit(String videoPath, int pPlaySpeed) {
        synchronized (LOCK) {
            // a stop sent before the session began ends it at once
            if (sQuit) {
                sQuit = false;
                return 0;
            }
        }
        int[] info = videoPath == null ? null : readInfo(videoPath);
        if (info == null) {
            Pgplayercore.CallBack_Receive_Value(MEDIA_EVENT_ERROR, -1);
            return -1;
        }
        synchronized (LOCK) {
            sSpeed = pPlaySpeed;
            sDuration = info[2];
            sPosition = 0;
            sPlaying = false;
        }
        Pgplayercore.CallBack_Receive_Value(INTERNAL_INFO_CODEC_WIDTH, info[0]);
        Pgplayercore.CallBack_Receive_Value(INTERNAL_INFO_CODEC_HEIGHT, info[1]);
        Pgplayercore.CallBack_Receive_Value(INTERNAL_INFO_MEDIA_DURATION, info[2]);
        Pgplayercore.CallBack_Receive_Value(MEDIA_EVENT_PREPARED, 0);

        long last = SystemClock.uptimeMillis();
        while (true) {
            boolean completed = false;
            synchronized (LOCK) {
                if (sQuit) {
                    sQuit = false;
                    sPlaying = false;
                    return 0;
                }
                long now = SystemClock.uptimeMillis();
                if (sPlaying) {
                    sPosition += (now - last) * sSpeed / 100;
                    if (sPosition >= sDuration) {
                        sPosition = sDuration;
                        sPlaying = false;
                        completed = true;
                    }
                }
                last = now;
                if (!completed) {
                    try {
                        LOCK.wait(10);
                    } catch (InterruptedException e) {
                        sQuit = true;
                    }
                }
            }
            if (completed) {
                Pgplayercore.CallBack_Receive_Value(MEDIA_EVENT_COMPLETE, 0);
            }
        }
    }

    @Implementation
    protected static void onNativeCommand(int cmd, int curProg) {
        synchronized (LOCK) {
            switch (cmd) {
                case FF_COMMAND_START:
                    // start after the end plays the clip again from the beginning
                    if (sPosition >= sDuration) {
                        sPosition = 0;
                    }
                    sPlaying = true;
                    break;
                case FF_COMMAND_PAUSE:
                    sPlaying = false;
                    break;
                case FF_COMMAND_STOP:
                    sQuit = true;
                    break;
                case FF_COMMAND_SPEEDUP:
                    sSpeed = curProg;
                    break;
            }
            LOCK.notifyAll();
        }
    }

    /** {width, height, duration in ms}, or null when there is no such file. */
    private static int[] readInfo(String path) {
        int[] info = ShadowVideorecorder.readInfo(path);
        if (info != null || !new File(path).isFile()) {
            return info;
        }
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(path);
            return new int[]{
                    parse(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)),
                    parse(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)),
                    parse(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))};
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                mmr.release();
            } catch (Exception e) {
                // nothing to free
            }
        }
    }

    private static int parse(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Resetter
    public static void reset() {
        synchronized (LOCK) {
            sQuit = false;
            sPlaying = false;
            sSpeed = 100;
            sDuration = 0;
            sPosition = 0;
        }
    }
}
