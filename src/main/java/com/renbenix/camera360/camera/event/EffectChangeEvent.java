/*
 * Event carrying a pair of effect keys. The constructor takes the type key first and the
 * sub-effect key second, which is the reverse of the field order.
 */
package com.renbenix.camera360.camera.event;

import com.renbenix.lib.eventbus.BaseEvent;

public class EffectChangeEvent extends BaseEvent {
    private String subEffectKey = null;//子特效 key
    private String effectTypeKey = null; //特效类型的 key

    public EffectChangeEvent(String effectTypeKey, String subEffectKey) {
        this.subEffectKey = subEffectKey;
        this.effectTypeKey = effectTypeKey;
    }

    public String getSubEffectKey() {
        return subEffectKey;
    }
    public String getEffectTypeKey(){
        return effectTypeKey;
    }

}
