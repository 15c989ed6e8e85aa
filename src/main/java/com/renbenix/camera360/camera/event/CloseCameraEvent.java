package com.renbenix.camera360.camera.event;

import com.renbenix.lib.eventbus.BaseEvent;

/**
 * The camera is closing; the picture preview clears itself.
 */
public class CloseCameraEvent extends BaseEvent {
}
