package us.renbenix.lib.network;

import android.content.Context;

import com.android.volley.Request;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import us.renbenix.lib.async.AsyncFuture;
import us.renbenix.lib.async.AsyncResult;

/**
 * Base of the API calls: a subclass implements get(AsyncResult), builds its request there, hands
 * it to execute and reports through postResponse / postError. Cancelling cancels the request and
 * stops any later report.
 */
public abstract class ApiAsyncTaskBase<V> implements AsyncFuture<V> {

    /**
     * Volley's request methods, so that subclasses can write Method.POST as inside a Request.
     */
    protected interface Method extends Request.Method {
    }

    protected Context mContext;

    private Request<?> mRequest;
    private volatile boolean mCancelled;
    private volatile boolean mDone;

    public ApiAsyncTaskBase(Context context) {
        mContext = context;
    }

    @Override
    public abstract void get(AsyncResult<V> result);

    /**
     * Puts the request on the shared queue (HttpRequestQueue).
     */
    protected void execute(Request<?> request) {
        mRequest = request;
        HttpRequestQueue.getInstance().add(request);
    }

    protected void postResponse(AsyncResult<V> result, V value) {
        if (mCancelled) {
            return;
        }
        mDone = true;
        result.onSuccess(value);
    }

    protected void postError(AsyncResult<V> result, Exception e) {
        if (mCancelled) {
            return;
        }
        mDone = true;
        result.onError(e);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        mCancelled = true;
        if (mRequest != null) {
            mRequest.cancel();
        }
        return true;
    }

    @Override
    public boolean isCancelled() {
        return mCancelled;
    }

    @Override
    public boolean isDone() {
        return mDone || mCancelled;
    }

    @Override
    public V get() throws InterruptedException, ExecutionException {
        try {
            return get(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            throw new ExecutionException(e);
        }
    }

    /**
     * Waits for the outcome; must not be called on the thread that delivers replies.
     */
    @Override
    public V get(long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        return HttpRequestBase.await(this, timeout, unit);
    }
}
