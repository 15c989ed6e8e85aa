package com.renbenix.lib.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Static helpers for files and folders on the local file system.
 */
public final class FileUtils {

    private static final int BUFFER_SIZE = 8 * 1024;

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Root folder on external storage shared with the Camera360 family of apps.
     */
    public static final String CAMERA360_ROOT = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/Camera360";

    private FileUtils() {
    }

    /**
     * Makes sure the folder exists, creating it and its parents when missing.
     *
     * @return true if the folder exists afterwards
     */
    public static boolean checkFolder(String folderPath) {
        if (folderPath == null) {
            return false;
        }
        return checkFolder(new File(folderPath));
    }

    public static boolean checkFolder(File folder) {
        if (folder == null) {
            return false;
        }
        return folder.isDirectory() || folder.mkdirs();
    }

    /**
     * Makes sure the folder exists and holds an empty ".nomedia" file, so the media scanner
     * skips it.
     */
    public static void checkNomediaFile(String folderPath) throws IOException {
        if (!checkFolder(folderPath)) {
            throw new IOException("Create folder(" + folderPath + ") failed!");
        }
        File nomedia = new File(folderPath, ".nomedia");
        if (!nomedia.exists() && !nomedia.createNewFile()) {
            throw new IOException("Create file(" + nomedia.getAbsolutePath() + ") failed!");
        }
    }

    /**
     * Copies in to out until the end of in, reading at most {@code size} bytes of
     * {@code buffer} at a time. Neither stream is closed.
     */
    public static void copyStream(InputStream in, OutputStream out, byte[] buffer, int size)
            throws IOException {
        int count;
        while ((count = in.read(buffer, 0, size)) != -1) {
            out.write(buffer, 0, count);
        }
    }

    /**
     * Writes everything read from in to the file, replacing it, and closes in.
     */
    public static void copyToFile(InputStream in, File dst) throws IOException {
        OutputStream out = null;
        try {
            checkFolder(dst.getParentFile());
            out = new FileOutputStream(dst);
            copyStream(in, out, new byte[BUFFER_SIZE], BUFFER_SIZE);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } finally {
                in.close();
            }
        }
    }

    /**
     * Copies one file to another, replacing the target. The target's folder is created when
     * missing.
     */
    public static void copySingleFile(File src, File dst) throws IOException {
        copyToFile(new FileInputStream(src), dst);
    }

    public static void copySingleFile(String srcPath, String dstPath) throws IOException {
        copySingleFile(new File(srcPath), new File(dstPath));
    }

    /**
     * Deletes a file, or a folder with everything in it. A missing path is ignored.
     */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        file.delete();
    }

    public static void deleteFile(String path) {
        if (path == null) {
            return;
        }
        deleteFile(new File(path));
    }

    /**
     * Reads the whole file.
     */
    public static byte[] getFileData(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
            copyStream(in, out, new byte[BUFFER_SIZE], BUFFER_SIZE);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * Reads the whole file as UTF-8 text.
     */
    public static String getFileContent(File file) throws IOException {
        return new String(getFileData(file), UTF_8);
    }

    /**
     * Writes the text as UTF-8, replacing the file. The file's folder is created when missing.
     */
    public static void writeFileContent(File file, String content) throws IOException {
        saveFile(content.getBytes(UTF_8), file.getAbsolutePath());
    }

    /**
     * Writes the bytes to the path, replacing the file. The file's folder is created when
     * missing.
     */
    public static void saveFile(byte[] data, String path) throws IOException {
        File file = new File(path);
        checkFolder(file.getParentFile());
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    /**
     * Encodes the bitmap as JPEG at the given quality into the path. The file's folder is
     * created when missing.
     *
     * @return false if the bitmap could not be encoded
     */
    public static boolean saveBitmap(String path, Bitmap bitmap, int quality) throws IOException {
        File file = new File(path);
        checkFolder(file.getParentFile());
        OutputStream out = new FileOutputStream(file);
        try {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } finally {
            out.close();
        }
    }
}
