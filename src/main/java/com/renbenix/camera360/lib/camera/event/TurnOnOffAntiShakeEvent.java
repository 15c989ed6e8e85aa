/*
 * Event-bus message carrying one flag that says whether anti-shake is turned on or off.
 */
package com.renbenix.camera360.lib.camera.event;

import com.renbenix.lib.eventbus.BaseEvent;

public class TurnOnOffAntiShakeEvent extends BaseEvent{

    private boolean mIsOn = false;

    public TurnOnOffAntiShakeEvent(boolean isOn) {
        mIsOn = isOn;
    }

    public boolean isAntiShakeOn() {
        return mIsOn;
    }
}
