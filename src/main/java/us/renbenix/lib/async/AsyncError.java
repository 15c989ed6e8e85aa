package us.renbenix.lib.async;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * A future that has already failed. get(AsyncResult) calls onError at once, on the calling
 * thread; the blocking get throws the error wrapped in an ExecutionException.
 */
public class AsyncError<V> implements AsyncFuture<V> {

    private final Exception mError;

    public AsyncError(Exception error) {
        mError = error;
    }

    @Override
    public void get(AsyncResult<V> result) {
        result.onError(mError);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return false;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        return true;
    }

    @Override
    public V get() throws ExecutionException {
        throw new ExecutionException(mError);
    }

    @Override
    public V get(long timeout, TimeUnit unit) throws ExecutionException {
        throw new ExecutionException(mError);
    }
}
