package com.renbenix.camera360.camera.focus;

import android.graphics.Point;

/**
 * What {@link com.renbenix.camera360.lib.camera.lib.FocusManager} asks of the screen that holds the
 * camera: run or cancel the device focus, take the picture, and show the focus indicator.
 */
public interface IAutoFocusCallBack {
    void autoFocus();

    void cancelAutoFocus();

    void setFocusParameters();

    /**
     * Takes the picture; false when the screen could not start it.
     */
    boolean capture();

    void showStart();

    void showSuccess(boolean timeout);

    void showFail(boolean timeout);

    void clear();

    void onSetFocusArea(int x, int y, int previewWidth, int previewHeight);

    void onSetFocusSize(int width, int height);

    void onResetFocusArea();

    /**
     * The size of the focus indicator in preview pixels, used as the size of the focus area.
     */
    Point getFocusSize();
}
