/*
 * A success callback that ignores the delivered value and only logs its message, at error level,
 * when that message is non-empty. Errors are logged by the inherited handler.
 */
package com.renbenix.lib.os;

import android.text.TextUtils;

import com.renbenix.lib.log.GLogger;

/**
 * @desc 忽略异常, 直接打印出来
 */
public class AsyncIgnoreResult<T> extends AsyncSuccessResult<T> {
    private final static String TAG = AsyncIgnoreResult.class.getSimpleName();
    private String mMessage;

    public AsyncIgnoreResult() {
        // With an empty message, onSuccess logs nothing.
        mMessage = "";
    }

    public AsyncIgnoreResult(String message) {
        mMessage = message;
    }

    @Override
    public void onSuccess(T t) {
        if (!TextUtils.isEmpty(mMessage)) {
            GLogger.e(TAG, mMessage);
        }
    }
}
