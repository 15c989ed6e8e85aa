package us.renbenix.lib.async;

import java.util.concurrent.TimeUnit;

/**
 * A future that is already done with a value. get(AsyncResult) calls onSuccess at once, on the
 * calling thread.
 */
public class AsyncSuccess<V> implements AsyncFuture<V> {

    private final V mValue;

    public AsyncSuccess(V value) {
        mValue = value;
    }

    @Override
    public void get(AsyncResult<V> result) {
        result.onSuccess(mValue);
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
    public V get() {
        return mValue;
    }

    @Override
    public V get(long timeout, TimeUnit unit) {
        return mValue;
    }
}
