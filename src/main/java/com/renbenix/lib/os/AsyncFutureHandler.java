/*
 * A future adapter whose input and output are both V, wrapping the given future.
 */
package com.renbenix.lib.os;

/**
 * @desc 处理异步结果并原样返回
 */
public abstract class AsyncFutureHandler<V> extends AsyncFutureAdapter<V, V> {
    public AsyncFutureHandler(AsyncFuture<V> taskFuture) {
        super(taskFuture);
    }

}
