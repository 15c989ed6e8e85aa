package us.renbenix.lib.network;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import us.renbenix.lib.async.AsyncFuture;
import us.renbenix.lib.async.AsyncResult;
import us.renbenix.lib.async.Fault;
import us.renbenix.lib.async.Handler;

/**
 * Base of the app's Volley requests. The reply goes to onResponse, a failure to onErrorResponse;
 * a reply whose HTTP status is not 200 fails as a Fault with that status. The request is also an
 * AsyncFuture: get(AsyncResult) puts it on the shared HttpRequestQueue and hands the outcome to
 * the callback too. executeSync runs it on the calling thread instead.
 */
public abstract class HttpRequestBase<T> extends Request<T> implements AsyncFuture<T> {

    private Handler<T> mBackgroundHandler;
    private AsyncResult<T> mAsyncResult;
    private volatile boolean mDone;
    private int mStatusCode;

    public HttpRequestBase(String url) {
        this(Method.GET, url);
    }

    public HttpRequestBase(int method, String url) {
        super(method, url, null);
    }

    protected abstract void onResponse(T response);

    protected abstract void onErrorResponse(Exception e);

    /**
     * The handler runs on the network thread with the parsed reply before it is delivered
     * (AdaptedExecutorDelivery calls handleInBackground).
     */
    public void setHandlerInBackground(Handler<T> handler) {
        mBackgroundHandler = handler;
    }

    protected void handleInBackground(T result) throws Exception {
        if (mBackgroundHandler != null) {
            mBackgroundHandler.adapt(result);
        }
    }

    /**
     * HTTP status of the last reply of executeSync, 0 when none came.
     */
    public int getStatusCode() {
        return mStatusCode;
    }

    @Override
    protected void deliverResponse(T response) {
        mDone = true;
        onResponse(response);
        if (mAsyncResult != null) {
            mAsyncResult.onSuccess(response);
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        mDone = true;
        Exception e = error;
        NetworkResponse response = error.networkResponse;
        if (response != null && response.statusCode != 200) {
            String message = response.data == null ? "" : new String(response.data);
            e = new Fault(response.statusCode, message);
        }
        onErrorResponse(e);
        if (mAsyncResult != null) {
            mAsyncResult.onError(e);
        }
    }

    /**
     * Puts the request on the shared queue (HttpRequestQueue).
     */
    public void execute() {
        HttpRequestQueue.getInstance().add(this);
    }

    public Response<T> executeSync() {
        return executeSync(new BasicNetwork(new HurlStack()));
    }

    /**
     * Runs the request on the calling thread through the given network. Failures come back as
     * Response.error; nothing is delivered to onResponse/onErrorResponse.
     */
    public Response<T> executeSync(BasicNetwork network) {
        try {
            NetworkResponse networkResponse = network.performRequest(this);
            mStatusCode = networkResponse.statusCode;
            return parseNetworkResponse(networkResponse);
        } catch (VolleyError e) {
            if (e.networkResponse != null) {
                mStatusCode = e.networkResponse.statusCode;
            }
            return Response.error(e);
        } catch (Exception e) {
            return Response.error(new VolleyError(e));
        }
    }

    @Override
    public void get(AsyncResult<T> result) {
        mAsyncResult = result;
        execute();
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        cancel();
        return true;
    }

    @Override
    public boolean isCancelled() {
        return isCanceled();
    }

    @Override
    public boolean isDone() {
        return mDone || isCanceled();
    }

    @Override
    public T get() throws InterruptedException, ExecutionException {
        try {
            return get(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            throw new ExecutionException(e);
        }
    }

    /**
     * Waits for the queued request; must not be called on the thread that delivers replies.
     */
    @Override
    public T get(long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        return await(this, timeout, unit);
    }

    /**
     * Blocks until the future calls back, for the blocking get of this package's futures.
     */
    @SuppressWarnings("unchecked")
    static <V> V await(AsyncFuture<V> future, long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        final CountDownLatch latch = new CountDownLatch(1);
        final Object[] value = new Object[1];
        final Exception[] error = new Exception[1];
        future.get(new AsyncResult<V>() {
            @Override
            public void onSuccess(V result) {
                value[0] = result;
                latch.countDown();
            }

            @Override
            public void onError(Exception e) {
                error[0] = e;
                latch.countDown();
            }
        });
        if (!latch.await(timeout, unit)) {
            throw new TimeoutException();
        }
        if (error[0] != null) {
            throw new ExecutionException(error[0]);
        }
        return (V) value[0];
    }
}
