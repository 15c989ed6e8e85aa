/*
 * Callback for an asynchronous result: success and error are required, progress is optional.
 */
package com.renbenix.lib.os;

/**
 * @desc 异步操作结果回调
 */
public abstract class AsyncResult<T> {
    public abstract void onSuccess(T t);

    public abstract void onError(Exception e);

    public void onProgress(int progress) {
    }
}
