/*
 * Stateless Android helpers for the ad SDK. They check connectivity and permissions, convert
 * between density-independent and physical pixels, and map the current screen rotation to an
 * R1MraidOrientation. They also turn a Base64-encoded image into a drawable and prefix scheme-less
 * URLs. Each method reads only its arguments and the system services or resources those arguments
 * expose.
 */
package com.valdedex.engage.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.valdedex.engage.mraid.R1MraidOrientation;

public class R1Utils {

	
	
	/**
	 * Returns true only when an active network exists and reports itself both available and
	 * connected. getActiveNetworkInfo returns null when there is no active network, which yields
	 * false.
	 */
	public static boolean checkInternetConnection(Context context) {

		ConnectivityManager connectionManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = connectionManager.getActiveNetworkInfo();

		return info != null && info.isAvailable() && info.isConnected();
		
	}
	
	public static boolean checkPermission(Context context, String permission) {
		// checkCallingOrSelfPermission checks the calling process during an IPC call, and this app
		// otherwise.
		final int res = context.checkCallingOrSelfPermission(permission);
		return (res == PackageManager.PERMISSION_GRANTED);
	}
	
	/*
	 * Converts dips to floating pixels based on device screen density
	 */
	public static float asFloatPixels(float l, Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// applyDimension with a DIP unit multiplies by the display density, so 10 dip at density
		// 1.5 gives 15.0.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, l, dm);
	}

	/**
	 * Converts dips to pixels based on device screen density
	 */
	public static int asIntPixels(float l, Context context) {
		// Adding 0.5 before the int cast rounds positive results to the nearest pixel. For
		// example, 10.3 dip at density 1.5 is 15.45, plus 0.5 is 15.95, which casts to 15.
		return (int) (asFloatPixels(l, context) + 0.5f);
	}
	
	public static float dipsToFloatPixels(float dipValue, Context context) {
		// Gives the same result as asFloatPixels, computed directly from the density instead of
		// through TypedValue.
		final float scale = context.getResources().getDisplayMetrics().density;
		return dipValue * scale;
	}

	public static int dipsToIntPixels(float dipValue, Context context) {
		return (int) (dipsToFloatPixels(dipValue, context) + 0.5f);
	}

	public static Integer convertPixelsToDp(float pixelValue, Context context){
		Resources r = context.getResources();
		DisplayMetrics metrics = r.getDisplayMetrics();
		// densityDpi / 160 is the density factor, so 300 px at 480 dpi is 300 / 3 = 100 dp. The
		// cast truncates rather than rounds.
		float dp = pixelValue / (metrics.densityDpi / 160f);
		return (int)dp;
	}
	
	/**
	 * Returns the current orientation of the device as an R1MraidOrientation enum
	 */
	public static R1MraidOrientation getCurrentDeviceOrientation(Activity activity) {
		R1MraidOrientation orientation;
		Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int rotation = display.getRotation();

		// The configuration decides portrait or landscape, and the display rotation picks normal
		// or reverse. A rotation of 0 or 90 degrees maps to the plain value, and 180 or 270 to the
		// reverse one. Any other configuration value, such as undefined, yields NONE.
		switch (activity.getResources().getConfiguration().orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			if((rotation == Surface.ROTATION_0) || (rotation == Surface.ROTATION_90)) {
				orientation = R1MraidOrientation.PORTRAIT;
			}
			else {
				orientation = R1MraidOrientation.PORTRAIT_REVERSE;
			}
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			if((rotation == Surface.ROTATION_0) || (rotation == Surface.ROTATION_90)) {
				orientation = R1MraidOrientation.LANDSCAPE;
			}
			else {
				orientation = R1MraidOrientation.LANDSCAPE_REVERSE;
			}              
			break;
		default:
			orientation = R1MraidOrientation.NONE;
			break;
		}
        
		return orientation;
	}
	
	/**
	 *  Constucts a Button Drawable based on Base64 image
	 * @param context
	 * @param encodedString
	 * @return Drawable
	 */
	public static Drawable createButtonDrawable(Context context , String encodedString){
		// Invalid Base64 makes Base64.decode throw IllegalArgumentException. Bytes that are not an
		// image make BitmapFactory return null, and the drawable is then built from that null
		// bitmap.
		Bitmap bitmap = getBitmap(encodedString);
		BitmapDrawable bmpDrawable = new  BitmapDrawable(context.getResources(), bitmap);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// The target density is the horizontal dpi passed through the dip conversion, so xdpi 320
		// at density 2 gives 640.
		bmpDrawable.setTargetDensity(R1Utils.asIntPixels(metrics.xdpi, context));
		return bmpDrawable;
	}
	/**
	 *  Creates a Bitmap after decoding a Base64 encoded String
	 * @param encodedString
	 * @return Bitmap
	 */
	private static Bitmap getBitmap(String encodedString){
		byte[] tempImageByteArray = Base64.decode(encodedString, Base64.DEFAULT);
		Bitmap cachedBitmap = BitmapFactory.decodeByteArray(tempImageByteArray, 0, tempImageByteArray.length);	
		return cachedBitmap;
	}
	
	/**
	 *  Gets appended with http if url does not contain http or https
	 * @param URLstr
	 * @return String 
	 */
	public static String formatUrl(String URLstr){		
		boolean hasHttp = (URLstr !=null && !URLstr.contains("http")&& !URLstr.contains("https")) ? true : false;
		return hasHttp ? "http:"+URLstr : URLstr;
	}
}
