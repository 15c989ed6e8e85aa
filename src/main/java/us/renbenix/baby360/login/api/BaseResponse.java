/*
 * Holds a parsed API reply with its status, message and payload.
 */
package us.renbenix.baby360.login.api;

/**
 * Used for parsing api response.
 */
public class BaseResponse<T> {

    public static final int STATUS_OK = 200;

    public int status;
    public String message;
    public T data;

    public boolean isSuccess() {
        // Requires both status 200 and the exact message "succ".
        return status == STATUS_OK && "succ".equals(message);
    }

    public Exception toException() {
        return new Exception(message + "{" + status + "}");
    }
}
