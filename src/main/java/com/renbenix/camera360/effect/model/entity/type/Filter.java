/*
 * Builds an Effect from an EffectBean and tags it with the Filter type name at construction. It
 * also defines the key of its opacity parameter.
 */
package com.renbenix.camera360.effect.model.entity.type;

import com.renbenix.camera360.effect.model.entity.Effect;
import com.renbenix.camera360.effect.model.entity.EffectBean;

public class Filter extends Effect {

    private static final String TAG = Filter.class.getSimpleName();
    public static final String PARAM_KEY_OPACITY = "EffectOpacity";

    public Filter(EffectBean bean) {
        super(bean);
        super.setType(Type.Filter.name());
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        Filter cloneObject = null;

        // A failed superclass copy is logged instead of rethrown, and the null check below then
        // returns a new Filter sharing this one's bean.
        try {
            cloneObject = (Filter)super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        if(cloneObject == null) {
            cloneObject = new Filter(this.getBean());
        }

        return cloneObject;
    }

}
