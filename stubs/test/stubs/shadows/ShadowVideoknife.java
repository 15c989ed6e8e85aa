package stubs.shadows;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import us.renbenix.pgplayercore.Videoknife;

/**
 * Stand-in for the native ffmpeg jobs of {@link Videoknife} (the .so files can't be had), as a
 * Robolectric shadow. A job's output file is its input copied as it is: no re-encoding, scaling,
 * cutting or speed change. Jobs that write numbered images (thumbnails) do nothing. What Robolectric's
 * MediaMetadataRetriever knows of the input (a clip of {@link ShadowVideorecorder}) is registered for
 * the output as the job makes it: a cut ("-ss", "-t") shortens the duration, a scale ("-vf
 * scale=W:H", -1 keeping the aspect) sets the size and scales the frame, and a speed job's duration
 * is multiplied by its speed argument.
 */
@Implements(Videoknife.class)
public class ShadowVideoknife {

    @Implementation
    protected int videotransform(String strArg) {
        return run(strArg, 1f);
    }

    @Implementation
    protected int videotransformWithProcess(String strArg, float speed) {
        return run(strArg, speed);
    }

    @Implementation
    protected void Cancel() {
    }

    @Implementation
    protected void SetPercentInfo(int nMillsStart, int nDuration) {
    }

    /** The arguments read "... -i SRC ... -f mp4 ... DES": the source follows -i, the output comes last. */
    private static int run(String strArg, float speed) {
        String[] args = strArg.trim().split("\\s+");
        String src = null;
        String start = null;
        String length = null;
        String scale = null;
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("-i")) {
                src = args[i + 1];
            } else if (args[i].equals("-ss")) {
                start = args[i + 1];
            } else if (args[i].equals("-t")) {
                length = args[i + 1];
            } else if (args[i].equals("-vf") && args[i + 1].startsWith("scale=")) {
                scale = args[i + 1].substring("scale=".length());
            }
        }
        String des = args[args.length - 1];
        if (src == null || des.contains("%d")) {
            return 0;
        }
        try {
            Files.copy(new File(src).toPath(), new File(des).toPath(), StandardCopyOption.REPLACE_EXISTING);
            carry(src, des, start, length, scale, speed);
            return 0;
        } catch (IOException e) {
            return Videoknife.ERROR_UNKNOW;
        }
    }

    /** Registers the output's duration, size and frame from the input's, changed as the job does. */
    private static void carry(String src, String des, String start, String length, String scale, float speed)
            throws IOException {
        MediaMetadataRetriever in = new MediaMetadataRetriever();
        in.setDataSource(src);
        String duration = in.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        String width = in.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        String height = in.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        Bitmap frame = in.getFrameAtTime(-1);
        in.release();
        if (duration == null || width == null || height == null) {
            return;
        }
        long ms = Long.parseLong(duration);
        if (length != null) {
            ms = Math.max(0, Math.min(millis(length), ms - millis(start)));
        }
        ms = (long) (ms * speed);
        int w = Integer.parseInt(width);
        int h = Integer.parseInt(height);
        if (scale != null) {
            String[] size = scale.split(":");
            int sw = Integer.parseInt(size[0]);
            int sh = Integer.parseInt(size[1]);
            int scaledWidth = sw < 0 ? Math.round(w * (float) sh / h) : sw;
            h = sh < 0 ? Math.round(h * (float) sw / w) : sh;
            w = scaledWidth;
            if (frame != null) {
                frame = Bitmap.createScaledBitmap(frame, w, h, true);
            }
        }
        ShadowMediaMetadataRetriever.addMetadata(des, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
        ShadowMediaMetadataRetriever.addMetadata(des, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(w));
        ShadowMediaMetadataRetriever.addMetadata(des, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(h));
        if (frame != null) {
            ShadowVideorecorder.addFrame(des, frame);
        }
    }

    /** "HH:mm:ss" (Videoknife's time format) in milliseconds. */
    private static long millis(String time) {
        String[] parts = time.split(":");
        return ((Long.parseLong(parts[0]) * 60 + Long.parseLong(parts[1])) * 60 + Long.parseLong(parts[2])) * 1000;
    }
}
