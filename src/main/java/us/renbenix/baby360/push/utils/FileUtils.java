/*
 * Downloads an HTTP resource into a local folder and names the file after the last path segment of
 * the URL the connection finally reached. The public methods check the folder, open the
 * connection, reject any status other than 200, and decide whether the local copy already matches
 * the Content-Length. The private overloads then stream the body to disk in 8 KB chunks. The
 * progress variant reports percentages and completion through an IDownloadProcess, and each
 * connection is disconnected in a finally block.
 */
package us.renbenix.baby360.push.utils;

import android.os.SystemClock;

import com.renbenix.lib.log.GLogger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

@Deprecated
public final class FileUtils {

    private static final int BUFFER_SIZE = 8 * 1024;

    private static final String TAG = FileUtils.class.getName();

    private FileUtils() {

    }

    /**
     * Returns the file name even when nothing was downloaded because the existing file already
     * matched. Throws IOException if the folder cannot be created or the status is not 200.
     */
    public static String downloadFile(String url, String downloadFolder)
            throws IOException {
        if (!folderCheck(downloadFolder))
            throw new IOException("Create folder(" + downloadFolder
                    + ") failed!");
        GLogger.v(TAG, "Res Url:" + url);
        URL downloadUrl = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) downloadUrl
                .openConnection();
        String fileName;
        try {
            HttpURLConnection.setFollowRedirects(true);
            int statusCode = conn.getResponseCode();
            if (statusCode != 200)
                throw new IOException("Http connect error,status code ="
                        + statusCode);
            GLogger.v(TAG, "File Url:" + url);
            // The name comes from the decoded final URL, so a path ending in "a%20b.apk" is saved
            // as "a b.apk".
            String fnUrl = URLDecoder.decode(conn.getURL().toString(), "UTF-8");
            fileName = fnUrl.substring(fnUrl.lastIndexOf("/") + 1);
            long fileSize = conn.getContentLength();
            File downFile = new File(downloadFolder + File.separator
                    + fileName);
            // Downloads when the file is missing, the server gave no length (-1), or the sizes
            // differ. A local file of 1048576 bytes against a Content-Length of 1048576 is kept as
            // it is.
            if ((!downFile.exists()) || fileSize == -1
                    || (downFile.length() != fileSize)) {
                downloadFile(downloadFolder, conn, fileName);
            }
        } finally {
            conn.disconnect();
        }
        return fileName;
    }

    public static void downloadFile(String url, String downloadFolder,
                                    IDownloadProcess process) throws IOException {
        if (!folderCheck(downloadFolder))
            throw new IOException("Create folder(" + downloadFolder
                    + ") failed!");
        URL downloadUrl = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) downloadUrl
                .openConnection();
        try {
            HttpURLConnection.setFollowRedirects(true);
            int statusCode = conn.getResponseCode();
            if (statusCode != 200)
                throw new IOException("Http connect error,status code ="
                        + statusCode);
            String fnUrl = URLDecoder.decode(conn.getURL().toString(), "UTF-8");
            GLogger.v(TAG, "File Url:" + fnUrl);
            String fileName = fnUrl.substring(fnUrl.lastIndexOf("/") + 1);

            long fileSize = conn.getContentLength();

            // A known length is required here because progress is computed as a share of it.
            if (fileSize < 0) {
                throw new IOException("Unkonw File Size!");
            }
            File downFile = new File(downloadFolder + File.separator
                    + fileName);
            // setFileName is called on both paths before any bytes are read. A matching local file
            // finishes at once with no rate calls.
            if ((downFile.exists()) && (downFile.length() == fileSize)) {
                process.setFileName(fileName);
                process.finish();
                return;
            } else {
                process.setFileName(fileName);
            }
            downloadFile(downloadFolder, conn, fileName, fileSize, process);
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Returns false for a null or blank name, or when the path exists as a plain file, since then
     * neither isDirectory nor mkdirs succeeds.
     */
    public static boolean folderCheck(String folderName) {
        if (PushUtils.isNull(folderName)) {
            return false;
        }
        File folder = new File(folderName);
        return folder.isDirectory() || folder.mkdirs();

    }

    /**
     * Overwrites the target from the start. A stream failure leaves a partial file, which the size
     * check in the public overload catches on the next call.
     */
    private static void downloadFile(String downloadFolder,
                                     HttpURLConnection conn, String fileName) throws IOException {
        BufferedInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new BufferedInputStream(conn.getInputStream());
            out = new FileOutputStream(downloadFolder + File.separator
                    + fileName);
            byte[] buffer = new byte[BUFFER_SIZE];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
        } finally {
            // The nested finally blocks close the input even when closing the output throws.
            try {
                close(out);
            } finally {
                close(in);
            }
        }
    }

    private static void downloadFile(String downloadFolder,
                                     HttpURLConnection conn, String fileName, long fileSize,
                                     IDownloadProcess process) throws IOException {
        BufferedInputStream in = null;
        FileOutputStream out = null;
        long time = SystemClock.uptimeMillis();
        int updateInterval = process.getUpdateInterval();
        try {
            in = new BufferedInputStream(conn.getInputStream());
            out = new FileOutputStream(downloadFolder + File.separator
                    + fileName);
            byte[] buffer = new byte[BUFFER_SIZE];
            int length;
            long sum = 0;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
                sum += length;
                long now = SystemClock.uptimeMillis();
                // Progress is reported at most once per update interval. With 524288 of 1048576
                // bytes written, sum * 100 / fileSize gives 50, and the long product keeps large
                // files from overflowing before the division.
                if (now - time > updateInterval) {
                    int rate = (int) (sum * 100 / fileSize);
                    process.rate(rate);
                    time = now;
                }
            }

        } finally {
            try {
                close(out);
            } finally {
                close(in);
            }
        }
        // Reached only when the copy and both closes finished without an exception. The last chunk
        // may not trigger a rate call, so finish marks completion.
        process.finish();
    }

    private static void close(InputStream in) throws IOException {
        if (in != null) {
            in.close();
        }
    }

    private static void close(OutputStream out) throws IOException {
        if (out != null) {
            out.close();
        }
    }
}
