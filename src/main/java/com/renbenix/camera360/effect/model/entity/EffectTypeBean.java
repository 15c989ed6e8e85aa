package com.renbenix.camera360.effect.model.entity;

/**
 * One row of the "effect_type" table, field for field in the table's column order (id and the
 * locale and reserved columns aside; optime is the opTime column).
 */
public class EffectTypeBean {

    public String key;
    public String type;
    public String name;
    public String tag;
    public String description;
    public String icon;
    public long optime;
    public int isNew;
}
