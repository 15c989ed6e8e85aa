package com.renbenix.camera360.video.util;

import android.os.Environment;
import android.os.StatFs;

import com.renbenix.lib.log.GLogger;

import java.io.File;

/**
 * Free space where videos are recorded (the DCIM/Camera folder of external storage), or a status
 * when it can't be had: UNAVAILABLE (no storage mounted), PREPARING (being
 * checked), UNKNOWN_SIZE (the folder can't be made or read).
 */
public class Storage {
    private static final String TAG = "Storage";

    private static final long UNAVAILABLE = -1L;
    private static final long PREPARING = -2L;
    private static final long UNKNOWN_SIZE = -3L;

    public static long getAvailableSpace() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_CHECKING.equals(state)) {
            return PREPARING;
        }
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            return UNAVAILABLE;
        }
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        if (!dir.isDirectory() || !dir.canWrite()) {
            return UNKNOWN_SIZE;
        }
        try {
            StatFs stat = new StatFs(dir.getPath());
            return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        } catch (Exception e) {
            GLogger.i(TAG, "Fail to access external storage: " + e.getMessage());
        }
        return UNKNOWN_SIZE;
    }
}
