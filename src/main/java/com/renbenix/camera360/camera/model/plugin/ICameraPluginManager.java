/*
 * Declares the operations a camera plugin manager offers. These are lookup of modes by list or by
 * key, reconciling a current list with a target list, install with a completion callback, single
 * and batch removal, and clearing a mode's new flag in storage. Each changing operation reports
 * success as a boolean.
 */
package com.renbenix.camera360.camera.model.plugin;

import com.renbenix.camera360.base.BaseModel;
import com.renbenix.camera360.camera.model.plugin.entity.CameraMode;

import java.util.List;

public interface ICameraPluginManager {
    public void destroy();
    public List<CameraMode> getCameraModeList();
    public CameraMode getCameraModeByKey(String cameraKey);
    public boolean updateCameraModeList(List<CameraMode> currentList, List<CameraMode> targetList);
    public boolean install(CameraMode cameraMode, BaseModel.Callback callback);
    public boolean uninstall(CameraMode cameraMode);
    public boolean uninstallBatch(List<CameraMode> removeList);
    public boolean clearNewFlagInDB(String cameraKey);
}
