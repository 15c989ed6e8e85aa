package com.renbenix.camera360.downLoad;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a file over HTTP. The body is written to a temporary file in the given folder first and
 * renamed to the target only when it arrived whole, so a broken transfer leaves no target file.
 */
public final class DownLoadTool {

    private static final int TIMEOUT_MS = 15000;
    private static final int BUFFER_SIZE = 8 * 1024;

    private DownLoadTool() {
    }

    /**
     * @param url     the address to fetch
     * @param target  where the file goes; an existing one is replaced
     * @param tempDir the folder for the partial file
     * @throws IOException on a failed connection, a non-2xx answer, or a failed write
     */
    public static void download(String url, File target, File tempDir) throws IOException {
        File temp = File.createTempFile("download", ".part", tempDir);
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("Download of " + url + " answered " + code);
            }
            in = connection.getInputStream();
            out = new FileOutputStream(temp);
            byte[] buffer = new byte[BUFFER_SIZE];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.close();
            out = null;
            if (target.exists() && !target.delete()) {
                throw new IOException("Cannot replace " + target);
            }
            if (!temp.renameTo(target)) {
                throw new IOException("Cannot move " + temp + " to " + target);
            }
        } finally {
            if (out != null) {
                out.close();
            }
            if (in != null) {
                in.close();
            }
            if (connection != null) {
                connection.disconnect();
            }
            if (temp.exists()) {
                temp.delete();
            }
        }
    }
}
