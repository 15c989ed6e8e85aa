/*
 * Extracts every entry of a zip file into a target directory. Each entry name is resolved by
 * entryFile, which rejects names whose canonical path leaves that directory. Directories are
 * created by dirChecker, while files are streamed into a temp file in the target directory and
 * then renamed to the entry's path. Any IOException is logged and rethrown as a RuntimeException,
 * and the finally block deletes a leftover temp file and closes whatever streams are still open.
 */
package com.renbenix.lib.util;

import com.renbenix.lib.log.GLogger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 *解压工具辅助类
 */
public class UnzipUtils {
    private static final int BUFFER_SIZE = 8192;

    private static final String TAG = UnzipUtils.class.getSimpleName();

    /**
     * location is joined to entry names by plain string concatenation, so it needs a trailing
     * separator, e.g. "/data/out/" with "a/b.txt" gives "/data/out/a/b.txt".
     */
    public static void unzip(String zipname, String location) {
        FileInputStream is = null;
        ZipInputStream zis = null;
        File location_file = new File(location);
        File tmp_file = null;
        OutputStream os = null;

        try {
            is = new FileInputStream(zipname);
            zis = new ZipInputStream(is);

            ZipEntry ze;
            byte[] buffer = new byte[BUFFER_SIZE];
            while ((ze = zis.getNextEntry()) != null) {
                GLogger.d(TAG, "Unzipping " + ze.getName());
                File target = entryFile(location, ze.getName());

                if (ze.isDirectory()) {
                    dirChecker(location, ze.getName());
                } else {
                    // Write to a temp file first, then rename it to the target name
                    File parent = target.getParentFile();
                    if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                        GLogger.e(TAG, "Create dir failed!");
                    }
                    // Writing into a temp file means an extraction that fails midway leaves only
                    // the temp file, which finally deletes, rather than a partly written target.
                    tmp_file = File.createTempFile("decomp", ".tmp", location_file);
                    os = new BufferedOutputStream(new FileOutputStream(tmp_file));
                    FileUtils.copyStream(zis, os, buffer, BUFFER_SIZE);
                    zis.closeEntry();
                    os.close();
                    // Cleared after closing so that finally does not close the stream a second
                    // time.
                    os = null;

                    if (!tmp_file.renameTo(target)) {
                        GLogger.e(TAG, "Rename file failed!");
                    }

                    // Cleared after the rename so that finally does not delete a file that now
                    // serves as the extracted target.
                    tmp_file = null;
                }

            }

            zis.close();
            zis = null;

            is.close();
            is = null;

        } catch (IOException ioe) {
            GLogger.e(TAG, ioe);
            throw new RuntimeException(ioe);
        } finally {
            if (tmp_file != null) {
                try {
                    tmp_file.delete();
                } catch (Exception e) {
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (Exception e) {
                }
            }
            if (zis != null) {
                try {
                    zis.closeEntry();
                } catch (Exception e) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
        }
    }

    private static File entryFile(String location, String name) throws IOException {
        // Appending "x" and taking the parent yields the directory that entry paths start in:
        // "/data/out/" gives /data/out, while "/data/out" gives /data. Canonicalizing resolves
        // ".." and symbolic links.
        File base = new File(location + "x").getAbsoluteFile().getParentFile().getCanonicalFile();
        File target = new File(location + name);
        String basePath = base.getPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        String targetPath = target.getCanonicalPath();
        // The separator in prefix keeps a sibling such as /data/outside from passing as inside
        // /data/out; a name like "../evil" fails both checks and aborts the whole extraction.
        if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
            throw new IOException("Zip entry is outside of the target dir: " + name);
        }
        return target;
    }

    private static void dirChecker(String loacation, String dir) {
        // Joined without a separator like entry files; a failed mkdirs is only logged and
        // extraction continues.
        File f = new File(loacation+dir);
        if (!f.isDirectory()) {
            if(!f.mkdirs()){
                GLogger.e(TAG, "Create dir failed!");
            }
        }
    }

}
