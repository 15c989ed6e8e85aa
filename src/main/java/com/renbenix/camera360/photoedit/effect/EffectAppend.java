package com.renbenix.camera360.photoedit.effect;

import com.renbenix.camera360.effect.model.entity.Effect;

/**
 * Extra settings of an effect chosen per picture (e.g. where the tilt-shift line lies). They are
 * added to the effect's command and stored with the picture as JSON; EffectFactory.getEffectAppend
 * builds them back from that JSON.
 */
public abstract class EffectAppend implements Cloneable {

    /**
     * The settings as command parameters: for the GPU engine when JPG is true, else for the CPU
     * engine; null when there is nothing to add.
     */
    public abstract String getEffectAppendParam(boolean JPG, int picRotation, Effect effect);

    /** The settings as JSON, the form the factory reads back. */
    public abstract String toJson();

    public abstract EffectAppend makeCopy();
}
