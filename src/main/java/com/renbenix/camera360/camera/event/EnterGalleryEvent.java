package com.renbenix.camera360.camera.event;

import com.renbenix.lib.eventbus.BaseEvent;

/**
 * Asks the camera screen to open the gallery.
 */
public class EnterGalleryEvent extends BaseEvent {
}
