package com.renbenix.camera360.effect.model;

import com.renbenix.camera360.effect.model.entity.Effect;
import com.renbenix.camera360.effect.model.entity.EffectBean;
import com.renbenix.camera360.effect.model.entity.type.CameraFilter;
import com.renbenix.camera360.effect.model.entity.type.Filter;

import java.io.File;

public final class ResourceManagerUtils {

    private ResourceManagerUtils() {
    }

    /**
     * The resource folder of an effect type: its installed dir, which holds the icon and texture
     * folders. Ends with a separator.
     */
    public static String getIconPathByType(File typeDir) {
        return typeDir.getAbsolutePath() + File.separator;
    }

    /** The Effect subclass for the row's type ("Filter", "CameraFilter", case ignored), else Effect. */
    public static Effect getEffectSubObjectByTypeKey(String type, EffectBean bean) {
        if (Effect.Type.CameraFilter.name().equalsIgnoreCase(type)) {
            return new CameraFilter(bean);
        } else if (Effect.Type.Filter.name().equalsIgnoreCase(type)) {
            return new Filter(bean);
        }
        return new Effect(bean);
    }
}
