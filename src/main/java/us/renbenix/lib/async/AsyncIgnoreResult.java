/*
 * Success callback that drops the result and logs the constructor's message as an error when it is
 * non-empty. Errors are logged by AsyncSuccessResult.
 */
package us.renbenix.lib.async;

import android.text.TextUtils;

import com.renbenix.lib.log.GLogger;

public class AsyncIgnoreResult<T> extends AsyncSuccessResult<T> {
    private static final String TAG = AsyncIgnoreResult.class.getSimpleName();

    /**
     * Defaults to "", so an instance built with no message logs nothing on success.
     */
    private String mMessage = "";

    public AsyncIgnoreResult(){
    }
    public AsyncIgnoreResult(String message){
        mMessage = message;
    }
    @Override
    public void onSuccess(T t) {
        if(!TextUtils.isEmpty(mMessage)){
            GLogger.e(TAG, mMessage);
        }
    }
}
