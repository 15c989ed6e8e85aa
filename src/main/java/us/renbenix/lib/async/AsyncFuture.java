package us.renbenix.lib.async;

import java.util.concurrent.Future;

/**
 * A Future that can also hand its result to a callback instead of blocking.
 */
public interface AsyncFuture<V> extends Future<V> {
    /**
     * Callback when result is got.
     * @param handler the task result handler
     */
    public void get(AsyncResult<V> handler);

}
