package com.renbenix.album.data;

/**
 * Base of everything the album data manager hands out: a named object with a data version that
 * changes whenever its content does.
 */
public abstract class MediaObject {

    private static long sVersionSerial = 0;

    protected final MediaPath mPath;

    protected long mDataVersion;

    public MediaObject(MediaPath path, long version) {
        path.setObject(this);
        mPath = path;
        mDataVersion = version;
    }

    public MediaPath getPath() {
        return mPath;
    }

    /**
     * Objects that cannot be deleted on their own (sets delete their items by path) throw.
     */
    public void delete() {
        throw new UnsupportedOperationException();
    }

    public static synchronized long nextVersionNumber() {
        return ++sVersionSerial;
    }
}
