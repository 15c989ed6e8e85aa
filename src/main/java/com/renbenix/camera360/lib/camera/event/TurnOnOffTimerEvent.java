/*
 * Event that carries whether the timer should be switched on or off, read back through isTimerOn.
 */
package com.renbenix.camera360.lib.camera.event;

import com.renbenix.lib.eventbus.BaseEvent;

public class TurnOnOffTimerEvent extends BaseEvent {

    private boolean mIsOn = false;

    public TurnOnOffTimerEvent(boolean isOn) {
        mIsOn = isOn;

    }

    public boolean isTimerOn() {
        return mIsOn;
    }

}
