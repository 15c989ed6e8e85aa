/*
 * Runs one worker thread of a download pool. It blocks on the queue it shares with RequestQueue,
 * takes one request at a time and streams the request's uri into its saveFilePath. Each outcome
 * goes to the shared listener, and every call is synchronized on that listener so callbacks from
 * several dispatchers run one at a time. Errors are also appended to the shared failed list. After
 * each request, canceled or not, it calls RequestQueue.finish so the request leaves the current
 * set, and quit() ends the loop by setting a flag and interrupting the blocked take().
 */
package com.renbenix.album.data.image.download;

import us.renbenix.baby360.download.Request;

import com.renbenix.album.common.PGLog;
import com.renbenix.album.data.download.PGImageDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.BlockingQueue;

public class ImageDownloadDispatcher extends Thread {
    private static final String TAG = "PictureDownloadDispatcher";
    /**
     * Buffer size for each read: 200 * 1024 = 204800 bytes, so a 512000-byte image needs at least
     * three reads (204800, 204800, 102400).
     */
    private static final int READ_STEP_LENGTH = 200 * 1024;

    /**
     * Return codes of download(), used only by the switch in run(); they differ from the values
     * broadcast through ImageDownloadService.DownloadState.
     */
    private static final int DOWNLOAD_ERROR = -1;
    private static final int DOWNLOAD_CANCEL = 0;
    private static final int DOWNLOAD_SUCCESS = 1;

    private final BlockingQueue<Request> mWaitingQueue;
    /**
     * This is RequestQueue's own failed list, and it is locked on the list object itself, the same
     * lock RequestQueue uses.
     */
    private final List<Request> mFailedList;
    private PGImageDownloader mPictureDownloader;
    /**
     * Written by the thread calling quit() and read by this thread after take() is interrupted,
     * hence volatile.
     */
    private volatile boolean mQuit = false;
    private final ImageDownloadListener mImageDownloadListener;
    private RequestQueue mRequestQueue;

    public ImageDownloadDispatcher(RequestQueue requestQueue, PGImageDownloader pictureDownloader, ImageDownloadListener listener) {
        this.mWaitingQueue = requestQueue.getDownloadQueue();
        this.mFailedList = requestQueue.getDownloadFailedList();
        mPictureDownloader = pictureDownloader;
        mImageDownloadListener = listener;
        mRequestQueue = requestQueue;
    }

    /**
     * The flag is set before interrupt() so that the InterruptedException handler in run() already
     * sees it and returns instead of waiting again.
     */
    public void quit() {
        PGLog.i(TAG, "quit");
        mQuit = true;
        interrupt();
    }

    @Override
    public void run() {
        while (true) {
            Request request = null;
            try {
                PGLog.i(TAG, this + "before Queue.take() queue size:" + mWaitingQueue.size());
                request = mWaitingQueue.take();
                PGLog.i(TAG, this + "request queue size = " + mWaitingQueue.size());
            } catch (InterruptedException e) {
                e.printStackTrace();
                // An interrupt without quit() is ignored, and the thread goes back to waiting on
                // the queue.
                if (mQuit) {
                    return;
                }

                continue;
            }

            // A request canceled while still queued is finished and reported without touching the
            // network or the file system.
            if (request.isCanceled()) {
                mRequestQueue.finish(request);
                if (mImageDownloadListener != null) {
                    synchronized (mImageDownloadListener) {
                        mImageDownloadListener.onDownloadCancel(request);
                    }
                }

                continue;
            }

            try {
                // Short pause before each download. An interrupt here is kept for the next take().
                sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
                interrupt();
            }

            // Exactly one listener callback is made per outcome; errors are also kept in the
            // failed list, where getFailedRequestCount counts them.
            switch (download(request)) {
                case DOWNLOAD_ERROR:
                    if (mFailedList != null) {
                        synchronized (mFailedList) {
                            mFailedList.add(request);
                        }
                    }

                    if (mImageDownloadListener != null) {
                        synchronized (mImageDownloadListener) {
                            mImageDownloadListener.onDownloadError(request);
                        }
                    }

                    break;
                case DOWNLOAD_CANCEL:
                    if (mImageDownloadListener != null) {
                        synchronized (mImageDownloadListener) {
                            mImageDownloadListener.onDownloadCancel(request);
                        }
                    }

                    break;
                case DOWNLOAD_SUCCESS:
                    if (mImageDownloadListener != null) {
                        synchronized (mImageDownloadListener) {
                            mImageDownloadListener.onDownloadComplete(request);
                        }
                    }

                    break;
            }

            // This runs after the callback, so the request is still in the current set while the
            // listener handles its outcome.
            mRequestQueue.finish(request);
        }
    }

    /**
     * Returns DOWNLOAD_SUCCESS, DOWNLOAD_CANCEL or DOWNLOAD_ERROR; a failed mkdirs, a null stream
     * or an IOException all yield DOWNLOAD_ERROR.
     */
    private int download(Request req) {
        int ret;
        File f = new File(req.saveFilePath);
        // make sure the directory of the destination file exists
        if (!f.getParentFile().exists()) {
            if (!f.getParentFile().mkdirs()) {
                return DOWNLOAD_ERROR;
            }
        }

        // An existing file at the target path counts as already downloaded, which is why failed or
        // canceled attempts delete their partial file in the finally block.
        if (!f.exists()) {
            PGLog.i(TAG, this + "download:" + req.uri);
            ret = DOWNLOAD_ERROR;
            InputStream is = null;
            FileOutputStream os = null;
            try {
                is = mPictureDownloader.getStream(req.uri, null);
                byte[] readBuffer = new byte[READ_STEP_LENGTH];

                if (is == null) {
                    PGLog.i(TAG, this + "-----is is null");
                } else {
                    int readCount = 0;
                    int readed = 0;
                    int total = 0;

                    // total is whatever available() reports before the first read, and it is
                    // passed unchanged with every progress call.
                    total = is.available();
                    os = new FileOutputStream(req.saveFilePath);
                    // The loop ends at end of stream (read returns -1) or on a cancel; the cancel
                    // check comes before the write, so a chunk read after the cancel is dropped.
                    while ((readCount = is.read(readBuffer)) > 0) {
                        if (req.isCanceled()) {
                            ret = DOWNLOAD_CANCEL;
                            break;
                        }

                        os.write(readBuffer, 0, readCount);
                        readed += readCount;

                        if (mImageDownloadListener != null) {
                            synchronized (mImageDownloadListener) {
                                mImageDownloadListener.onDownloadProgress(req, readed, total);
                            }
                        }
                    }

                    // Only reaching end of stream counts as success; after a cancel readCount is
                    // still positive, so ret stays DOWNLOAD_CANCEL.
                    if (readCount == -1) {
                        ret = DOWNLOAD_SUCCESS;
                    }

                    os.flush();
                }

                PGLog.i(TAG, this + "-----download success = " + ret);
            } catch (IOException e) {
                e.printStackTrace();
                ret = DOWNLOAD_ERROR;
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Example: a cancel after 409600 bytes were written would leave that partial file
                // on disk; deleting it keeps the exists() check from treating the partial file as
                // finished.
                if (ret != DOWNLOAD_SUCCESS) {
                    File scanFile = new File(req.saveFilePath);
                    scanFile.delete();
                }
            }
        } else {
            ret = DOWNLOAD_SUCCESS;
        }

        return ret;
    }

}
