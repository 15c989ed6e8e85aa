package com.renbenix.camera360.effect.model.entity;

/**
 * One row of the "effect" table, field for field in the table's column order (id and the locale
 * and reserved columns aside). The command and texture fields hold the stored strings; Effect
 * reads them.
 */
public class EffectBean {

    public String key;
    public String type;
    public String name;
    public String description;
    public int version;
    public String requirementStr;
    public String icon;
    public int realRender;
    public String preCmdStr;
    public String gpuCmdStr;
    public String cpuCmd;
    public String textureStr;
    public String typeKey;
    public int idxInType;
    public String packKey;
    public int idxInPack;
    public int installation;
    public long installTime;
    public int isNew;
    public String paramStr;
}
