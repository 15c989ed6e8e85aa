package com.renbenix.camera360.camera.event;

import com.renbenix.lib.eventbus.BaseEvent;

/**
 * The shutter button was pressed.
 */
public class OnShutterBtnClickEvent extends BaseEvent {
}
