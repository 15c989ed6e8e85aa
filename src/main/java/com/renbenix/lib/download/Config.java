package com.renbenix.lib.download;

/**
 * Describes one download; it is handed to each {@link com.renbenix.lib.download.listener.DownloadListener}
 * callback to tell which download the callback is about.
 */
public class Config {
}
