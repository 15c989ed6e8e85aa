package us.renbenix.lib.async;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A future of DST built on a future of SRC. When the source succeeds its value goes through
 * adapt, on the thread that delivered it; an exception thrown by adapt reaches onError. When the
 * source fails, adaptError decides: by default the error is passed on, but a subclass may turn it
 * into a success. Progress is forwarded as it is, and cancelling cancels the source.
 */
public abstract class AsyncFutureAdapter<DST, SRC> implements AsyncFuture<DST>, Adapter<DST, SRC> {

    private final AsyncFuture<SRC> mTaskFuture;

    public AsyncFutureAdapter(AsyncFuture<SRC> taskFuture) {
        mTaskFuture = taskFuture;
    }

    @Override
    public abstract DST adapt(SRC data) throws Exception;

    /**
     * Called when the source fails. The default passes the error on.
     */
    public Result<DST> adaptError(Exception error) {
        return Result.error(error);
    }

    @Override
    public void get(final AsyncResult<DST> result) {
        mTaskFuture.get(new AsyncResult<SRC>() {
            @Override
            public void onSuccess(SRC data) {
                DST value;
                try {
                    value = adapt(data);
                } catch (Exception e) {
                    result.onError(e);
                    return;
                }
                result.onSuccess(value);
            }

            @Override
            public void onError(Exception e) {
                adaptError(e).deliver(result);
            }

            @Override
            public void onProgress(int percent) {
                result.onProgress(percent);
            }
        });
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return mTaskFuture.cancel(mayInterruptIfRunning);
    }

    @Override
    public boolean isCancelled() {
        return mTaskFuture.isCancelled();
    }

    @Override
    public boolean isDone() {
        return mTaskFuture.isDone();
    }

    @Override
    public DST get() throws InterruptedException, ExecutionException {
        SRC data;
        try {
            data = mTaskFuture.get();
        } catch (ExecutionException e) {
            return fromError(e);
        }
        return adaptBlocking(data);
    }

    @Override
    public DST get(long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        SRC data;
        try {
            data = mTaskFuture.get(timeout, unit);
        } catch (ExecutionException e) {
            return fromError(e);
        }
        return adaptBlocking(data);
    }

    private DST adaptBlocking(SRC data) throws ExecutionException {
        try {
            return adapt(data);
        } catch (Exception e) {
            throw new ExecutionException(e);
        }
    }

    private DST fromError(ExecutionException e) throws ExecutionException {
        Throwable cause = e.getCause();
        Result<DST> r = adaptError(cause instanceof Exception ? (Exception) cause : e);
        if (r.isSuccess()) {
            return r.getValue();
        }
        throw new ExecutionException(r.getError());
    }
}
