/*
 * Boolean flags, each true when the device's SDK level is at or above the named release, computed
 * once when the class loads. The level numbers come from the nested interface rather than from the
 * platform's Build.VERSION_CODES.
 */
package com.renbenix.lib;

import android.os.Build;

@SuppressWarnings("unused")
public class ApiHelper {

	/**
	 * The flags are cumulative: on SDK 18, AFTER_KITKAT is false while AFTER_JELLY_BEAN_MR2 and
	 * every lower flag are true.
	 */
	public static final boolean AFTER_KITKAT =  Build.VERSION.SDK_INT >= VERSION_CODES.KITKAT ;
	public static final boolean AFTER_JELLY_BEAN_MR2 = Build.VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN_MR2;
	public static final boolean AFTER_JELLY_BEAN_MR1 = Build.VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN_MR1;
	public static final boolean AFTER_JELLY_BEAN = Build.VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN;
	public static final boolean AFTER_ICE_CREAM_SANDWICH_MR1 = Build.VERSION.SDK_INT >= VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
	public static final boolean AFTER_ICE_CREAM_SANDWICH = Build.VERSION.SDK_INT >= VERSION_CODES.ICE_CREAM_SANDWICH;
	public static final boolean AFTER_HONEYCOMB_MR2 = Build.VERSION.SDK_INT >= VERSION_CODES.HONEYCOMB_MR2;
	public static final boolean AFTER_HONEYCOMB_MR1 = Build.VERSION.SDK_INT >= VERSION_CODES.HONEYCOMB_MR1;
	public static final boolean AFTER_HONEYCOMB = Build.VERSION.SDK_INT >= VERSION_CODES.HONEYCOMB;
	public static final boolean AFTER_GINGERBREAD_MR1 = Build.VERSION.SDK_INT >= VERSION_CODES.GINGERBREAD_MR1;
	public static final boolean AFTER_GINGERBREAD = Build.VERSION.SDK_INT >= VERSION_CODES.GINGERBREAD;
	public static final boolean AFTER_FROYO = Build.VERSION.SDK_INT >= VERSION_CODES.FROYO;

	/**
	 * API levels 8 to 19, one per named Android release.
	 */
	public static interface VERSION_CODES {
		public static final int KITKAT = 19;
		public static final int JELLY_BEAN_MR2 = 18;
		public static final int JELLY_BEAN_MR1 = 17;
		public static final int JELLY_BEAN = 16;
		public static final int ICE_CREAM_SANDWICH_MR1 = 15;
		public static final int ICE_CREAM_SANDWICH = 14;
		public static final int HONEYCOMB_MR2 = 13;
		public static final int HONEYCOMB_MR1 = 12;
		public static final int HONEYCOMB = 11;
		public static final int GINGERBREAD_MR1 = 10;
		public static final int GINGERBREAD = 9;
		public static final int FROYO = 8;
	}
}
