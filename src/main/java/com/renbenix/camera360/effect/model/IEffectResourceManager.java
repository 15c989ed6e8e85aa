/*
 * Contract for effect resource managers: setup and teardown, pack uninstall, and clearing "new"
 * flags in the effect database.
 */
package com.renbenix.camera360.effect.model;

public interface IEffectResourceManager {

    final static String FILE_PREFIX = "file://";
    static final long ZIP_FILE_RESERVE_TIME_MS = 1000L; //MS

    void init();
    /**
     * 这个方法会修改数据库的数据
     */
    boolean uninstall(String packKey);

    void destroy();
    
    /**
     * 清除数据库新对象的New标记
     */
    boolean clearNewFlagInDB(String tableName, String typeKeyOrEffectKey);
}
