/*
 * Runs a worker thread that takes download requests from a queue it shares with RequestQueue,
 * copies each URI's stream to its save path, and reports the outcome. For each request, run skips
 * canceled ones, pauses briefly, calls download, and tells RequestQueue the request is finished.
 * On success it notifies the listener. On error it adds the request to the shared failed list,
 * notifies the listener and deletes the target file. On cancel it only deletes the file. The
 * thread stops after quit sets the flag and interrupts a blocked take.
 */
package us.renbenix.baby360.download;

import com.renbenix.album.common.PGLog;
import com.renbenix.album.data.download.PGImageDownloader;
import com.renbenix.lib.log.GLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.BlockingQueue;

public class BabyImageDownloadDispatcher extends Thread {

    private static final int DOWNLOAD_SUCCESS = 1;
    private static final int DOWNLOAD_CANCEL = 0;
    private static final int DOWNLOAD_ERROR = -1;
    private static final String TAG = "ImageDownloadDispatcher";

    /**
     * Set by quit from another thread; volatile so the loop sees the change without locking.
     */
    private volatile boolean mQuit = false;
    private final BlockingQueue<Request> mWaitingQueue;
    /**
     * Both collections come from the RequestQueue; this thread synchronizes on the failed list
     * before adding to it.
     */
    private final List<Request> mFailedList;

    private PGImageDownloader mPictureDownloader;
    private final BabyImageDownloadListener mBabyImageDownloadListener;
    private RequestQueue mRequestQueue;

    public BabyImageDownloadDispatcher(RequestQueue requestQueue,
                                       PGImageDownloader pictureDownloader, BabyImageDownloadListener listener) {
        mWaitingQueue = requestQueue.getDownloadQueue();
        mFailedList = requestQueue.getDownloadFailedList();
        mPictureDownloader = pictureDownloader;
        mBabyImageDownloadListener = listener;
        mRequestQueue = requestQueue;
    }

    public void quit() {
        PGLog.i(TAG, "quit");
        // The flag is set before the interrupt, so the InterruptedException handler in run already
        // sees mQuit true and returns.
        mQuit = true;
        interrupt();
    }

    @Override
    public void run() {

        Request request;
        while (!mQuit) {
            try {
                // Blocks until a request is queued; an interrupt without quit just loops back to
                // wait again.
                request = mWaitingQueue.take();

            } catch (InterruptedException e) {
                if (mQuit) {
                    return;
                }
                continue;

            }
            int errorCode;
            // A request canceled before it starts is finished with no download, no listener
            // callback and no file deletion.
            if (request.isCanceled()) {
                mRequestQueue.finish(request);
                continue;
            }
            try {
                // An interrupt during this pause is only logged and the download still runs; a
                // quit arriving here takes effect at the next loop test.
                sleep(100);
            } catch (InterruptedException e) {
                GLogger.i(TAG, "sleep exception !");
            }

            errorCode = download(request);
            // Called for every outcome, before any listener callback runs.
            mRequestQueue.finish(request);
            switch (errorCode) {
                case DOWNLOAD_SUCCESS:
                    synchronized (mBabyImageDownloadListener) {
                        mBabyImageDownloadListener.onDownloadComplete(request);
                    }
                    break;
                case DOWNLOAD_ERROR:
                    synchronized (mFailedList) {
                        mFailedList.add(request);
                    }
                    synchronized (mBabyImageDownloadListener) {
                        mBabyImageDownloadListener.onDownloadError(request);
                    }
                    // A missing file is harmless here, because File.delete just returns false.
                    File file = new File(request.saveFilePath);
                    file.delete();
                    break;
                case DOWNLOAD_CANCEL:
                    file = new File(request.saveFilePath);
                    file.delete();
                    break;

            }
        }
    }

    /**
     * 200 * 1024 = 204800 bytes, the most a single read can return.
     */
    private static final int READ_STEP_LENGTH = 200 * 1024;

    /**
     * Returns DOWNLOAD_SUCCESS only when the copy loop ends at end of stream, DOWNLOAD_CANCEL when
     * a cancel is seen between chunks, and DOWNLOAD_ERROR otherwise, with the detail stored in
     * req.resultCode.
     */
    private int download(Request req) {
        PGLog.i(TAG, this + "download:" + req.uri);
        InputStream input;
        final String savePath = req.saveFilePath;
        File file = new File(savePath);
        // The exists test comes first, so an already present directory is not treated as a mkdirs
        // failure.
        if (!file.getParentFile().exists() && !file.getParentFile().mkdirs()) {
            req.resultCode = Request.Code.ERROR_CREATE_FILE;
            return DOWNLOAD_ERROR;
        }

        FileOutputStream output;
        try {
            // Opening the stream creates or truncates the target file, so the file exists from
            // here on.
            output = new FileOutputStream(savePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            req.resultCode = Request.Code.ERROR_FILE_NOT_FOUND;
            return DOWNLOAD_ERROR;
        }

        try {
            input = mPictureDownloader.getStream(req.uri, null);

        } catch (IOException e2) {
            e2.printStackTrace();
            closeQuietly(output);
            req.resultCode = Request.Code.ERROR_NO_NETWORK;
            return DOWNLOAD_ERROR;
        }
        // A null stream is handled like an IOException: the output is closed and the request is
        // marked ERROR_NO_NETWORK.
        if (input == null) {
            closeQuietly(output);
            req.resultCode = Request.Code.ERROR_NO_NETWORK;
            return DOWNLOAD_ERROR;
        }
        int resultCode = DOWNLOAD_ERROR;
        int total;
        try {
            total = input.available();
        } catch (IOException e) {
            e.printStackTrace();
        }
        int read = 0;
        byte[] buffer = new byte[READ_STEP_LENGTH];

        try {
            // The loop stops when read returns -1 at end of stream. For example, a 450 KB body may
            // arrive as 204800, 204800 and 51200 bytes, and then -1.
            while ((read = input.read(buffer)) > 0) {
                // Cancel is checked after a chunk is read and before it is written, so the chunk
                // that detects the cancel is dropped.
                if (req.isCanceled()) {
                    resultCode = DOWNLOAD_CANCEL;
                    req.resultCode = Request.Code.CANCEL;
                    break;
                }

                output.write(buffer, 0, read);

            }
        } catch (IOException e) {
            e.printStackTrace();
            req.resultCode = Request.Code.ERROR_NO_NETWORK;
        }
        // read is -1 only after a normal end of stream. A cancel break leaves it positive, and an
        // exception leaves the last count or 0. Any of these that is not a cancel is reported as
        // ERROR_NO_NETWORK.
        if (read == -1) {
            resultCode = DOWNLOAD_SUCCESS;
        } else if (resultCode != DOWNLOAD_CANCEL)
            req.resultCode = Request.Code.ERROR_NO_NETWORK;
        try {
            output.flush();
        } catch (IOException e) {
            e.printStackTrace();
            req.resultCode = Request.Code.ERROR_IO;
        }

        try {
            input.close();
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return resultCode;
    }

    /**
     * Used on the early error paths, where only the output stream is open; a close failure is only
     * printed.
     */
    private static void closeQuietly(FileOutputStream output) {
        try {
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
