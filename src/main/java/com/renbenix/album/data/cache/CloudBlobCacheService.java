/*
 * Stores and reads cloud thumbnail bytes on disk under a key built from path, modified time and
 * type. putImageData writes the key and then the image bytes to a temporary file and renames it
 * into place, so a reader finds either no file or a whole one. getImageData reads the whole file,
 * checks the leading key bytes and points the caller's buffer just past them. Both sides reach the
 * file through makeKey and fileOf, so a change to the key format must hold for both.
 */
package com.renbenix.album.data.cache;

import android.content.Context;

import com.renbenix.album.common.PGLog;
import com.renbenix.album.data.MediaPath;
import com.renbenix.album.data.utils.BytesBufferPool;
import com.renbenix.album.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Disk cache of the cloud thumbnails, one file per item, modified time and type, under the app's
 * cache directory. Each file starts with its full key, so a hash collision reads as a miss.
 */
public class CloudBlobCacheService {
    private static final String TAG = "CloudBlobCacheService";

    private static final String CACHE_DIR = "cloud_thumbnails";

    private final File mDir;

    public CloudBlobCacheService(Context context) {
        mDir = new File(context.getCacheDir(), CACHE_DIR);
    }

    /**
     * Example: path "/cloud/image/item/123", timeModified "9" and type 2 give
     * "/cloud/image/item/123+9+2"; a new timeModified gives a different file, so the old entry is
     * never read again.
     */
    private static String makeKey(MediaPath path, String timeModified, int type) {
        return path + "+" + timeModified + "+" + type;
    }

    /**
     * Names the file by the 16 MD5 bytes of the key as 32 lowercase hex characters, which keeps
     * characters such as '/' in the path out of the file name.
     */
    private File fileOf(String key) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(key.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The mask turns the signed byte into 0..255, so each byte prints as exactly two
                // hex digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            return new File(mDir, sb.toString());
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * On a hit, the cached bytes are put in buffer (data from offset for length) and true is
     * returned.
     */
    public boolean getImageData(MediaPath path, String timeModified, int type,
                                BytesBufferPool.BytesBuffer buffer) {
        String key = makeKey(path, timeModified, type);
        File file = fileOf(key);
        if (!file.isFile()) return false;
        byte[] keyBytes = key.getBytes();
        FileInputStream is = null;
        try {
            int size = (int) file.length();
            // A file no longer than its key holds no image bytes, so it counts as a miss.
            if (size <= keyBytes.length) return false;
            // The pooled array is reused when it is large enough; otherwise a new array of the
            // file size is made and handed back through buffer.data.
            byte[] data = buffer.data.length >= size ? buffer.data : new byte[size];
            is = new FileInputStream(file);
            int read = 0;
            // read may return fewer bytes than asked for, so it loops until the file is in; an
            // early end of stream is a miss.
            while (read < size) {
                int n = is.read(data, read, size - read);
                if (n < 0) return false;
                read += n;
            }
            for (int i = 0; i < keyBytes.length; i++) {
                if (data[i] != keyBytes[i]) return false;
            }
            buffer.data = data;
            // Example: a 30-byte key in a 5030-byte file gives offset 30 and length 5000, the
            // image bytes only.
            buffer.offset = keyBytes.length;
            buffer.length = size - keyBytes.length;
            return true;
        } catch (IOException e) {
            PGLog.w(TAG, "read cache failed: " + key, e);
            return false;
        } finally {
            Utils.closeSilently(is);
        }
    }

    public void putImageData(MediaPath path, String timeModified, int type, byte[] value) {
        String key = makeKey(path, timeModified, type);
        // The directory is made on the first write; if that fails, nothing is cached and the
        // caller sees no error.
        if (!mDir.isDirectory() && !mDir.mkdirs()) {
            PGLog.w(TAG, "cannot make " + mDir);
            return;
        }
        File file = fileOf(key);
        File tmp = new File(file.getPath() + ".tmp");
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(tmp);
            os.write(key.getBytes());
            os.write(value);
            // Closed before the rename so the file is complete under its final name; nulling it
            // stops the finally block from closing it again.
            os.close();
            os = null;
            // If the rename fails, the temporary file is removed and the value is not cached.
            if (!tmp.renameTo(file)) {
                tmp.delete();
            }
        } catch (IOException e) {
            PGLog.w(TAG, "write cache failed: " + key, e);
            tmp.delete();
        } finally {
            Utils.closeSilently(os);
        }
    }
}
