/*
 * Callbacks the dispatcher thread calls after a download succeeds or fails.
 */
package us.renbenix.baby360.download;

public interface BabyImageDownloadListener {
    void onDownloadComplete(Request request);

    void onDownloadError(Request request);

}
