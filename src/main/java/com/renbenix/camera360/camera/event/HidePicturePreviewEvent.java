package com.renbenix.camera360.camera.event;

import com.renbenix.lib.eventbus.BaseEvent;

/**
 * The picture preview is closed: after a save, or after a discard (then eventFromCancel is true).
 */
public class HidePicturePreviewEvent extends BaseEvent {
    /**
     * True when the hide comes from discarding the picture.
     */
    public boolean eventFromCancel = false;
}
