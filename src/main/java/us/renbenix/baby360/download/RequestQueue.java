/*
 * Keeps pending download requests in a blocking queue that a fixed number of
 * BabyImageDownloadDispatcher threads serve, each dispatcher being handed this queue object. It
 * also tracks requests in flight in a set and failed requests in a list. Callers add batches with
 * add, stop or cancel work, and collect failures with FailedRequestGetAndClear. Each shared
 * collection is guarded by synchronizing on the collection itself.
 */
package us.renbenix.baby360.download;

import com.renbenix.album.common.PGLog;
import com.renbenix.album.data.download.PGImageDownloader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

public class RequestQueue {
	
	private static final String TAG = "RequestQueue";
	/**
	 * Created without a capacity, so put does not wait for room and fails only when the calling
	 * thread is interrupted.
	 */
	private final LinkedBlockingQueue<Request> mDownloadQueue = new LinkedBlockingQueue<Request>();
	private final List<Request> mDownloadFailedList = new ArrayList<Request>();
	/**
	 * A request counts as remaining from the moment add queues it until finish removes it, and
	 * cancel searches only this set.
	 */
	private final Set<Request> mCurrentRequests = new HashSet<Request>();

    /**
     * Slots stay null until start fills them, which is why stop skips null entries.
     */
    private BabyImageDownloadDispatcher[] mDispatchers;
    private final PGImageDownloader mDownloader;
    private BabyImageDownloadListener mBabyImageDownloadListener;
    
    /** Number of network request dispatcher threads to start. */
    private static final int DEFAULT_NETWORK_THREAD_POOL_SIZE = 4;

    /**
     * Constructor, creates room for the given number of dispatchers
     *
     * @param pgImageDownloader
     * @param threadPoolSize Number of network dispatcher threads to create
     */
    public RequestQueue(PGImageDownloader pgImageDownloader, BabyImageDownloadListener babyImageDownloadListener, int threadPoolSize) {
    	mDownloader = pgImageDownloader;
    	// A pool size of zero gives a queue with no dispatchers, and a negative size throws
    	// NegativeArraySizeException.
    	mDispatchers = new BabyImageDownloadDispatcher[threadPoolSize];
    	mBabyImageDownloadListener = babyImageDownloadListener;
    }
    
    public RequestQueue(PGImageDownloader pgImageDownloader, BabyImageDownloadListener babyImageDownloadListener) {
        this(pgImageDownloader, babyImageDownloadListener, DEFAULT_NETWORK_THREAD_POOL_SIZE);
    }
    
    /**
     * Returns the live queue, not a copy.
     */
    public LinkedBlockingQueue<Request> getDownloadQueue(){
    	return mDownloadQueue;
    }

    /**
     * Returns the live list, so any other code that touches it should lock on the list, as the
     * methods here do.
     */
    public List<Request> getDownloadFailedList() {
		return mDownloadFailedList;
	}

    public boolean removeRequestFromFailedList(Request request) {
    	synchronized (mDownloadFailedList) {
			return mDownloadFailedList.remove(request);
		}
    }

	/**
     * Starts the dispatchers in this queue.
     */
	public void start() {
		PGLog.i("RequestQueue", "start");
		// Quitting any earlier dispatchers first means a second call to start replaces the running
		// threads instead of doubling them.
		stop();
		for (int i = 0; i < mDispatchers.length; i++) {
			BabyImageDownloadDispatcher networkDispatcher = new BabyImageDownloadDispatcher(this, mDownloader, mBabyImageDownloadListener);
			mDispatchers[i] = networkDispatcher;
			networkDispatcher.start();
		}
	}

	/**
     * Stops network request dispatcher
     */
	public void stop() {
		for (BabyImageDownloadDispatcher mDispatcher : mDispatchers) {
			if (mDispatcher != null) {
				mDispatcher.quit();
			}
		}
	}
	
	public void cancel(Request request){
		synchronized (mCurrentRequests) {
			// Matches by equals and only marks the match as cancelled, leaving it in this set and
			// in the queue until finish removes it.
			Iterator<Request> i = mCurrentRequests.iterator();
			while(i.hasNext()){
				Request r = i.next();
				if(r.equals(request)){
					r.cancel();
				}
			}
		}

		synchronized (mDownloadFailedList) {
			// List.remove drops only the first equal entry in the failed list.
			mDownloadFailedList.remove(request);
		}
	}
	
	private Request putRequest(Request request) {
		try {
			synchronized (mCurrentRequests) {
				// Recorded before it enters the queue, so getRemainRequestCount never misses a
				// request that is already queued.
				mCurrentRequests.add(request);
			}
			mDownloadQueue.put(request);
		} catch (InterruptedException e) {
			e.printStackTrace();
			// When interrupted, the request is undone from the in-flight set and moved to the
			// failed list, and null tells add to leave it out.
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
	 * Returns only the requests that were queued; for three requests where the second put is
	 * interrupted, two come back and the second sits in the failed list.
	 */
	public List<Request> add(List<Request> requests) {
		List<Request> retRequests = new ArrayList<Request>();

		for(Request request : requests){
			PGLog.i(TAG, "put");

			Request retRequest = putRequest(request);
			if (retRequest != null) {
				retRequests.add(retRequest);
			}

			PGLog.i(TAG, "put ok");
		}
		return retRequests;
	}

	public int getRemainRequestCount() {
		synchronized (mCurrentRequests) {
			return mCurrentRequests.size();
		}
	}

	public int getFailedRequestCount() {
		return mDownloadFailedList.size();
	}

	public List<Request> FailedRequestGetAndClear() {
		synchronized (mDownloadFailedList) {
			// Copying and clearing under one lock hands each failed request to exactly one caller.
			List<Request> requests = new ArrayList<Request>(mDownloadFailedList);
			mDownloadFailedList.clear();
			return requests;
		}
	}

	public void finish(Request request) {
		synchronized (mCurrentRequests) {
			mCurrentRequests.remove(request);
		}
	}
}
