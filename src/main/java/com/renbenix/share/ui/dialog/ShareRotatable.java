package com.renbenix.share.ui.dialog;

/**
 * Indicates the components could be rotated according to the orientation
 * of device.
 *
 */
public interface ShareRotatable {

    /**
     * Sets the components showing in this ShareRotatable to specified orientation.
     *
     * @param orientation The orientation.
     * @param animation   Whether should rotate with animation.
     */
    void setOrientation(int orientation, boolean animation);

}
