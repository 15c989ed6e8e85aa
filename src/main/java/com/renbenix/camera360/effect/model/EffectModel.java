/*
 * Serves effect and effect-type lookups from one process-wide instance, backed by an
 * EffectResourceManager and an EffectDict loaded for the default locale. getInstance creates the
 * instance lazily and calls init, which builds and initializes the manager and loads the
 * dictionary, doing so only once until destroy clears the flag. Each query reloads the dictionary
 * if it has been dropped, and most fall back to an empty list or a none effect instead of null.
 * Clearing a new flag changes the in-memory object at once and writes the database on a background
 * task. Static tables map old and CPU scene parameters to their current and GPU forms.
 */
package com.renbenix.camera360.effect.model;

import android.content.Context;
import android.os.AsyncTask;

import com.renbenix.camera360.base.BaseModel;
import com.renbenix.camera360.downLoad.DownLoadTool;
import com.renbenix.camera360.effect.model.entity.Effect;
import com.renbenix.camera360.effect.model.entity.EffectType;
import com.renbenix.lib.log.GLogger;
import com.renbenix.lib.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import us.renbenix.baby360.Baby360Application;
import us.renbenix.cloudshare.support.HelperConsole;

public class EffectModel implements IEffectModel {
    private final String TAG = EffectModel.class.getSimpleName();
    private static EffectModel sInstance;

    private EffectResourceManager mEffectResourceManager;
    private EffectDict mEffectDict;
    /**
     * Maps an old scene effect parameter to its current one. Both maps are filled once by the
     * static block.
     */
    private static Map<String, String> sSceneEffectConvertMap = new HashMap<String, String>();
    /**
     * Maps a CPU effect parameter to its GPU counterpart.
     */
    private static Map<String, String> sSceneGPUEffectConvertMap = new HashMap<String, String>();

    /**
     * NO_SUPPORT_FOR_GPU drops effects that have no GPU command, and EFFECT_NONE drops the none
     * filter.
     */
    public enum Filter {
        NO_SUPPORT_FOR_GPU, EFFECT_NONE,
    }

    static {
        // Arrays are paired by index up to the shorter length, so extra entries in the longer one
        // get no mapping. A repeated key keeps its last value.
        int len = sSceneEffectOldValue.length;
        if (sSceneEffectOldValue.length > sSceneEffectNewValue.length) {
            len = sSceneEffectNewValue.length;
        }
        for (int i = 0; i < len; i++) {
            sSceneEffectConvertMap.put(sSceneEffectOldValue[i], sSceneEffectNewValue[i]);
        }

        len = sSceneCPUEffectValue.length;
        if (sSceneCPUEffectValue.length > sSceneGPUEffectValue.length) {
            len = sSceneGPUEffectValue.length;
        }

        for (int i = 0; i < len; i++) {
            sSceneGPUEffectConvertMap.put(sSceneCPUEffectValue[i], sSceneGPUEffectValue[i]);
        }
    }

    /**
     * Both converters return null when the parameter has no mapping.
     */
    public static String getEffectParamByOldParam(String oldParam) {
        return sSceneEffectConvertMap.get(oldParam);
    }

    public static String getEffectParam(String cpuParam) {
        return sSceneGPUEffectConvertMap.get(cpuParam);
    }

    /**
     * Makes init run its work once. destroy clears it.
     */
    private boolean mInitialized;

    private EffectModel() {
        mInitialized = false;
    }

    /**
     * init runs on every call but returns at once after the first success. The lock stops two
     * first callers from creating two instances.
     */
    public static synchronized EffectModel getInstance() {
        if (sInstance == null) {
            sInstance = new EffectModel();
        }
        sInstance.init(Baby360Application.getAppContext());
        return sInstance;
    }

    protected synchronized void init(Context context) {
        if (mInitialized) {
            GLogger.d(TAG, "EffectModel already initialized");
            return;
        }

        // The manager must exist and be initialized before loadEffectDict, which reads through it.
        mEffectResourceManager = new EffectResourceManager(context, this);

        mEffectResourceManager.init();
        loadEffectDict();
        // Set only after loading succeeds, so if building or loading throws, the next getInstance
        // tries again.
        mInitialized = true;
    }

