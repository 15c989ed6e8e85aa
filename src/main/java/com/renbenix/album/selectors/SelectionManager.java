package com.renbenix.album.selectors;

import android.content.Context;

import com.renbenix.album.data.MediaSet;

/**
 * Selection of the full-image page, over the same set as the album grid.
 */
public class SelectionManager {

    private MediaSet mSourceMediaSet;

    /**
     * isAlbum is false for the full-image page, which selects only the photo shown.
     */
    public SelectionManager(Context context, boolean isAlbum) {
    }

    public void setSourceMediaSet(MediaSet set) {
        mSourceMediaSet = set;
    }
}
