package com.renbenix.album.data;

import android.net.Uri;

import com.renbenix.album.PGAlbumApp;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Watches a content Uri for a media set. A change marks it dirty and tells the set's listeners;
 * the set calls isDirty() when it reloads, which also clears the mark. It starts dirty so that
 * the first reload loads.
 */
public class DataNotifier {

    private final MediaSet mMediaSet;
    private final AtomicBoolean mContentDirty = new AtomicBoolean(true);

    public DataNotifier(MediaSet set, Uri uri, PGAlbumApp application) {
        mMediaSet = set;
        application.getAlbumDataManager().registerDataNotifier(uri, this);
    }

    public boolean isDirty() {
        return mContentDirty.compareAndSet(true, false);
    }

    public void onChange(boolean selfChange) {
        if (mContentDirty.compareAndSet(false, true)) {
            mMediaSet.notifyContentChanged();
        }
    }
}
