/*
 * Keeps a SQLite record of installed effect types and effects and rebuilds an in-memory EffectDict
 * from it. init creates the database helper and install root, and destroy closes it, so the
 * database methods only work between those two calls. Install upserts one type row plus one row
 * per effect, all with installation 1. Uninstall clears that flag for a pack and drops the type
 * row once none of its effects stay installed. loadEffectDict reads the type rows and the
 * installed effect rows back into objects.
 */
package com.renbenix.camera360.effect.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;

import com.renbenix.camera360.base.BaseModel;
import com.renbenix.camera360.camera.model.plugin.EffectColorManager;
import com.renbenix.camera360.effect.model.entity.Effect;
import com.renbenix.camera360.effect.model.entity.EffectBean;
import com.renbenix.camera360.effect.model.entity.EffectType;
import com.renbenix.camera360.effect.model.entity.EffectTypeBean;
import com.renbenix.lib.log.GLogger;
import com.renbenix.lib.util.LocaleSupport;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Locale;

public class EffectResourceManager extends AbstractEffectResourceManager {

    private static final String TAG = EffectResourceManager.class.getSimpleName();
    /**
     * Lower bound, in milliseconds, for how long an install's progress bar takes to reach a given
     * point; see publishProgressGradually.
     */
    private static final long MIN_INSTALL_TIME = 1000L; //MS

    /**
     * Created in init and set to null in destroy; every database method calls it without a null
     * check.
     */
    protected EffectDatabaseHelper mDBHelper;
    /**
     * Asked to rebuild its effect dictionary after a successful uninstall.
     */
    private EffectModel mEffectModel;

    public EffectResourceManager(Context context, EffectModel effectModel) {
        super(context);
        mEffectModel = effectModel;
    }

    @Override
    public void init() {
        // The root ends with a separator, so paths built from it can append a subfolder directly.
        mEffectRootPath = mContext.getFilesDir().getAbsolutePath()
                + File.separator + "effect" + File.separator + "installed" + File.separator;
        initEffectInstalledDir();
        // Opens effect.db at schema version 2; the table layout itself lives in the helper.
        mDBHelper =  new EffectDatabaseHelper(mContext, "effect.db", null, 2);
    }

    @Override
    public void destroy() {
        if (null != mDBHelper) {
            mDBHelper.close();
            mDBHelper = null;
        }
    }

    /**
     * Path of the shader front image under the install root; the file need not exist.
     */
    public File getFrontImageFile() {
        return new File(mEffectRootPath + File.separator + "shader" + File.separator +"frontImage.jpg");
    }
    
