/*
 * Callbacks for a download run: the remaining queue size after adds, per-request progress, and
 * each request's complete, error or cancel outcome.
 */
package com.renbenix.album.data.image.download;

import us.renbenix.baby360.download.Request;

public interface ImageDownloadListener {
    void onRemainSizeChange(int remainSize);
    void onDownloadComplete(Request request);

    void onDownloadProgress(Request request, int downloaded, int total);

    void onDownloadError(Request request);

    void onDownloadCancel(Request request);
}
