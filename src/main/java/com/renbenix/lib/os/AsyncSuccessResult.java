/*
 * Lets subclasses implement only onSuccess: any exception passed to onError is logged with GLogger
 * and goes no further.
 */
package com.renbenix.lib.os;

import com.renbenix.lib.log.GLogger;

/**
 * @desc 分离正常结果和异常结果, 把异常结果打印出
 */
public abstract class AsyncSuccessResult<T> extends AsyncResult<T> {
    private final static String TAG = AsyncSuccessResult.class.getSimpleName();

    @Override
    public void onError(Exception e) {
        GLogger.e(TAG, e);
    }
}
