/*
 * Holds camera modes keyed by string and returns them either by key or as a list sorted by
 * CameraMode's natural ordering.
 */
package com.renbenix.camera360.camera.model.plugin;

import com.renbenix.camera360.camera.model.plugin.entity.CameraMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CameraPluginDict {
    private Map<String, CameraMode> mCameraMap = new HashMap<String, CameraMode>();
    /**
     * A repeated key replaces the earlier mode, so each key maps to at most one entry.
     */
    public void put(String cameraKey, CameraMode cameraMode) {
        mCameraMap.put(cameraKey, cameraMode);
    }
    /**
     * A new list is built on each call, so sorting or changing it leaves the map untouched; an
     * empty map gives an empty list.
     */
    public List<CameraMode> getCameraModeList() {
        List<CameraMode> list = new ArrayList<CameraMode>();
        for (CameraMode camera: mCameraMap.values()) {
            list.add(camera);
        }
        Collections.sort(list);
        return list;
    }
    public CameraMode getCameraModeByKey(String cameraKey) {
        return mCameraMap.get(cameraKey);
    }
}
