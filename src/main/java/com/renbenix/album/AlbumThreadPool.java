/*
 * Runs jobs on a ThreadPoolExecutor of background-priority threads and hands back each job as a
 * Worker, which is at once the Runnable, the Future and the JobContext the job sees. A Worker
 * holds at most one slot of the CPU or network counter: run takes a CPU slot before the job
 * starts, the job may switch modes through setMode, and the slot is given back when the job ends.
 * cancel sets a flag the job polls, wakes a worker waiting for a slot and calls the job's cancel
 * listener; get blocks until run stores the result.
 */
package com.renbenix.album;

import android.os.Process;

import com.renbenix.album.common.PGLog;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs the album's jobs (decoding, downloading thumbnails, loading sets) on background threads.
 * A job reads its JobContext to see if it was cancelled, and may ask for a mode: MODE_CPU or
 * MODE_NETWORK take a slot of a limited resource (2 decoders, 2 downloads at once), so that many
 * thumbnails do not flood the CPU or the network.
 */
public class AlbumThreadPool {
    private static final String TAG = "AlbumThreadPool";

    private static final int CORE_POOL_SIZE = 4;
    private static final int MAX_POOL_SIZE = 8;
    private static final int KEEP_ALIVE_TIME = 10; // seconds

    public static final int MODE_NONE = 0;
    public static final int MODE_CPU = 1;
    public static final int MODE_NETWORK = 2;

    public interface Job<T> {
        T run(JobContext jc);
    }

    public interface JobContext {
        boolean isCancelled();

        void setCancelListener(CancelListener listener);

        boolean setMode(int mode);
    }

    public interface CancelListener {
        void onCancel();
    }

    /**
     * A count of free slots, changed only while holding the counter's own monitor, which is also
     * what waiting workers wait on.
     */
    private static class ResourceCounter {
        public int value;

        public ResourceCounter(int v) {
            value = v;
        }
    }

    private final Executor mExecutor;
    /**
     * Two slots each: with four threads busy, the third job to ask for MODE_CPU waits in
     * acquireResource until another job's releaseResource raises value from 0 to 1.
     */
    private final ResourceCounter mCpuCounter = new ResourceCounter(2);
    private final ResourceCounter mNetworkCounter = new ResourceCounter(2);

    public AlbumThreadPool() {
        this(CORE_POOL_SIZE, MAX_POOL_SIZE);
    }

    public AlbumThreadPool(int initPoolSize, int maxPoolSize) {
        mExecutor = new ThreadPoolExecutor(initPoolSize, maxPoolSize, KEEP_ALIVE_TIME,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                new PriorityThreadFactory("album-thread-pool",
                        Process.THREAD_PRIORITY_BACKGROUND));
    }

    /**
     * The listener, if any, is told on the worker thread once the job is over.
     */
    public <T> Future<T> submit(Job<T> job, FutureListener<T> listener) {
        // The Worker is both what the executor runs and the Future returned, so cancelling the
        // handle reaches the running job.
        Worker<T> w = new Worker<T>(job, listener);
        mExecutor.execute(w);
        return w;
    }

    public <T> Future<T> submit(Job<T> job) {
        return submit(job, null);
    }

    private class Worker<T> implements Runnable, Future<T>, JobContext {
        private final Job<T> mJob;
        private final FutureListener<T> mListener;
        private CancelListener mCancelListener;
        private ResourceCounter mWaitOnResource;
        /**
         * Volatile because the job reads it through isCancelled without taking the Worker's lock;
         * mIsDone and mResult are guarded by that lock.
         */
        private volatile boolean mIsCancelled;
        private boolean mIsDone;
        private T mResult;
        private int mMode;

        public Worker(Job<T> job, FutureListener<T> listener) {
            mJob = job;
            mListener = listener;
        }

