package com.renbenix.album.data.download;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

/**
 * Opens a stream for a URI the way the image loader does (http/https, file, content, assets,
 * drawable). The cloud album and the download services use it outside the image loader:
 * getStream(uri, null) hands back the body to read.
 */
public class PGImageDownloader extends BaseImageDownloader {

    public PGImageDownloader(Context context) {
        super(context);
    }

    /**
     * @param connectTimeout connect timeout in ms
     * @param readTimeout    read timeout in ms
     */
    public PGImageDownloader(Context context, int connectTimeout, int readTimeout) {
        super(context, connectTimeout, readTimeout);
    }
}
