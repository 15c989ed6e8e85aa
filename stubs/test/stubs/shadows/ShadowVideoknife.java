package stubs.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import us.renbenix.pgplayercore.Videoknife;

/**
 * Stand-in for the native ffmpeg jobs of {@link Videoknife} (the .so files can't be had), as a
 * Robolectric shadow. A job's output is its input copied as it is: no re-encoding, scaling, cutting
 * or speed change. Jobs with no output file (thumbnails) do nothing.
 */
@Implements(Videoknife.class)
public class ShadowVideoknife {

    @Implementation
    protected int videotransform(String strArg) {
        return copy(strArg);
    }

    @Implementation
    protected int videotransformWithProcess(String strArg, float speed) {
        return copy(strArg);
    }

    @Implementation
    protected void Cancel() {
    }

    @Implementation
    protected void SetPercentInfo(int nMillsStart, int nDuration) {
    }

    /** The arguments read "... -i SRC ... -f mp4 ... DES": the source follows -i, the output comes last. */
    private static int copy(String strArg) {
        String[] args = strArg.trim().split("\\s+");
        String src = null;
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("-i")) {
                src = args[i + 1];
            }
        }
        String des = args[args.length - 1];
        if (src == null || des.equals("null")) {
            return 0;
        }
        try {
            Files.copy(new File(src).toPath(), new File(des).toPath(), StandardCopyOption.REPLACE_EXISTING);
            return 0;
        } catch (IOException e) {
            return Videoknife.ERROR_UNKNOW;
        }
    }
}