        @Override
        public void run() {
            // Stays null when the job was cancelled before it got its CPU slot, or when it threw;
            // get then returns null.
            T result = null;

            // A job cancelled before it starts does not run; its listener is still told.
            if (setMode(MODE_CPU)) {
                try {
                    result = mJob.run(this);
                } catch (Throwable ex) {
                    PGLog.w(TAG, "Exception in running a job", ex);
                }
            }

            // The slot is released and the result published under the lock, then notifyAll wakes
            // every thread blocked in get.
            synchronized (this) {
                setMode(MODE_NONE);
                mResult = result;
                mIsDone = true;
                notifyAll();
            }
            // Called outside the lock and after the result is stored, so the listener can call get
            // without blocking.
            if (mListener != null) mListener.onFutureDone(this);
        }

        @Override
        public synchronized void cancel() {
            // Repeated calls do nothing, so this path fires the cancel listener at most once.
            if (mIsCancelled) return;
            mIsCancelled = true;
            // A worker blocked in counter.wait is woken so that acquireResource sees the flag and
            // gives up.
            if (mWaitOnResource != null) {
                synchronized (mWaitOnResource) {
                    mWaitOnResource.notifyAll();
                }
            }
            if (mCancelListener != null) {
                mCancelListener.onCancel();
            }
        }

        @Override
        public boolean isCancelled() {
            return mIsCancelled;
        }

        @Override
        public synchronized T get() {
            while (!mIsDone) {
                try {
                    wait();
                } catch (InterruptedException ex) {
                    PGLog.w(TAG, "ignore exception", ex);
                }
            }
            return mResult;
        }

        @Override
        public synchronized void setCancelListener(CancelListener listener) {
            mCancelListener = listener;
            // A listener set after cancel is called at once, so an earlier cancel is not lost.
            if (mIsCancelled && mCancelListener != null) {
                mCancelListener.onCancel();
            }
        }

        /**
         * Gives back the slot of the old mode and takes one of the new mode, waiting for it.
         * Returns false if the job was cancelled meanwhile.
         */
        @Override
        public boolean setMode(int mode) {
            ResourceCounter rc = modeToCounter(mMode);
            if (rc != null) releaseResource(rc);
            // The old slot is given up before waiting for the new one, so a worker never holds
            // two; if the wait ends in cancel, mMode stays MODE_NONE and the final
            // setMode(MODE_NONE) in run releases nothing.
            mMode = MODE_NONE;

            rc = modeToCounter(mode);
            if (rc != null) {
                if (!acquireResource(rc)) {
                    return false;
                }
                mMode = mode;
            }
            return true;
        }

        private ResourceCounter modeToCounter(int mode) {
            if (mode == MODE_CPU) {
                return mCpuCounter;
            } else if (mode == MODE_NETWORK) {
                return mNetworkCounter;
            } else {
                return null;
            }
        }

        private boolean acquireResource(ResourceCounter counter) {
            while (true) {
                synchronized (this) {
                    if (mIsCancelled) {
                        mWaitOnResource = null;
                        return false;
                    }
                    // Recorded under the Worker's lock so that cancel knows which counter's
                    // monitor to notify.
                    mWaitOnResource = counter;
                }

                synchronized (counter) {
                    if (counter.value > 0) {
                        counter.value--;
                        break;
                    } else {
                        try {
                            // Woken by releaseResource or cancel; the loop then checks the flag
                            // again before retrying the count, and an interrupt just retries.
                            counter.wait();
                        } catch (InterruptedException ex) {
                            // ignore.
                        }
                    }
                }
            }

            synchronized (this) {
                mWaitOnResource = null;
            }
            return true;
        }

        private void releaseResource(ResourceCounter counter) {
            synchronized (counter) {
                counter.value++;
                counter.notifyAll();
            }
        }
    }

    private static class PriorityThreadFactory implements ThreadFactory {
        private final int mPriority;
        private final AtomicInteger mNumber = new AtomicInteger();
        private final String mName;

        public PriorityThreadFactory(String name, int priority) {
            mName = name;
            mPriority = priority;
        }

        @Override
        public Thread newThread(final Runnable r) {
            return new Thread(r, mName + '-' + mNumber.getAndIncrement()) {
                @Override
                public void run() {
                    // Set inside the new thread because Process.setThreadPriority changes the
                    // calling thread's priority; threads are named by the prefix plus a running
                    // number from 0.
                    Process.setThreadPriority(mPriority);
                    r.run();
                }
            };
        }
    }
}
