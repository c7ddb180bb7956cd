/*
 * Caches the display metrics of the first Activity passed to getInstance in one process-wide
 * instance; the getters read those cached values, and dpToPx converts through the cached density.
 */
package com.torvero.ichat.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕
 *
 */
public class ScreenUtils {
	
	private static ScreenUtils instance;
	
	DisplayMetrics dm = new DisplayMetrics();
	
	private ScreenUtils(Activity context) {
		if(context!=null){
			context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		}
	}
	
	/**
	 * Later calls ignore their argument and return the first instance, and a null first argument
	 * leaves every metric at zero.
	 */
	public static ScreenUtils getInstance(Activity con){		
		if(instance==null){
			synchronized(ScreenUtils.class){
				if(instance==null){
					instance=new ScreenUtils(con);
				}
			}
		}
		return instance;
	}	
	
	public static int dpToPx(Activity context, int dpValue) {
		if(context==null)
			return -1;
		ScreenUtils screenUtil = ScreenUtils.getInstance(context);
		float scale = screenUtil.getDensity();
		// Adding 0.5 before the int cast rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5 =
		// 5 px.
		return (int) (dpValue * scale + 0.5f);
	}
	
	public int getWidth() {
		return dm.widthPixels;
	}
	
	public int getHeight() {
		return dm.heightPixels;
	}
	
	public int getDensityDpi() {
		return dm.densityDpi;  
	}
	
	public float getDensity() {
		return dm.density;  
	}
	
	//根据屏幕密度计算屏幕宽度的dp值
	public int getLimitDipWidth() {
		// For example, 1080 px at density 3.0 gives 360.
		return (int)(dm.widthPixels/dm.density);
	}
	
}
