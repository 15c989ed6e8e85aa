/*
 * Static cache of screen width, height, density and touch slop, so sizing helpers for grids,
 * previews and scales can run without an Activity. loadUIContants must run first, or every cached
 * value reads as zero; changeScreen later overwrites only width and height.
 */
package com.renbenix.lib;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewConfiguration;

import com.renbenix.camera360.adapter.GAdapter;
import com.renbenix.camera360.lib.camera.lib.parameters.SizeInfo;
import com.renbenix.lib.log.GLogger;

import us.renbenix.baby360.R;

public final class UIContants {
	
	
	/**
	 * Pixels, set by loadUIContants or changeScreen.
	 */
	private static int displayWidth;
	private static int displayHeight;
	
	private static int displaydensityDpi;
	private static float displaydensity;
	
	
	
	public static DisplayMetrics getDisplay(Activity activity){
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}
	private static int touchSlop;
	
	public static void loadUIContants(Activity activity){
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		UIContants.displayWidth = dm.widthPixels;
		UIContants.displayHeight = dm.heightPixels;
		
		UIContants.displaydensityDpi = dm.densityDpi;
		UIContants.displaydensity = dm.density;
		
		ViewConfiguration vc = ViewConfiguration.get(activity);
		touchSlop = vc.getScaledTouchSlop();
		// Logs the width in dp at error level.
		GLogger.e("Contants", "Display width:"+displayWidth/displaydensity+"dp");
	}
	
	public static int getSceneTemplateIconSize(Context context){
	    return displayWidth/3;
	}
	public static int getGridViewCloudWidth(Context context){
	    int d_height=context.getResources().getDimensionPixelSize(R.dimen.camera_boom_width);
	    int t_height=context.getResources().getDimensionPixelSize(R.dimen.common_title_width);
	    int space=context.getResources().getDimensionPixelSize(R.dimen.scene_grid_cloum_space);
	    // Three columns with four gaps across, four rows with five gaps below the title and bottom
	    // bars; for example width 1080 and space 10 give (1080-40)/3 = 346. The smaller of the two
	    // cell sizes is returned so the grid fits both ways.
	    int byWidth=(displayWidth-space*4)/3;
	    int byHeight=(displayHeight-t_height-d_height-space*5)/4;
	    return byWidth>=byHeight?byHeight:byWidth;
	}
	
	public static int getGridViewSpacing(Context context){
	    return context.getResources().getDimensionPixelSize(R.dimen.scene_grid_cloum_space);
	}
	
	
	public static SizeInfo getDisplaySize(){
	    return new SizeInfo(displayWidth, displayHeight);
	}

	/**
	 * 获取绝对宽度，一般不会出现预期外宽度。可以用于强校验。
	 */
	public static int getAbsoluteWidth(){
		int result = 0;
		// Takes the shorter side; any value outside 241 to 3999, including 0 before loading, falls
		// back to 480.
		result = UIContants.displayWidth<UIContants.displayHeight?UIContants.displayWidth:UIContants.displayHeight;
		if(result <= 240 || result >= 4000){
			GLogger.w("", "Error get absolute width, set to:480");
			result = 480 ;
		}
		return result;
	}

	public static float getDisplaydensity(){
		return displaydensity;
	}
	
	public static int getTouchSlop() {
		return touchSlop;
	}
	

	public static int getPreviewLength() {
		int result = 0;
		int temp = 0;
		int width = 0;
		if(GAdapter.IS_PREVIEW_MOSAICS){
			temp=512;
			result = temp ;
		}else{
		temp = UIContants.displayHeight;
		width = UIContants.displayWidth;
		// temp becomes the longer side and width the shorter, whatever the orientation.
		if(UIContants.displayWidth>UIContants.displayHeight){
			temp = UIContants.displayWidth;
			width = UIContants.displayHeight;
		}
		
		// For example 1920x1080: long side 1920 is over 800 and short side 1080 lies within 800 to
		// 1280, so the result is 1080; for 720x480 the long side 720 is returned.
		if(temp < 400){ //太小
			result = 400 ;
		}else if(temp>800){ //太大
			if(width<800){ //宽度不够
				result = 800 ;
			}else if(width>1280){ //宽度太大
				result = 1280 ;
			}else{ //宽度OK
				result = width ;
			}
		}else{ //按照屏幕
			result = temp ;
		}
		}
		return result ;
	}
	
	public static void changeScreen(int width, int height){
		displayWidth = width;
		displayHeight = height;
	}
	
	public static float getClothesMinScale(){
		/** 根据屏幕宽度缩放 */
		if(displayWidth>=100){
			// Linear in width: 600 px gives 0.5, 1080 px gives 0.9.
			return 0.5f * (displayWidth/600.0f);
		}
		return 0.5f;
	}
	
	public static float getClothesMaxScale(){
		if(displayWidth<100){
			return 2.5f;
		}
		// 600 px gives 3.0, 1080 px gives 5.4; widths under 100 px use fixed 2.5.
		return 3.0f * (displayWidth/600.0f);
	}
	
	@SuppressWarnings("unused")
	private UIContants(){}
}
