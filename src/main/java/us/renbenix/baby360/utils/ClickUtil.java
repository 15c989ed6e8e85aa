/*
 * Debounces taps: a call within 600 ms of the previous call reports a fast repeat, and every call
 * restarts that window.
 */
package us.renbenix.baby360.utils;

public class ClickUtil {
	private static long lastClickTime;

	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (timeD < 600) {
			lastClickTime = time;
			return true;
		}
		lastClickTime = time;
		return false;
	}

}