    protected synchronized void loadEffectDict() {
        GLogger.i(TAG, "Load effect dict");

        mEffectDict = mEffectResourceManager.loadEffectDict(Locale.getDefault());
    }

    @Override
    public synchronized void destroy() {
        // The dictionary is dropped without a reload, and with the flag cleared the next
        // getInstance builds a new manager.
        mEffectResourceManager.destroy();
        invalidEffectDict(false);
        mInitialized = false;
    }

    /**
     * With reloadDict false, the next query reloads lazily. With true, the reload happens now
     * under this lock.
     */
    public synchronized void invalidEffectDict(boolean reloadDict) {
        GLogger.i(TAG, "Invalid effect dict");
        mEffectDict = null;
        if (reloadDict) {
            loadEffectDict();
        }
    }

    /**
     * Never returns null: a missing dictionary or type gives a new empty list.
     */
    @Override
    public List<EffectType> getEffectTypes(Effect.Type type) {
        List<EffectType> effectTypeList = null;
        if (mEffectDict == null) {
            loadEffectDict();
        }
        if (mEffectDict != null) {
            effectTypeList = mEffectDict.getEffectTypeList(type);
        }
        if (effectTypeList == null) {
            effectTypeList = new ArrayList<>();
        }
        return effectTypeList;
    }

    /**
     * A null or empty filter returns the plain list. Otherwise types with no effects are skipped,
     * the rest are filtered into copies, and a copy is kept only if some effect survives.
     */
    public List<EffectType> getEffectTypes(Effect.Type type, Filter[] filter) {
        List<EffectType> effectTypeList;
        if (filter == null || filter.length == 0) {
            effectTypeList = getEffectTypes(type);
        } else {
            effectTypeList = new ArrayList<EffectType>();
            for (EffectType effectType : getEffectTypes(type)) {
                if (effectType.getEffects() != null && effectType.getEffects().size() > 0) {
                    effectType = doEffectTypeFilter(effectType, filter);
                    if (effectType != null && effectType.getEffects().size() > 0) {
                        effectTypeList.add(effectType);
                    }
                }
            }
        }
        return effectTypeList;
    }

    /**
     * The clone gets a fresh empty list, and only the effects that pass are added to it.
     */
    protected EffectType doEffectTypeFilter(EffectType effectType, Filter[] filter) {
        EffectType filteredType = effectType.clone();
        filteredType.setEffects(new ArrayList<Effect>());
        for (Effect effect : effectType.getEffects()) {
            boolean bNoEffect = isEffectFiltered(effect, filter);
            if (!bNoEffect) {
                filteredType.addEffect(effect);
            }
        }

        return filteredType;
    }

    /**
     * One matching filter excludes the effect, and the loop stops there. Example: with EFFECT_NONE
     * then NO_SUPPORT_FOR_GPU, an ordinary effect lacking a GPU command passes the first check but
     * fails the second, so it is excluded.
     */
    private boolean isEffectFiltered(Effect effect, Filter[] filter) {
        boolean bNoEffect = false;
        for (Filter f : filter) {

            switch (f) {
                case NO_SUPPORT_FOR_GPU:
                    bNoEffect = !effect.haveGPUCmd();
                    break;
                case EFFECT_NONE:
                    bNoEffect = effect.getKey().equals(Effect.EFFECT_FILTER_NONE.getKey());
                    break;
            }
            if (bNoEffect) {
                break;
            }
        }
        return bNoEffect;
    }

    @Override
    public List<Effect> getEffects(EffectType effectType) {
        List<Effect> effectList = null;
        if (effectType == null) {
            effectList = new ArrayList<>();
        } else {
            if (mEffectDict == null) {
                loadEffectDict();
            }
            if (mEffectDict != null) {
                effectList = getEffectsByTypeKey(effectType.getKey());
            }

            if (effectList == null) {
                effectList = new ArrayList<>();
            }
        }

        return effectList;
    }

