package com.renbenix.lib.os;

import java.util.concurrent.Future;

/**
 * @desc 在 Future 基础上添加结果回调
 */
public interface AsyncFuture<V> extends Future<V> {
    /**
     * Overload that hands the outcome to a callback, whereas Future.get() returns it directly.
     */
    public void get(AsyncResult<V> result);
}
