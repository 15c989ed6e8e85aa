/*
 * Exercises FileUtils, FileTool and UnzipUtils on files under a per-test temporary folder. It
 * covers text round trips, copying, recursive deletion, byte writes and reads, and extracting a
 * zip with a folder entry and a multi-block file.
 */
package com.renbenix.lib.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The file helpers that the caches, the sandbox and the effect installer rest on, on real files.
 */
@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void textIsWrittenAndReadBackAsUtf8IntoNewFolders() throws IOException {
        // Neither cache nor baby exists yet, so writing must create the parent folders.
        File file = new File(tmp.getRoot(), "cache/baby/info.json");
        // The Chinese name needs multi-byte UTF-8, so a read or write in another charset would not
        // give the same string back.
        FileUtils.writeFileContent(file, "{\"name\":\"宝宝\"}");
        assertEquals("{\"name\":\"宝宝\"}", FileUtils.getFileContent(file));

        FileUtils.writeFileContent(file, "[]");
        assertEquals("replaces, does not append", "[]", FileUtils.getFileContent(file));
    }

    @Test
    public void copySingleFileCopiesBytesAndMakesTheTargetFolder() throws IOException {
        // 20000 bytes hold i cast to byte, a pattern that wraps from 127 to -128 and repeats, so a
        // dropped or misplaced byte breaks the comparison.
        byte[] data = new byte[20000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        File src = new File(tmp.getRoot(), "src.mp4");
        FileUtils.saveFile(data, src.getPath());
        File dst = new File(tmp.getRoot(), "DCIM/BabyPics/dst.mp4");

        FileUtils.copySingleFile(src.getPath(), dst.getPath());

        assertArrayEquals(data, FileUtils.getFileData(dst));
        // The source remains, so this is a copy and not a move.
        assertTrue(src.exists());
    }

    @Test
    public void copySingleFileOfAMissingSourceThrows() {
        try {
            // This is the File overload, unlike the String one above; a missing source must throw
            // IOException.
            FileUtils.copySingleFile(new File(tmp.getRoot(), "none.jpg"), new File(tmp.getRoot(), "out.jpg"));
            fail();
        } catch (IOException expected) {
            // On failure no empty or partial target may be left behind.
            assertFalse(new File(tmp.getRoot(), "out.jpg").exists());
        }
    }

    @Test
    public void deleteFileRemovesAFolderWithEverythingInIt() throws IOException {
        File root = new File(tmp.getRoot(), "Baby360_Share");
        FileUtils.saveFile(new byte[]{1}, new File(root, "a.jpg").getPath());
        FileUtils.saveFile(new byte[]{2}, new File(root, "sub/deeper/b.jpg").getPath());

        FileUtils.deleteFile(root);
        assertFalse(root.exists());

        // Deleting an already removed folder, or a path that never existed, must not throw; the
        // test passes if nothing is thrown.
        FileUtils.deleteFile(root);
        FileTool.delete(new File(tmp.getRoot(), "missing").getPath());
    }

    @Test
    public void fileToolWritesAndReadsBackAndReportsAMissingFile() throws IOException {
        String path = new File(tmp.getRoot(), "TempData/front_pic.jpg").getPath();
        // write reports success with true and creates the missing TempData folder.
        assertTrue(FileTool.write(new byte[]{9, 8, 7}, path));
        assertArrayEquals(new byte[]{9, 8, 7}, FileTool.getByteFromPath(path));
        try {
            FileTool.getByteFromPath(new File(tmp.getRoot(), "TempData/none.jpg").getPath());
            fail();
        } catch (FileNotFoundException expected) {
            // the mirror step falls back to the original bytes on this
        }
    }

    @Test
    public void unzipExtractsEntriesThroughCopyStream() throws IOException {
        File zip = new File(tmp.getRoot(), "texture.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        // A folder entry comes first, and extracting it must leave icon as a folder so that
        // icon/a.png can be written beneath it.
        out.putNextEntry(new ZipEntry("icon/"));
        out.closeEntry();
        out.putNextEntry(new ZipEntry("icon/a.png"));
        // 24581 bytes, three 8192-byte blocks plus 5, with the last byte set to 42, so losing the
        // short final block or its end fails the comparison.
        byte[] big = new byte[3 * 8192 + 5];
        big[big.length - 1] = 42;
        out.write(big);
        out.closeEntry();
        out.close();
        File target = tmp.newFolder("texture");

        // The target folder is given with a trailing separator, and entry paths land beneath it.
        UnzipUtils.unzip(zip.getPath(), target.getPath() + File.separator);

        assertArrayEquals(big, FileUtils.getFileData(new File(target, "icon/a.png")));
    }
}