    /**
     * Unlike most lookups here, this one returns null for an unknown key or a missing dictionary.
     */
    @Override
    public EffectType getEffectTypeByKey(String typeKey) {
        EffectType effectType = null;
        if (mEffectDict == null) {
            loadEffectDict();
        }
        if (mEffectDict != null) {
            effectType = mEffectDict.getEffectTypeMap().get(typeKey);
        }
        return effectType;
    }

    @Override
    public List<Effect> getEffectsByTypeKey(String typeKey) {
        List<Effect> effectList = null;
        if (mEffectDict == null) {
            loadEffectDict();
        }
        if (mEffectDict != null) {
            EffectType effectType = mEffectDict.getEffectTypeMap().get(typeKey);
            if (effectType != null) {
                effectList = effectType.getEffects();
            }
        }
        if (effectList == null) {
            effectList = new ArrayList<>();
        }
        return effectList;
    }

    /**
     * Scans every effect in the dictionary. Effects with a null pack key never match.
     */
    @Override
    public List<Effect> getEffectsByPackKey(String guid) {
        if (mEffectDict == null) {
            loadEffectDict();
        }
        List<Effect> effectList = new ArrayList<>();
        if (mEffectDict != null) {
            for (Effect effect : mEffectDict.getEffectMap().values()) {
                if (effect.getPackKey() != null && effect.getPackKey().equals(guid)) {
                    effectList.add(effect);
                }
            }
        }
        return effectList;
    }

    /**
     * Falls back to EFFECT_TYPE_FILTER_NONE when the dictionary, the effect or its type is
     * missing.
     */
    @Override
    public EffectType getEffectTypeByEffectKey(String effectKey) {
        EffectType effectType = null;
        if (mEffectDict == null) {
            loadEffectDict();
        }
        if (mEffectDict != null) {
            Effect effect = mEffectDict.getEffectMap().get(effectKey);
            if (effect != null) {
                effectType = mEffectDict.getEffectTypeMap().get(effect.getTypeKey());
            }
        }

        if (effectType == null) {
            effectType = EffectType.EFFECT_TYPE_FILTER_NONE;
        }
        return effectType;
    }

    /**
     * Falls back to Effect.EFFECT_FILTER_NONE, so callers get an effect even for an unknown key.
     */
    @Override
    public Effect getEffectByKey(String effectKey) {
        Effect effect = null;
        if (mEffectDict == null) {
            loadEffectDict();
        }
        if (mEffectDict != null) {
            effect = mEffectDict.getEffectMap().get(effectKey);
        }

        if (effect == null) {
            effect = Effect.EFFECT_FILTER_NONE;
        }
        return effect;
    }

    /**
     * A HashSet removes repeated pack keys, so the list order isn't stable, and a null pack key
     * can appear once.
     */
    @Override
    public List<String> getPackKeyListInEffectType(EffectType effectType) {
        List<String> packKeyList = new ArrayList<>();
        if (effectType != null && effectType.getEffects() != null) {
            Set<String> packKeySet = new HashSet<>();
            for (Effect effect : effectType.getEffects()) {
                packKeySet.add(effect.getPackKey());
            }
            packKeyList.addAll(packKeySet);
        }
        return packKeyList;
    }

    @Override
    public File getInstalledDir(String packKey) {
        // The key is lowercased into a folder name under the effect root, and that folder may not
        // exist.
        return mEffectResourceManager.getEffectInstalledDir(packKey);
    }

