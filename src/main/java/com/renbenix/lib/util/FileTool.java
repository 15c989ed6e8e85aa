package com.renbenix.lib.util;

import android.os.Environment;

import com.renbenix.lib.log.GLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's folders on external storage, and plain read, write and delete by path.
 */
public final class FileTool {

    private static final String TAG = FileTool.class.getSimpleName();

    /**
     * Same values as SandBoxConstants.BABY360_ROOT and SAND_BOX, so both name one sandbox.
     */
    public static final String BABY360_ROOT = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/Baby360";
    public static final String TEMP_DATA = BABY360_ROOT + "/TempData";
    public static final String SAND_BOX = TEMP_DATA + "/.sandbox";

    /**
     * Front camera picture before and after mirroring.
     */
    public static final String TEMP_DATA_FRONT_PIC = TEMP_DATA + "/front_pic.jpg";
    public static final String TEMP_DATA_FRONT_PIC_MIRROR = TEMP_DATA + "/front_pic_mirror.jpg";

    /**
     * The system camera's folder, DCIM/Camera.
     */
    public static final String SYSTEM_PHOTO_PATH = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Camera";

    private FileTool() {
    }

    /**
     * Writes the bytes to the path, replacing the file; the folder is created when missing.
     *
     * @return false if writing failed
     */
    public static boolean write(byte[] data, String path) {
        FileOutputStream out = null;
        try {
            File file = new File(path);
            FileUtils.checkFolder(file.getParentFile());
            out = new FileOutputStream(file);
            out.write(data);
            return true;
        } catch (IOException e) {
            GLogger.e(TAG, e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    GLogger.e(TAG, e);
                }
            }
        }
    }

    /**
     * Reads the whole file.
     *
     * @return null if reading failed after the file was opened
     */
    public static byte[] getByteFromPath(String path) throws FileNotFoundException {
        File file = new File(path);
        if (!file.isFile()) {
            throw new FileNotFoundException(path);
        }
        try {
            return FileUtils.getFileData(file);
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            GLogger.e(TAG, e);
            return null;
        }
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void delete(String path) {
        FileUtils.deleteFile(path);
    }
}
