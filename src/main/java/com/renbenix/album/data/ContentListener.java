/*
 * Declares one no-argument callback, onContentDirty, for implementers to receive.
 */
package com.renbenix.album.data;

public interface ContentListener {
    public void onContentDirty();
}
