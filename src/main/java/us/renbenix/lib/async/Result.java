package us.renbenix.lib.async;

/**
 * Either a value or an error. AsyncFutureAdapter.adaptError returns one to turn a failure into a
 * success (Result.success) or to pass it on (Result.error).
 */
public final class Result<T> {

    private final T mValue;
    private final Exception mError;

    private Result(T value, Exception error) {
        mValue = value;
        mError = error;
    }

    public static <T> Result<T> success(T value) {
        return new Result<T>(value, null);
    }

    public static <T> Result<T> error(Exception error) {
        return new Result<T>(null, error);
    }

    boolean isSuccess() {
        return mError == null;
    }

    T getValue() {
        return mValue;
    }

    Exception getError() {
        return mError;
    }

    /**
     * Hands the value or the error to the callback.
     */
    void deliver(AsyncResult<T> result) {
        if (isSuccess()) {
            result.onSuccess(mValue);
        } else {
            result.onError(mError);
        }
    }
}
