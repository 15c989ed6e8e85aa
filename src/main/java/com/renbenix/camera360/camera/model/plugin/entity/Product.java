/*
 * Store item entity that can be serialized and cloned, with lazily built lookups for pregen links.
 * The arrays pregen and pregen2 hold entries shaped "a-b::link". The first getPregen call parses
 * them into maps keyed by an (image index, effect index) pair. Those maps are transient, so after
 * deserialization they are rebuilt on the next lookup.
 */
package com.renbenix.camera360.camera.model.plugin.entity;

import android.text.TextUtils;
import android.util.Pair;

import com.renbenix.lib.log.GLogger;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Product definition
 */
public class Product implements Serializable, Cloneable {

    private static final String TAG = Product.class.getSimpleName();

    public String guid;
    public String productId;
    public String name;
    public String description;
    public String[] imageList;
    public String[] imageList2;
    public String[] pregen;
    public String[] pregen2;
    public int totalPrice;
    public int price;
    public int coin;
    public int itemCount;
    public int promoteType;
    public int index;
    public int installation;
    public int installProgress;
    public String opTime;
    public long installTime;
    public String expireTime;
    public int version;
    public Requirements requirements;
    public int recommendType;
    public String downloadPath;
    public int purchaseHistory;
    public String detail;
    public String icon;
    public int purchaseType;
    public String categoryId;

    /**
     * super.clone makes a shallow copy: arrays, requirements and any pregen maps already built are
     * shared with the original. The catch cannot run because Product implements Cloneable.
     */
    @Override
    public Object clone() {
        Product product = null;
        try {
            product = (Product) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return product;
    }

    /**
     * Null until the first getPregen call; transient, so deserialized copies rebuild them.
     */
    private transient Map<Pair<Integer, Integer>, String> mPregenMap = null;
    private transient Map<Pair<Integer, Integer>, String> mPregenMap2 = null;

    /**
     * @param imgIdx    图索引
     * @param effectIdx Effect索引
     * @param type      pregen类型
     * @return pregen链接
     */
    public String getPregen(int imgIdx, int effectIdx, int type) {
        // call init method automatically
        if (mPregenMap == null || mPregenMap2 == null) {
            // Rebuilds both maps while either is null. If one source array is null its map stays
            // null, so each call re-parses the other array.
            loadPregenMaps();
        }

        Map<Pair<Integer, Integer>, String> map = null;
        // Type 1 reads pregen and type 2 reads pregen2; any other type logs an error and returns
        // "".
        if (type == 1) {
            map = mPregenMap;
        } else if (type == 2) {
            map = mPregenMap2;
        } else {
            GLogger.e(TAG, "Param error: flag is " + type);
            return "";
        }
        if (map == null) return "";
        // Pair compares its components with equals, so a new Pair finds the stored entry; "2-5::x"
        // makes getPregen(2, 5, 1) return "x", and absent pairs give "".
        String find = map.get(new Pair<>(imgIdx, effectIdx));
        return find == null ? "" : find;
    }

    /**
     * 加载pregen
     */
    private void loadPregenMap() {
        // Leaves mPregenMap null when pregen is null.
        if (pregen == null) {
            GLogger.e(TAG, "Pregen object is null, exit load pregen map");
            return;
        }
        mPregenMap = new HashMap<>();
        for (String pregenKey : pregen) {
            // An entry needs exactly one "::". split drops trailing empty parts, so "1-2::" yields
            // one part and is skipped.
            String[] keyValue = pregenKey.split("::");
            if (null == keyValue || keyValue.length != 2) {
                continue;
            }

            // key field analyze
            String key = keyValue[0];
            // The key must split on "-" into exactly two parts. "1-2-3" is skipped, and "5-"
            // collapses to one part and is skipped.
            String value = keyValue[1];
            String[] pri = key.split("-");
            if (null == pri || pri.length != 2) {
                continue;
            }

            // An empty part counts as 0, so "-5::x" is stored under (0, 5). Non-numeric text
            // throws NumberFormatException out of getPregen and leaves the map partly filled.
            Integer p1 = TextUtils.isEmpty(pri[0]) ? 0 : Integer.valueOf(pri[0]);
            Integer p2 = TextUtils.isEmpty(pri[1]) ? 0 : Integer.valueOf(pri[1]);
            mPregenMap.put(new Pair<>(p1, p2), value);

        }
    }

    private void loadPregenMap2() {
        if (pregen2 == null) {
            GLogger.e(TAG, "Pregen object is null, exit load pregen map");
            return;
        }

        mPregenMap2 = new HashMap<>();
        for (String pregenKey : pregen2) {

            String[] keyValue = pregenKey.split("::");
            if (null == keyValue || keyValue.length != 2) {
                continue;
            }
            String key = keyValue[0];
            String value = keyValue[1];

            String[] pri = key.split("-");
            if (null == pri || pri.length != 2) {
                continue;
            }

            // Unlike loadPregenMap, empty parts are not defaulted: "-5::x" in pregen2 makes
            // Integer.valueOf("") throw NumberFormatException.
            Integer p1 = Integer.valueOf(pri[0]);
            Integer p2 = Integer.valueOf(pri[1]);
            mPregenMap2.put(new Pair<>(p1, p2), value);
        }

    }

    private void loadPregenMaps() {
        loadPregenMap();
        loadPregenMap2();
    }
}
