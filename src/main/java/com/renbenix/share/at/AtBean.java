/*
 * Stores one site's cached friend list and is written whole by Java serialization. Friends are
 * keyed by uid in a map, recent picks are an ordered key list, and lastTime records the fetch that
 * built the list. getLastestAttention resolves the recent keys against the map.
 */
package com.renbenix.share.at;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 介绍：朋友列表
 * 
 */
public class AtBean implements Serializable {

	private static final long serialVersionUID = 123L;

	private String site_code;
	private LinkedList<String> mLastestKeys;
	private Map<String, AtAttentionBean> mAttentionMap = new HashMap<String, AtAttentionBean>();

	/**
	 * Milliseconds since the epoch at fetch time; AtManager compares it with the current time to
	 * decide whether the cache is stale.
	 */
	private long lastTime;

	public String getSite_code() {
		return site_code;
	}

	public void setSite_code(String site_code) {
		this.site_code = site_code;
	}

	public LinkedList<String> getmLastestKeys() {
		return mLastestKeys;
	}

	public void setmLastestKeys(LinkedList<String> mLastestKeys) {
		this.mLastestKeys = mLastestKeys;
	}

	public Map<String, AtAttentionBean> getmAttentionMap() {
		return mAttentionMap;
	}

	public void setmAttentionMap(Map<String, AtAttentionBean> mAttentionMap) {
		this.mAttentionMap = mAttentionMap;
	}

	public long getLastTime() {
		return lastTime;
	}

	public void setLastTime(long lastTime) {
		this.lastTime = lastTime;
	}

	/**
	 * Returns null, not an empty list, when there are no recent keys. Otherwise it returns beans
	 * in key order and skips uids that are missing from the map, so keys ["a","x"] with only "a"
	 * mapped give a one-element list.
	 */
	public List<AtAttentionBean> getLastestAttention() {
		List<AtAttentionBean> lastestList = null;
		if (mLastestKeys == null || mLastestKeys.size() == 0) {
			return null;
		} else {
			lastestList = new ArrayList<AtAttentionBean>();
			for (String uid : mLastestKeys) {
				if (mAttentionMap.get(uid) != null) {
					lastestList.add(mAttentionMap.get(uid));
				}
			}
			return lastestList;
		}
	}

}
