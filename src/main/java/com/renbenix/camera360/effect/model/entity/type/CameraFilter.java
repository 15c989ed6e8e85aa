/*
 * Wraps an EffectBean as an Effect whose type is set to the CameraFilter name when it is built. It
 * also defines the key used for its opacity parameter.
 */
package com.renbenix.camera360.effect.model.entity.type;

import com.renbenix.camera360.effect.model.entity.Effect;
import com.renbenix.camera360.effect.model.entity.EffectBean;

public class CameraFilter extends Effect {

    private static final String TAG = CameraFilter.class.getSimpleName();
    public static final String PARAM_KEY_OPACITY = "EffectOpacity";

    public CameraFilter(EffectBean bean) {
        super(bean);
        super.setType(Type.CameraFilter.name());
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        CameraFilter cloneObject = null;

        // If the superclass copy throws, the trace is printed and the fallback below builds a
        // fresh instance on the same bean, so the result is never null.
        try {
            cloneObject = (CameraFilter)super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        if(cloneObject == null) {
            cloneObject = new CameraFilter(this.getBean());
        }

        return cloneObject;
    }

}
