package com.renbenix.album.data.loader;

/**
 * Told when a loader starts reading its set and when it is done (loadFailed when the set could
 * not be read).
 */
public interface DataLoadingListener {
    void onLoadingStarted();

    void onLoadingFinished(boolean loadFailed);
}
