package com.renbenix.camera360.camera.focus;

/**
 * A view that shows the state of a focus: running, succeeded, failed, or nothing.
 */
public interface IFocusIndicator {
    void showStart();

    void showSuccess(boolean clear);

    void showFail(boolean clear);

    void clear();
}
