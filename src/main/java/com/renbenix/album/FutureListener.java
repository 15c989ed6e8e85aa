package com.renbenix.album;

/**
 * Told on the worker thread when a job of the AlbumThreadPool has finished, been cancelled or
 * failed.
 */
public interface FutureListener<T> {
    void onFutureDone(Future<T> future);
}
