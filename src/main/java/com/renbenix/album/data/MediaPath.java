package com.renbenix.album.data;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Names a media object: a prefix such as "/cloud/image/item" or "/cloud/all" and an identity
 * (a photo id, an album id). A cloud item also carries an option identity, its photo key.
 * <p>
 * The object made for a name is remembered (weakly) under prefix + identity, so every MediaPath
 * of the same name finds it again through getObject() while it is alive: a set reuses its items,
 * and the data manager reuses its sets.
 */
public class MediaPath {

    private static final HashMap<String, WeakReference<MediaObject>> sObjects =
            new HashMap<String, WeakReference<MediaObject>>();

    private final String mPrefix;
    private final String mIdentity;
    private String mOptionIdentity;

    public MediaPath(String prefix, String identity) {
        mPrefix = prefix;
        mIdentity = identity;
    }

    public String getPrefix() {
        return mPrefix;
    }

    public String getIdentity() {
        return mIdentity;
    }

    public String getOptionIdentity() {
        return mOptionIdentity;
    }

    public void setOptionIdentity(String optionIdentity) {
        mOptionIdentity = optionIdentity;
    }

    /**
     * The live object of this name, or null if none was made or it was collected.
     */
    public MediaObject getObject() {
        synchronized (sObjects) {
            WeakReference<MediaObject> ref = sObjects.get(toString());
            return ref == null ? null : ref.get();
        }
    }

    void setObject(MediaObject object) {
        synchronized (sObjects) {
            sObjects.put(toString(), new WeakReference<MediaObject>(object));
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MediaPath)) return false;
        return toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    /**
     * "prefix/identity", e.g. "/cloud/image/item/123": the name under which the object is kept
     * and the key of its cached thumbnails.
     */
    @Override
    public String toString() {
        return mPrefix + "/" + mIdentity;
    }
}
