package com.renbenix.camera360.effect.model;

import com.renbenix.camera360.base.BaseModel;
import com.renbenix.camera360.effect.model.entity.Effect;
import com.renbenix.camera360.effect.model.entity.EffectType;

import java.io.File;
import java.util.List;

/**
 * The effect catalog: lookups of installed effect types and effects, new flags and uninstalling.
 */
public interface IEffectModel {

    /**
     * Old scene-template effect aliases and the aliases that replace them, pairwise by index, and
     * CPU effect parameters with their GPU counterparts, pairwise by index. The app ships no scene
     * templates, so no pairs are known and both tables are empty.
     */
    String[] sSceneEffectOldValue = new String[0];
    String[] sSceneEffectNewValue = new String[0];
    String[] sSceneCPUEffectValue = new String[0];
    String[] sSceneGPUEffectValue = new String[0];

    void destroy();

    /** Never null. */
    List<EffectType> getEffectTypes(Effect.Type type);

    /** Never null. */
    List<Effect> getEffects(EffectType effectType);

    EffectType getEffectTypeByKey(String typeKey);

    /** Never null. */
    List<Effect> getEffectsByTypeKey(String typeKey);

    List<Effect> getEffectsByPackKey(String packKey);

    /** EffectType.EFFECT_TYPE_FILTER_NONE when the key is unknown. */
    EffectType getEffectTypeByEffectKey(String effectKey);

    /** Effect.EFFECT_FILTER_NONE when the key is unknown. */
    Effect getEffectByKey(String effectKey);

    List<String> getPackKeyListInEffectType(EffectType effectType);

    File getInstalledDir(String packKey);

    void clearEffectTypeNewFlag(String typeKey);

    void clearEffectNewFlag(String effectKey);

    boolean uninstall(String effectKey, BaseModel.Callback callback);

    boolean updateFrontImage(String downloadUrl, String sign);

    boolean updateEffectTypeList(List<EffectType> effectTypeList, List<EffectType> uninstalledTypeList);

    String getShaderDir();
}
