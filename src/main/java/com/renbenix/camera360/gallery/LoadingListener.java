/*
 * A pair of callbacks, signalled when a load begins and when it ends.
 */
package com.renbenix.camera360.gallery;

public interface LoadingListener {
    public void onLoadingStarted();
    public void onLoadingFinished();
}