    @Override
    public void clearEffectTypeNewFlag(final String typekey) {

        if (mEffectDict == null) {
            loadEffectDict();
        }

        EffectType effectType = mEffectDict == null ? null : mEffectDict.getEffectTypeMap().get(typekey);
        if (effectType != null) {
            // The in-memory flag is cleared first so later lookups see it at once. The database
            // write runs on an AsyncTask off the calling thread, and its result is discarded.
            effectType.setIsNew(0);

            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    mEffectResourceManager.clearNewFlagInDB("effect_type", typekey);
                    return null;
                }
            }.execute();
        }
    }

    @Override
    public void clearEffectNewFlag(final String effectKey) {
        if (mEffectDict == null) {
            loadEffectDict();
        }

        Effect effect = mEffectDict == null ? null : mEffectDict.getEffectMap().get(effectKey);
        if (effect != null) {
            // Same pattern as clearEffectTypeNewFlag, but against the effect table.
            effect.setIsNew(0);

            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    mEffectResourceManager.clearNewFlagInDB("effect", effectKey);
                    return null;
                }
            }.execute();
        }
    }

    @Override
    public boolean uninstall(String effectKey, BaseModel.Callback callback) {
        return mEffectResourceManager.uninstall(effectKey);
    }

    @Override
    public boolean updateFrontImage(String downloadUrl, String sign) {
        // The file is downloaded to a cache file and copied over the front image only if its
        // CRC32, written as lowercase hex without leading zeros, equals sign. Example: a checksum
        // of 0x0a1b2c3d must be signed a1b2c3d. Returns true only after the copy succeeds.
        boolean result = false;

        File tmpFile = new File(Baby360Application.getAppContext().getCacheDir(), EffectResourceManager.FRONT_IMAGE_FILE_NAME);

        GLogger.d(TAG, "Update front image from url : " + downloadUrl + " to : " + mEffectResourceManager.getFrontImageFile().getAbsolutePath() + " by tmp file: " + tmpFile.getAbsolutePath());
        try {
            DownLoadTool.download(downloadUrl, tmpFile, Baby360Application.getAppContext().getCacheDir());
            long crc32 = HelperConsole.getCRC32forFile(tmpFile.getAbsolutePath());
            boolean bValid = Long.toHexString(crc32).equals(sign);
            if (bValid) {
                GLogger.d(TAG, "Copy from: " + tmpFile.getAbsolutePath() + " to: " + mEffectResourceManager.getFrontImageFile().getAbsolutePath());
                FileUtils.copySingleFile(tmpFile, mEffectResourceManager.getFrontImageFile());
                result = true;
            } else {
                GLogger.e(TAG, "Verify crc32 failed! Signature:" + sign + " but crc32:" + Long.toHexString(crc32));
            }
        } catch (RuntimeException e) {
            GLogger.e(TAG, "Update front image failed!");
            GLogger.e(TAG, e);
        } catch (IOException le) {
            GLogger.e(TAG, "Update front image failed!");
            GLogger.e(TAG, le);
        } finally {
            // The temporary file is removed after success, a checksum mismatch or a caught failure
            // alike.
            if (tmpFile.exists()) {
                tmpFile.delete();
            }
        }
        return result;
    }

    @Override
    public boolean updateEffectTypeList(List<EffectType> effectTypeList, List<EffectType> uninstalledTypeList) {
        return true;
    }

    /**
     * Compares each optime with the next one, and equal neighbours count as in order. A null list,
     * or fewer than two items, yields true. Example, ascending: 3, 5, 4 fails at 5 > 4.
     */
    protected boolean isInstallTimeInOrder(List<EffectType> list, boolean bAscend) {
        boolean bInOrder = true;
        if (list == null) {
            GLogger.e(TAG, "Reorder list is null");
        } else {
            List<Long> opTimes = new ArrayList<Long>();
            for (EffectType type : list) {
                opTimes.add(type.getOptime());
            }
            if (opTimes.size() > 1) {
                bInOrder = true;
                int i = 0;
                for (int j = 1; j < opTimes.size(); j++) {
                    if (bAscend) {
                        if (opTimes.get(i) > opTimes.get(j)) {
                            bInOrder = false;
                            break;
                        }
                    } else {
                        if (opTimes.get(i) < opTimes.get(j)) {
                            bInOrder = false;
                            break;
                        }
                    }
                    i++;
                }
            }
        }
        return bInOrder;
    }

    @Override
    public String getShaderDir() {
        // The shader folder is the one that holds the front image file.
        return mEffectResourceManager.getFrontImageFile().getParentFile().getAbsolutePath();
    }
}
