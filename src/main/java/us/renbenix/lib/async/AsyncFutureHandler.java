/*
 * Specializes AsyncFutureAdapter so that its source and result types are both V.
 */
package us.renbenix.lib.async;

public abstract class AsyncFutureHandler<V> extends AsyncFutureAdapter<V, V> {
    public AsyncFutureHandler(AsyncFuture<V> taskFuture) {
        super(taskFuture);
    }
}
