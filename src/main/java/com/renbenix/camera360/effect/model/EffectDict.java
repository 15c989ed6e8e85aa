package com.renbenix.camera360.effect.model;

import com.renbenix.camera360.effect.model.entity.Effect;
import com.renbenix.camera360.effect.model.entity.EffectType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The effect catalog as loaded from the database: effect types by key and effects by key, both in
 * the order they were read.
 */
public class EffectDict {

    private final Map<String, EffectType> mEffectTypeMap = new LinkedHashMap<String, EffectType>();
    private final Map<String, Effect> mEffectMap = new LinkedHashMap<String, Effect>();

    /** The map itself: the loader fills it. */
    public Map<String, EffectType> getEffectTypeMap() {
        return mEffectTypeMap;
    }

    /** The map itself: the loader fills it. */
    public Map<String, Effect> getEffectMap() {
        return mEffectMap;
    }

    /**
     * The types whose type column names the given kind (case ignored, e.g. "filter" for
     * Effect.Type.Filter), in load order.
     */
    public List<EffectType> getEffectTypeList(Effect.Type type) {
        List<EffectType> list = new ArrayList<EffectType>();
        for (EffectType effectType : mEffectTypeMap.values()) {
            String kind = effectType.getBean().type;
            if (type != null && type.name().equalsIgnoreCase(kind)) {
                list.add(effectType);
            }
        }
        return list;
    }
}
