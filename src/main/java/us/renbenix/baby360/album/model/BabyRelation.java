/*
 * Holds a list of relation strings; toString renders it as JSON through Gson.
 */
package us.renbenix.baby360.album.model;

import com.google.gson.Gson;

import java.util.List;

/**
 * Description : 宝宝关系
 */
public class BabyRelation {
    public List<String> relation;

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this, BabyRelation.class);
    }
}