    /**
     * 如果实际耗时少于最少安装时间，让进度慢慢走完
     * @param startTime 开始的时间
     * @param callback 进度回调
     * @param curProgress 需要更新的进度
     * @param maxProgress 最大进度
     */
    private void publishProgressGradually(long startTime,BaseModel.Callback callback,int curProgress,int maxProgress){
        // Progress is scaled to MIN_INSTALL_TIME, so a target of curProgress/maxProgress should
        // not be shown before that fraction of a second has passed since startTime. Example:
        // curProgress 50 and maxProgress 100 give an expected 500 ms; at 200 ms elapsed it
        // publishes 50 * 200/500 = 20, sleeps 50 ms and recurses, and once 500 ms have passed it
        // publishes 50 and stops. The caller's thread is blocked for the whole wait.
        long curTime = SystemClock.uptimeMillis();
        long elapsedTime = curTime - startTime;
        long expectationElapsedTime = (long)(MIN_INSTALL_TIME * ((float) curProgress / maxProgress));
        if (elapsedTime < expectationElapsedTime) {
            int publishProgress = (int) (((float) elapsedTime / expectationElapsedTime) * curProgress);
            publishProcess(callback, publishProgress, maxProgress);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt only skips the rest of this 50 ms pause; the loop still runs until
                // the expected time is reached.
                e.printStackTrace();
            }
            publishProgressGradually(startTime, callback, curProgress, maxProgress);
        } else {
            publishProcess(callback, curProgress, maxProgress);
        }
    }

    @Override
    public boolean uninstall(String packKey) {
        // Returns true only when the database update commits; the effect dictionary is invalidated
        // only in that case.
        boolean success = false;
        if (packKey.isEmpty()) {
            GLogger.e(TAG, "Uninstall failed, param packKye is empty. exit uninstall!");
        } else {
            if (!updateDBWhenUninstall(packKey)) {
                GLogger.e(TAG, "Update database fail, exit uninstall!");
            } else {
                mEffectModel.invalidEffectDict(true);
                success = true;
            }
        }
        return success;
    }

    /**
     * Runs in one transaction: marks every effect of the pack as uninstalled, then removes the
     * pack's type row if that type has no installed effect left.
     */
    private boolean updateDBWhenUninstall(String packKey) {
        boolean success = false;
        if (packKey.isEmpty()) {
            GLogger.e(TAG, "Param error: packKey is empty, update database fail!");
        } else {
            GLogger.d(TAG, "Update database");
            SQLiteDatabase writableDB = null;
            Cursor cursor = null;
            String typeKey = "";
            try {
                writableDB = mDBHelper.getWritableDatabase();
                writableDB.beginTransaction();
                writableDB.execSQL("UPDATE effect SET installation = ? WHERE packKey = ?",
                        new Object[]{0, packKey});
                // Only the first typeKey row is read, so a pack is treated as belonging to one
                // type.
                cursor = writableDB.rawQuery("SELECT DISTINCT typeKey FROM effect WHERE packKey = ?", new String[]{packKey});
                if (null != cursor) {
                    // If the pack has no rows, the read on the next line fails, the catch logs it
                    // and the transaction rolls back, so the method returns false.
                    cursor.moveToFirst();
                    typeKey = cursor.getString(0);
                    cursor.close();
                }
                if (!"".equals(typeKey)) {
                    // The count runs after the UPDATE in the same transaction, so it already
                    // leaves out the effects just uninstalled.
                    cursor = writableDB.rawQuery("SELECT COUNT(*) FROM effect WHERE installation = ? AND typeKey = ? "
                            , new String[]{"1", typeKey});
                    if (null != cursor) {
                        cursor.moveToFirst();
                        boolean isTypesExists = ((cursor.getInt(0)== 0) ? false : true) ;
                        if (!isTypesExists) {
                            writableDB.execSQL("DELETE FROM effect_type WHERE key = ?",
                                    new String[]{typeKey});
                        }
                        cursor.close();
                    }
                }
                // Commit is marked before endTransaction; if any earlier statement throws, this
                // line is skipped and the finally block ends the transaction without it, which
                // rolls everything back.
                writableDB.setTransactionSuccessful();
                writableDB.endTransaction();
                success = true;
            } catch (Exception e) {
                GLogger.e(TAG, "Update database exception occurs");
                GLogger.e(TAG, e);
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
                // Ends a transaction still open after an exception, then closes the database
                // obtained from the helper.
                if (null != writableDB && writableDB.isOpen()) {
                    if (writableDB.inTransaction()) {
                        writableDB.endTransaction();
                    }
                    writableDB.close();
                }
            }
        }
        return success;
    }

    /**
     * Requires a type with at least one effect, otherwise logs and returns false without touching
     * the database. The type row is inserted only if its key is missing; each effect row is
     * updated if its key exists, otherwise inserted. All rows share one installTime, and
     * everything commits or rolls back together.
     */
    protected boolean updateDBWhenInstall(EffectType effectType) {
        boolean success = false;
        if (effectType == null || effectType.getEffects() == null || effectType.getEffects().size() == 0) {
            com.renbenix.lib.log.GLogger.e(TAG, "Param error, update database fail!");
        } else {
            GLogger.d(TAG, "Update database");
            SQLiteDatabase writableDB = null;
            Cursor cursor = null;
            // Wall-clock time, stored as installTime on effects and as opTime on a newly inserted
            // type.
            long installTime = System.currentTimeMillis();
            try {
                writableDB = mDBHelper.getWritableDatabase();
                writableDB.beginTransaction();
                cursor = writableDB.rawQuery("SELECT COUNT(*) FROM effect_type WHERE key = ?", new String[]{effectType.getKey()});
                if (null != cursor) {
                    cursor.moveToFirst();
                    boolean isTypesExists = (cursor.getInt(0) == 0) ? false : true;
                    if (!isTypesExists) {
                        EffectTypeBean et = effectType.getBean();
                        // The literal columns appear to be an empty locale, installation 1, isNew
                        // 0 and three trailing defaults; an existing type row is left as it is.
                        writableDB.execSQL("INSERT INTO effect_type values(null,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                                new Object[]{et.key, et.type, "", et.name, et.tag,
                                        et.description, et.icon, installTime, 1, 0,
                                        0, "", ""});
                    }
                    cursor.close();
                }
                // Read after the insert, so a type inserted just now reports isNew 0 here.
                cursor = writableDB.rawQuery("SELECT isNew FROM effect_type WHERE key = ?", new String[]{effectType.getKey()});
                boolean typeIsNew = false;
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        if (cursor.getInt(0) == 1) {
                            typeIsNew = true;
                        }
                    }
                    cursor.close();
                }
                for (Effect effect : effectType.getEffects()) {
                    cursor = writableDB.rawQuery("SELECT COUNT(*) FROM effect WHERE key = ?",
                            new String[]{effect.getKey()});
                    if (null != cursor) {
                        cursor.moveToFirst();
                        boolean isExist = (cursor.getInt(0) == 0) ? false : true;
                        // Effects get the opposite of the type's flag: when the type row has isNew
                        // 1 its effects are stored with 0, otherwise with 1. Example: a freshly
                        // inserted type has isNew 0, so all its effects get isNew 1.
                        int isNew = typeIsNew ? 0 : 1;
                        if (isExist) {
                            // Reinstalling keeps the stored effect data and only refreshes
                            // installation, installTime and isNew.
                            writableDB.execSQL("UPDATE effect SET installation=?, installTime=?, isNew=? WHERE key = ?",
                                    new Object[]{1, installTime, isNew, effect.getKey()});
                        } else {
                            EffectBean e = effect.getBean();
                            writableDB.execSQL("INSERT INTO effect values(null,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                                    new Object[]{e.key, e.type, "", e.name, e.description,
                                            e.version, e.requirementStr,e.icon, e.realRender,
                                            e.preCmdStr, e.gpuCmdStr, e.cpuCmd, e.textureStr,
                                            e.typeKey, e.idxInType, e.packKey, e.idxInPack, 1, installTime,
                                            isNew, e.paramStr, 0, 0, "", ""});
                        }
                        cursor.close();
                    }
                }
                writableDB.setTransactionSuccessful();
                writableDB.endTransaction();
                success = true;
            } catch (Exception e) {
                GLogger.e(TAG, "Update database exception occurs");
                GLogger.e(TAG, e);
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
                if (null != writableDB && writableDB.isOpen()) {
                    if (writableDB.inTransaction()) {
                        writableDB.endTransaction();
                    }
                    writableDB.close();
                }
            }
        }
        return success;
    }

    /**
     * 读取指定语言的 EffectDict
     */
    public EffectDict loadEffectDict(Locale locale) {
        GLogger.i(TAG, "Load effect dict with locale: " + locale.toString());
        String localeStr = LocaleSupport.getLocaleString(locale);
        EffectDict dict = new EffectDict();
        SQLiteDatabase readableDatabase = null;
        Cursor cursor = null;
        try {
            // The read uses the writable handle, which is closed again in the finally block.
            readableDatabase = mDBHelper.getWritableDatabase();
            boolean isTypeEmtpy = checkIsTypeEmpty(readableDatabase);
            // An empty effect_type table skips both loads and returns an empty dictionary, even if
            // effect rows exist.
            if (!isTypeEmtpy) {
                loadEffectType(readableDatabase, dict, localeStr);
                loadEffect(readableDatabase, dict, localeStr);
            }
        } catch (Exception e) {
            GLogger.e(TAG, e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            if (null != readableDatabase && readableDatabase.isOpen()) {
                readableDatabase.close();
            }
        }
        // Sorting happens after the database is closed and relies on Effect's natural ordering.
        Collection<EffectType> types = dict.getEffectTypeMap().values();
        for (EffectType effectType : types) {
            if (effectType.getEffects() != null) {
                Collections.sort(effectType.getEffects());
            }
        }
        return dict;
    }

    /**
     * Returns false on a null database, so that case counts as "not empty".
     */
    private boolean checkIsTypeEmpty(SQLiteDatabase readableDatabase) {
        boolean isTypeEmtpy = false;
        if (readableDatabase == null) {
            GLogger.e(TAG, "Check type empty fail! Null db ");
        } else {
            Cursor cursor = readableDatabase.rawQuery("SELECT COUNT(*) FROM effect_type", null);
            if (null != cursor) {
                cursor.moveToFirst();
                isTypeEmtpy = (cursor.getInt(0) == 0) ? true : false;
                cursor.close();
            }
        }
        return isTypeEmtpy;
    }

    /**
     * Builds one EffectType per row, without filtering, and keys the dictionary map by type key,
     * so a later row with the same key replaces an earlier one.
     */
    private boolean loadEffectType(SQLiteDatabase readableDatabase, EffectDict dict, String localeStr) {
        boolean success = true;
        EffectTypeBean effectTypeBean;
        if (readableDatabase == null || dict == null) {
            GLogger.e(TAG, "Load effect type fail! Empty db or dict");
            success = false;
        } else {
            Cursor cursor = readableDatabase.rawQuery(
                    "SELECT key,type,locale,name,tag,description,icon,opTime,isNew FROM effect_type",
                    null);
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    String type = cursor.getString(1);
                    // The icon path depends only on the type column, not the key, so types of the
                    // same kind share a resource directory.
                    String resourcePath = ResourceManagerUtils.getIconPathByType(getEffectInstalledDir(type));
                    effectTypeBean = new EffectTypeBean();
                    effectTypeBean.key = cursor.getString(0);
                    effectTypeBean.type = cursor.getString(1);
                    effectTypeBean.name = cursor.getString(3);
                    effectTypeBean.tag = cursor.getString(4);
                    effectTypeBean.description = cursor.getString(5);
                    effectTypeBean.icon = cursor.getString(6);
                    effectTypeBean.icon = cursor.getString(6);
                    // opTime is read as text and parsed; a null or non-numeric value throws and
                    // ends the whole load in loadEffectDict's catch.
                    effectTypeBean.optime = Long.parseLong(cursor.getString(7));
                    effectTypeBean.isNew = cursor.getInt(8);

                    EffectType effectType = new EffectType(effectTypeBean);
                    effectType.setResourceDir(resourcePath);
                    // Starts each type with an empty, mutable list that loadEffect appends to.
                    effectType.setEffects(new ArrayList<Effect>());
                    effectType.setColor(EffectColorManager.getEffectTypeColor(effectType.getKey()));
                    dict.getEffectTypeMap().put(effectType.getKey(), effectType);
                }
                cursor.close();
            }
        }
        return success;
    }

    /**
     * Loads only rows with installation 1. Each effect goes into the effect map, and into its
     * type's list only when that type was loaded; an effect whose type row is missing is still
     * reachable by key.
     */
    private boolean loadEffect(SQLiteDatabase readableDatabase, EffectDict dict, String localeStr) {
        boolean success = true;
        if (readableDatabase == null || dict == null) {
            com.renbenix.lib.log.GLogger.e(TAG, "Load effect type fail! Empty db or dict");
            success = false;
        } else {
            Cursor cursor = readableDatabase.rawQuery(
                    "SELECT key,type,locale,name,description,version,requirementStr,icon,realRender,preCmdStr,gpuCmdStr,cpuCmd,textureStr,typeKey,idxInType,packKey,idxInPack,installation,installTime,isNew,paramStr " +
                            "FROM effect WHERE installation = ?",
                    new String[]{"1"});
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    String type = cursor.getString(1);
                    String resourceDir = ResourceManagerUtils.getIconPathByType(getEffectInstalledDir(type));
                    EffectBean bean = new EffectBean();
                    bean.type = type;
                    bean.key = cursor.getString(0);
                    bean.type = cursor.getString(1);
                    bean.name = cursor.getString(3);
                    bean.description = cursor.getString(4);
                    bean.version = cursor.getInt(5);
                    bean.requirementStr = cursor.getString(6);
                    bean.icon = cursor.getString(7);
                    bean.realRender = cursor.getInt(8);
                    bean.preCmdStr = cursor.getString(9);
                    bean.gpuCmdStr = cursor.getString(10);
                    bean.cpuCmd = cursor.getString(11);
                    bean.textureStr = cursor.getString(12);
                    bean.typeKey = cursor.getString(13);
                    bean.idxInType = cursor.getInt(14);
                    bean.packKey = cursor.getString(15);
                    bean.idxInPack = cursor.getInt(16);
                    bean.installation = cursor.getInt(17);
                    // Same text-then-parse handling as opTime; a bad value aborts the remaining
                    // rows.
                    bean.installTime = Long.parseLong(cursor.getString(18));
                    bean.isNew = cursor.getInt(19);
                    bean.paramStr = cursor.getString(20);
                    // The concrete Effect subclass is chosen from the type column.
                    Effect effect = ResourceManagerUtils.getEffectSubObjectByTypeKey(type, bean);
                    effect.setType(type);
                    effect.setResourceDir(resourceDir);
                    EffectType effectType = dict.getEffectTypeMap().get(effect.getTypeKey());
                    if (effectType != null) {
                        effectType.getEffects().add(effect);
                    }
                    dict.getEffectMap().put(effect.getKey(), effect);
                }
                cursor.close();
            }
        }
        return success;
    }

    @Override
    public boolean clearNewFlagInDB(String tableName, String typeKeyOrEffectKey) {
        GLogger.d(TAG, "Clear new flag in table:" + tableName + " with key:" + typeKeyOrEffectKey);
        boolean success = true;
        //清除数据库中的New标记
        SQLiteDatabase writableDB = null;
        try {
            writableDB = mDBHelper.getWritableDatabase();
            writableDB.beginTransaction();
            writableDB.execSQL("UPDATE " + tableName + " SET isNew = 0 WHERE key = ?",
                    new String[]{typeKeyOrEffectKey});
            writableDB.setTransactionSuccessful();
            writableDB.endTransaction();
        } catch (Exception e) {
            GLogger.e(TAG, "Clear new flag fail!");
            GLogger.e(TAG, e);
            success = false;
        } finally {
            if (null != writableDB && writableDB.isOpen()) {
                if (writableDB.inTransaction()) {
                    writableDB.endTransaction();
                }
                writableDB.close();
            }
        }
        return success;
    }
}
