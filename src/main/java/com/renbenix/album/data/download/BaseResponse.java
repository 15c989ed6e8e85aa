/*
 * Holds a server reply's status, message and typed data; success requires status 200 together with
 * message succ.
 */
package com.renbenix.album.data.download;

public class BaseResponse<T> {
    public String message;
    public int status;
    public T data;
    public static final int STATUS_OK = 200;

    public boolean isSuccess() {
        return status == STATUS_OK && message.equals("succ");
    }

    public Exception toException() {
        return new Exception(message + "{" + status + "}");
    }
}
