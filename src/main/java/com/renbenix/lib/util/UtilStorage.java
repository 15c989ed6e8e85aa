package com.renbenix.lib.util;

import android.os.Environment;

import java.io.File;

/**
 * The state and free space of storage.
 */
public final class UtilStorage {

    private static final UtilStorage INSTANCE = new UtilStorage();

    private UtilStorage() {
    }

    public static UtilStorage getInstance() {
        return INSTANCE;
    }

    public boolean isSDCardExist() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Bytes free for the app in the folder, which is created when missing.
     *
     * @return 0 if the folder can't be had
     */
    public long getAvailableStorage(String path) {
        if (path == null || !FileUtils.checkFolder(path)) {
            return 0;
        }
        return new File(path).getUsableSpace();
    }
}
