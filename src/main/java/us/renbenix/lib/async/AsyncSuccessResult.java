/*
 * Base for callbacks that handle only success; onError just logs the exception under this class's
 * tag.
 */
package us.renbenix.lib.async;

import com.renbenix.lib.log.GLogger;

public abstract class AsyncSuccessResult<T> extends AsyncResult<T> {
    private static final String TAG = AsyncSuccessResult.class.getSimpleName();

    @Override
    public void onError(Exception e) {
        GLogger.e(TAG, e);
    }
}
