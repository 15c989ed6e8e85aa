package com.renbenix.camera360.gallery;

import java.util.HashMap;

/**
 * Objects handed from a page that closes to the page that resumes after it (e.g. the photo page's
 * fall-back animation). The store is emptied once the next page has resumed.
 */
public class TransitionStore {

    private HashMap<Object, Object> mStorage = new HashMap<Object, Object>();

    public void put(Object key, Object value) {
        mStorage.put(key, value);
    }

    public Object get(Object key) {
        return mStorage.get(key);
    }

    public void clear() {
        mStorage.clear();
    }
}
