package com.renbenix.camera360.lib.camera.sheme;

import android.hardware.Camera;

/**
 * Reads one camera parameter: the values the camera offers and the one it has now.
 */
public interface SchemeInterface<T> {
    T[] analyse(Camera.Parameters param) throws Exception;

    T getCurrValue(Camera.Parameters param);
}
