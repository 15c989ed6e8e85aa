package com.renbenix.camera360.effect.model.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of effects (one row of "effect_type") and the installed effects of the group, in their
 * order within it.
 */
public class EffectType implements Cloneable {

    /** The type of Effect.EFFECT_FILTER_NONE; it holds only that effect. */
    public static final EffectType EFFECT_TYPE_FILTER_NONE;

    static {
        EffectTypeBean bean = new EffectTypeBean();
        bean.key = "C360_Type_None";
        bean.name = "C360_Type_None";
        bean.type = Effect.Type.Filter.name();
        EFFECT_TYPE_FILTER_NONE = new EffectType(bean);
        List<Effect> effects = new ArrayList<Effect>();
        effects.add(Effect.EFFECT_FILTER_NONE);
        EFFECT_TYPE_FILTER_NONE.setEffects(effects);
    }

    private final EffectTypeBean mBean;
    private List<Effect> mEffects;
    private String mResourceDir;
    private int mColor;

    public EffectType(EffectTypeBean bean) {
        mBean = bean;
    }

    public EffectTypeBean getBean() {
        return mBean;
    }

    public String getKey() {
        return mBean.key;
    }

    public String getName() {
        return mBean.name;
    }

    public long getOptime() {
        return mBean.optime;
    }

    public void setIsNew(int isNew) {
        mBean.isNew = isNew;
    }

    public void setResourceDir(String resourceDir) {
        mResourceDir = resourceDir;
    }

    public void setColor(int color) {
        mColor = color;
    }

    /** The list itself, not a copy: callers add to it. */
    public List<Effect> getEffects() {
        return mEffects;
    }

    public void setEffects(List<Effect> effects) {
        mEffects = effects;
    }

    public void addEffect(Effect effect) {
        if (mEffects == null) {
            mEffects = new ArrayList<Effect>();
        }
        mEffects.add(effect);
    }

    /**
     * The effect at index, wrapping at both ends: -1 gives the last effect and size gives the
     * first, so stepping past either end goes round. Null when the type has no effects.
     */
    public Effect getEffect(int index) {
        if (mEffects == null || mEffects.isEmpty()) {
            return null;
        }
        int size = mEffects.size();
        return mEffects.get(((index % size) + size) % size);
    }

    /** The position of the effect with this key in the type, or -1. */
    public int getIndexOfEffectName(String effectKey) {
        if (mEffects != null && effectKey != null) {
            for (int i = 0; i < mEffects.size(); i++) {
                if (effectKey.equals(mEffects.get(i).getKey())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** A copy that shares the bean and, until setEffects, the effect list. */
    @Override
    public EffectType clone() {
        try {
            return (EffectType) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
