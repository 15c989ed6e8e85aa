/*
 * Event with no payload; its type alone is the message.
 */
package com.renbenix.camera360.camera.event;

import com.renbenix.lib.eventbus.BaseEvent;

public class ShowCameraFragmentEvent extends BaseEvent {

    public ShowCameraFragmentEvent() {
    }
}
