package com.renbenix.camera360.lib.ui;

/**
 * Something that turns its content to follow the device orientation (0, 90, 180 or 270 degrees).
 */
public interface Rotatable {
    void setOrientation(int orientation, boolean animation);
}
