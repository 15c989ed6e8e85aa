package com.renbenix.album;

/**
 * The handle of a job submitted to the AlbumThreadPool: it can be cancelled, and get() waits for
 * the result (null when the job was cancelled or failed).
 */
public interface Future<T> {
    void cancel();

    boolean isCancelled();

    T get();
}
