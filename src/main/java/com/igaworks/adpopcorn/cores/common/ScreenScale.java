/*
 * Computes how the current screen compares with a 720x1280 portrait or 1280x720 landscape
 * reference and keeps the ratios in static fields. updateScreenSize fills the screen-based scales,
 * and updateCustomScale fills the custom scales from a caller-given width. The getFinal methods
 * return the custom value when it is non-zero and the screen value otherwise; resetCustomScale
 * switches back to the screen values. Until updateScreenSize runs, both screen scales stay 1.0.
 */
package com.igaworks.adpopcorn.cores.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.util.TypedValue;
import android.view.Display;

@SuppressWarnings("deprecation")
public class ScreenScale {
	private static double widthScale = 1.0;
	private static double heightScale = 1.0;
	/**
	 * Zero means no custom scale is set; getFinalWidthScale and getFinalHeightScale test for it.
	 */
	private static double customWidthScale = 0.0d;
	private static double customHeightScale = 0.0d;
	private static int screenWidth, screenHeight;

	public static double getWidthScale(){return widthScale;};
	/**
	 * Converts dp to pixels using the display density, e.g. 10 dp at density 2.0 gives 20 px.
	 */
	public static float dpToPx(Context context, Float f) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, f, context.getResources().getDisplayMetrics());
	}
	
	public static void updateScreenSize(Activity activity){
		Display display = activity.getWindowManager().getDefaultDisplay(); 
		// Display.getSize exists from API 13; older versions fall back to getWidth and getHeight.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			display.getSize(size);
			screenWidth = size.x;
			screenHeight = size.y;
		}else{
			screenWidth = display.getWidth();
			screenHeight = display.getHeight();
		}
		Configuration configuration = activity.getResources().getConfiguration();
		// Any orientation other than portrait, or a null configuration, uses the landscape
		// reference. Example: a 1080x1920 portrait screen gives 1080/720 = 1.5 and 1920/1280 =
		// 1.5.
		if(configuration != null && configuration.orientation ==  Configuration.ORIENTATION_PORTRAIT){
			widthScale = screenWidth / 720.0d;
			heightScale = screenHeight / 1280.0d;
		}else{
			widthScale = screenWidth / 1280.0d;
			heightScale = screenHeight / 720.0d;
		}
	}
	
	public static void updateCustomScale(Activity activity, int customBaseWidth){
		Display display = activity.getWindowManager().getDefaultDisplay(); 
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			display.getSize(size);
			screenWidth = size.x;
			screenHeight = size.y;
		}else{
			screenWidth = display.getWidth();
			screenHeight = display.getHeight();
		}
		Configuration configuration = activity.getResources().getConfiguration();
		if(configuration != null && configuration.orientation ==  Configuration.ORIENTATION_PORTRAIT){
			// Only the width uses customBaseWidth, e.g. 360 in portrait gives 0.5; the height
			// still comes from the screen.
			customWidthScale = customBaseWidth / 720.0d;
			customHeightScale = screenHeight / 1280.0d;
		}else{
			customWidthScale = customBaseWidth / 1280.0d;
			customHeightScale = screenHeight / 720.0d;
		}
	}
	public static double getHeightScale(){return heightScale;};
	public static double getFinalWidthScale(){
		// A customBaseWidth of 0 stores 0 here, so the width falls back to widthScale while the
		// height keeps the custom value.
		if(customWidthScale == 0)
			return widthScale;
		return customWidthScale;
	};
	public static double getFinalHeightScale(){
		if(customHeightScale == 0)
			return heightScale;
		return customHeightScale;
	};
	public static void resetCustomScale(){
		customWidthScale = 0.0d;
		customHeightScale = 0.0d;
	}
}
