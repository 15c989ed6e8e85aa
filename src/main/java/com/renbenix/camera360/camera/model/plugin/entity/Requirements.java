/*
 * Holds SDK and engine version bounds and a pregen preference for a product. toString serializes
 * all fields to JSON with Gson, and CameraMode stores that text as its requirements string.
 */
package com.renbenix.camera360.camera.model.plugin.entity;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * Requirements class
 */
public class Requirements implements Serializable {
    public int sdkMin = 501;
    public int sdkMax = Integer.MAX_VALUE;
    public int engineMin = 10;
    public int engineMax = Integer.MAX_VALUE;

    /**
     * 是否首选Pregen
     */
    public boolean preferPregen = false;


    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
