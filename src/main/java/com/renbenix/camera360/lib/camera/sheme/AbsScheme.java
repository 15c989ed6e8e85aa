/*
 * Template for reading one camera setting: analyse stores the current value as the default, asks
 * the subclass for candidate values, and caches both with a support flag.
 */
package com.renbenix.camera360.lib.camera.sheme;

import android.hardware.Camera;

public abstract class AbsScheme<T> implements SchemeInterface<T> {

    private boolean isSupport = false;
    private T[] mValuse;
    private T mDefValue;

    @Override
    public T[] analyse(Camera.Parameters param) throws Exception {
        mDefValue = getCurrValue(param);
        mValuse = doAnalyse(param);
        // The setting counts as supported only with at least two candidates; a null array, or one
        // with zero or one entry, gives false.
        isSupport = (mValuse != null && mValuse.length > 1);
        return mValuse;
    }

    protected abstract T[] doAnalyse(Camera.Parameters param);

    public T[] getValse() {
        return mValuse;
    }

    public T getDefValue() {
        return mDefValue;
    }

    public boolean isSupport() {
        return isSupport;
    }
}
