/*
 * Names timed events with label constants, lists them in a fixed order in KEY_SORT_ARRAY, and
 * measures durations through PTimer. startTimer records the current wall-clock time under a key;
 * endTimer returns the elapsed milliseconds and removes the key.
 */
package com.renbenix.camera360.performance;

import java.util.HashMap;
import java.util.Map;

public final class Performance {
	public static final String CAMERA_START = "启动相机";

	public static final String CAMERA_STOP = "关闭相机";

	public static final String ACTIVITY2CAMERA_SWITCH = "切换到相机";

	public static final String CAMERA_MEM = "内存";

	public static final String CAMERA_POWER = "耗电";

	public static final String CAMERA_APP_LIST = "应用列表";
	
	public static final String KEY_SORT_ARRAY[] = new String[]{
		CAMERA_START,
		CAMERA_STOP,
		ACTIVITY2CAMERA_SWITCH,
		CAMERA_MEM,
		CAMERA_POWER,
		CAMERA_APP_LIST
	};

	public static class PTimer {
		private static Map<String, Long> timer = new HashMap<String, Long>();
		
		public static void startTimer(String key) {
			// Starting a key again before ending it overwrites the earlier start time.
			timer.put(key, Long.valueOf(System.currentTimeMillis()));
		}
		
		public static long endTimer(String key) {
			Long ret = timer.get(key);
			// A key never started or already ended gives 0.
			if (ret == null) {
				return 0;
			}
			
			timer.remove(key);
			
			return System.currentTimeMillis() - ret;
		}
	}
}
