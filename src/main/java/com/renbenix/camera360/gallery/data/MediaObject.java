package com.renbenix.camera360.gallery.data;

/**
 * Base of every gallery object (sets and items). It keeps its Path (and puts itself on it, so
 * DataManager finds it again), a data version that grows when its content changes, and the
 * listener and cancel flag of a running delete.
 */
public abstract class MediaObject {

    private static long sVersionSerial = 0;

    protected final Path mPath;
    protected long mDataVersion;

    /**
     * Told about deletes started through DataManager.deleteBatch.
     */
    protected SyncListener mListener;

    private volatile boolean mDeleteCancel = false;

    public MediaObject(Path path, long version) {
        path.setObject(this);
        mPath = path;
        mDataVersion = version;
    }

    public static synchronized long nextVersionNumber() {
        return ++sVersionSerial;
    }

    public Path getPath() {
        return mPath;
    }

    /**
     * Removes the object from storage; isFromUser (or isSync) says whether the store rows go too.
     * Objects that cannot be deleted throw.
     */
    public void delete(boolean isFromUser) {
        throw new UnsupportedOperationException();
    }

    public void setSyncListener(SyncListener listener) {
        mListener = listener;
    }

    /**
     * Asks a running deleteBatch to stop after the item it is on.
     */
    public void cancelDelete() {
        mDeleteCancel = true;
    }

    protected boolean isDeleteCancel() {
        return mDeleteCancel;
    }

    protected void resetCancelDelete() {
        mDeleteCancel = false;
    }

    /**
     * Told when a set's sync ends (resultCode 0 done, 1 cancelled, 2 failed) and, during a batch
     * delete, after each item and when the delete was cancelled.
     */
    public interface SyncListener {
        void onSyncDone(MediaSet mediaSet, int resultCode);

        default void onDelete(int deletedCount) {
        }

        default void onDeleteCancel() {
        }
    }
}
