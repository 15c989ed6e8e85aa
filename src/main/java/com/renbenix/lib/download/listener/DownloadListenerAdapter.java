/*
 * Gives empty bodies for every DownloadListener callback, so a subclass overrides only the
 * download events it needs and ignores the rest.
 */
package com.renbenix.lib.download.listener;

import com.renbenix.lib.download.Config;

public class DownloadListenerAdapter implements DownloadListener {

    @Override
    public void onStart(final Config config) {
    }

    @Override
    public void onFailed(final Config config, final Throwable throwable) {
    }

    @Override
    public void onPause(final Config config, final Throwable throwable) {
    }

    @Override
    public void onComplete(final Config config) {
    }
}
