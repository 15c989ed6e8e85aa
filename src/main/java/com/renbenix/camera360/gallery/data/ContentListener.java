/*
 * Callback contract for being told that watched content has become dirty.
 */
package com.renbenix.camera360.gallery.data;

public interface ContentListener {
    public void onContentDirty();
}
