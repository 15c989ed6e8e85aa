/*
 * Holds the shared state for a pool of ImageDownloadDispatcher threads: an unbounded blocking
 * queue they take from, a failed list they append to, and a set of current requests. A request
 * enters the current set when it is added and leaves it when a dispatcher calls finish, so the set
 * counts queued plus in-progress requests. start() must be called before any request is served. It
 * creates one dispatcher per pool slot, and each one shares this queue and the listener.
 */
package com.renbenix.album.data.image.download;

import us.renbenix.baby360.download.Request;

import com.renbenix.album.common.PGLog;
import com.renbenix.album.data.download.PGImageDownloader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

public class RequestQueue {
    private static final String TAG = "RequestQueue";
    /**
     * Number of dispatcher threads when no size is given, so up to four downloads run at once.
     */
    private static final int DEFAULT_NETWORK_THREAD_POOL_SIZE = 4;
    /**
     * No capacity is given, so put() never waits for space and can only fail by interruption.
     */
    private final LinkedBlockingQueue<Request> mDownloadQueue = new LinkedBlockingQueue<Request>();
    private final List<Request> mDownloadFailedList = new ArrayList<Request>();
    private final Set<Request> mCurrentRequests = new HashSet<Request>();
    private final PGImageDownloader mDownloader;
    private ImageDownloadDispatcher[] mDispatchers;
    private ImageDownloadListener mImageDownloadListener;

    public RequestQueue(PGImageDownloader imageDownloader, ImageDownloadListener listener, int threadPoolSize) {
        mDownloader = imageDownloader;
        mDispatchers = new ImageDownloadDispatcher[threadPoolSize];
        mImageDownloadListener = listener;
    }

    public RequestQueue(PGImageDownloader imageDownloader, ImageDownloadListener listener) {
        this(imageDownloader, listener, DEFAULT_NETWORK_THREAD_POOL_SIZE);
    }

    public LinkedBlockingQueue<Request> getDownloadQueue() {
        return  mDownloadQueue;
    }

    public List<Request> getDownloadFailedList() {
        return mDownloadFailedList;
    }

    public boolean removeRequestFromFailedList(Request request) {
        synchronized (mDownloadFailedList) {
            return mDownloadFailedList.remove(request);
        }
    }

    public void start() {
        PGLog.i(TAG, "start");
        // Stopping first makes a repeated start quit the old threads before their array slots are
        // replaced.
        stop();

        for (int i = 0; i < mDispatchers.length; i++) {
            ImageDownloadDispatcher networkDispatcher = new ImageDownloadDispatcher(this, mDownloader, mImageDownloadListener);
            mDispatchers[i] = networkDispatcher;
            networkDispatcher.start();
        }

    }

    public void stop() {
        for (ImageDownloadDispatcher mDispatcher : mDispatchers) {
            if (mDispatcher != null) {
                mDispatcher.quit();
            }
        }
    }

    /**
     * Matching uses equals, so a request parceled through an intent can still reach the instance
     * held here.
     */
    public void cancel(Request request) {
        synchronized (mCurrentRequests) {
            for (Request req : mCurrentRequests) {
                if (req.equals(request)) {
                    req.cancel();
                }
            }
        }

        synchronized (mDownloadFailedList) {
            mDownloadFailedList.remove(request);
        }
    }

    /**
     * The request joins the current set before it is enqueued, so a dispatcher that takes and
     * finishes it at once cannot leave a stale entry. On interruption the request moves to the
     * failed list and null is returned.
     */
    private Request putRequest(Request request) {
        try {
            synchronized (mCurrentRequests) {
                mCurrentRequests.add(request);
            }
            mDownloadQueue.put(request);
        } catch (InterruptedException e) {
            e.printStackTrace();
            synchronized (mCurrentRequests) {
                mCurrentRequests.remove(request);
            }
            synchronized (mDownloadFailedList) {
                mDownloadFailedList.add(request);
                request = null;
            }
        }

        return request;
    }

    /**
     * Returns the requests that could not be queued; an empty list means every request was queued.
     */
    public List<Request> add(List<Request> requestList) {
        List<Request> failedList = new ArrayList<Request>();
        for (Request req : requestList) {
            PGLog.i(TAG, "put");
            Request queued = putRequest(req);
            if (queued == null) {
                failedList.add(req);
            }
            PGLog.i(TAG, "put ok");
        }

        if (mImageDownloadListener != null) {
            PGLog.i(TAG, "add size = " + mDownloadQueue.size());
            mImageDownloadListener.onRemainSizeChange(mDownloadQueue.size());
        }

        return failedList;
    }

    public int getRemainRequestCount() {
        int count = 0;
        synchronized (mCurrentRequests) {
            count = mCurrentRequests.size();
        }

        return count;
    }

    public int getFailedRequestCount() {
        return mDownloadFailedList.size();
    }

    /**
     * The copy and the clear happen under one lock, so no failure added in between is lost.
     */
    public List<Request> FailedRequestGetAndClear() {
        List<Request> failedList = null;
        synchronized (mDownloadFailedList) {
            failedList = new ArrayList<Request>(mDownloadFailedList);
            mDownloadFailedList.clear();
        }

        return failedList;
    }

    /**
     * Called by a dispatcher after every request it takes; removing a request that is not in the
     * set does nothing.
     */
    public void finish(Request request) {
        synchronized (mCurrentRequests) {
            mCurrentRequests.remove(request);
        }
    }

}
