package us.renbenix.lib.async;

/**
 * Callback for a task outcome. Success and error must be handled, and progress is optional.
 */
public abstract class AsyncResult<T> {

    /**
     * Notify successful
     */
    public abstract void onSuccess(T result);

    /**
     * Notify error occurred
     */
    public abstract void onError(Exception e);

    /**
     * Notify task progress, You can override this for progress callback.
     */
    public void onProgress(int percent) {

    }

}
