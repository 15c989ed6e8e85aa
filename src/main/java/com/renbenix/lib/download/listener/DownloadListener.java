package com.renbenix.lib.download.listener;

import com.renbenix.lib.download.Config;

/**
 * Callbacks of a download, each told which download (its {@link Config}) it is about.
 */
public interface DownloadListener {

    void onStart(Config config);

    void onFailed(Config config, Throwable throwable);

    void onPause(Config config, Throwable throwable);

    void onComplete(Config config);
}
