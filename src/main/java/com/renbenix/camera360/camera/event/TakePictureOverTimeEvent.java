package com.renbenix.camera360.camera.event;

import com.renbenix.lib.eventbus.BaseEvent;

/**
 * Taking a picture did not finish in time; the picture preview clears itself.
 */
public class TakePictureOverTimeEvent extends BaseEvent {
}
