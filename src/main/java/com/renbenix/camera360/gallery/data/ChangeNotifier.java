package com.renbenix.camera360.gallery.data;

import android.net.Uri;

import java.util.concurrent.atomic.AtomicBoolean;

import us.renbenix.baby360.Baby360Application;

/**
 * Watches a content URI for one set (through the DataManager's content observers). A change marks
 * the set dirty and tells its content listeners; the set's reload() reads and clears the mark.
 * A new notifier starts dirty, so the set's first reload() loads it.
 */
public class ChangeNotifier {

    private final MediaSet mMediaSet;
    private final AtomicBoolean mContentDirty = new AtomicBoolean(true);

    public ChangeNotifier(MediaSet set, Uri uri, Baby360Application application) {
        mMediaSet = set;
        application.getDataManager().registerChangeNotifier(uri, this);
    }

    /**
     * True once after each change.
     */
    public boolean isDirty() {
        return mContentDirty.compareAndSet(true, false);
    }

    public void onChange(boolean selfChange) {
        if (mContentDirty.compareAndSet(false, true)) {
            mMediaSet.notifyContentChanged();
        }
    }
}
