/*
 * Static entry points that forward app calls to the shared SdkCore instance, or store flags in
 * InstallCampaignStore under the "adpopcorn_sdk_flag" group. The two offerwall openers read the
 * status bar height from the calling Activity's window and return if SdkCore reports the offerwall
 * already open. Otherwise they prepare the offerwall, send an "open_offerwall" event, then start
 * ApOfferWallActivity_NT with that height and a dialog-mode flag. Most methods swallow exceptions
 * silently, so the caller gets no sign of failure.
 */
package com.igaworks.adpopcorn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.Window;

import com.igaworks.adpopcorn.activity.ApOfferWallActivity_NT;
import com.igaworks.adpopcorn.cores.InstallCampaignStore;
import com.igaworks.adpopcorn.cores.SdkCore;
import com.igaworks.adpopcorn.interfaces.IAPLoadVideoAdEventListener;
import com.igaworks.adpopcorn.interfaces.IAPShowVideoAdEventListener;
import com.igaworks.adpopcorn.interfaces.IAdPOPcornEventListener;

public class IgawAdpopcorn {
	
	/**
	 * Sets the user ID used by IgawAdpopcorn.
	 */
	public static void setUserId(Context context, String user_id){
		try{
			SdkCore.getInstance(context).setUserId(context, user_id, false);
		}catch (Exception e) {
		}
	}

	/**
	 * Opens the offerwall as a dialog window.
	 */
	public static void openDialogTypeOfferWall(Context context){

		// The cast needs an Activity, and it runs before the try block, so any other Context
		// throws ClassCastException straight to the caller.
		Activity activity = (Activity) context;
		Rect rectangle = new Rect();
		Window window = activity.getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
		// The top of the visible display frame stands in for the status bar height; the activity
		// treats 0 as a request for a fullscreen window.
		int statusBarHeight = rectangle.top;

		try {

			SdkCore sdkCore = SdkCore.getInstance(context);

			// A call made while the offerwall is open does nothing: no event is sent and no second
			// activity is started.
			if (sdkCore.getOfferwallState().isOpened()) {
				return;
			}

			// The offerwall is prepared before the impression event is sent and before the
			// activity launches; the activity then reads state from the same SdkCore instance.
			sdkCore.prepareOfferwall(context);
			String url = "open_offerwall";
			String params = "";
			sdkCore.sendEvent(url, params);

			Intent intent = new Intent(context, ApOfferWallActivity_NT.class);
			intent.putExtra("statusbar_height", statusBarHeight);
			intent.putExtra("dialogMode", true);
			// NEW_TASK lets startActivity work from the Context reference; the rest of the method
			// still assumes an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Opens the offerwall.
	 */
	public static void openOfferWall(Context context){
		// Same sequence as openDialogTypeOfferWall, except that dialogMode is false, so the layout
		// is shown as a full screen.
		Activity activity = (Activity) context;
		Rect rectangle = new Rect();
		Window window = activity.getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
		int statusBarHeight = rectangle.top;

		try {

			SdkCore sdkCore = SdkCore.getInstance(context);

			if (sdkCore.getOfferwallState().isOpened()) {
				return;
			}

			sdkCore.prepareOfferwall(context);
			String url = "open_offerwall";
			String params = "";
			sdkCore.sendEvent(url, params);

			Intent intent = new Intent(context, ApOfferWallActivity_NT.class);
			intent.putExtra("statusbar_height", statusBarHeight);
			intent.putExtra("dialogMode", false);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);

		} catch (Exception e) {
			e.printStackTrace();
		}


	}

	/**
	 * Sets an event listener for IgawAdpopcorn.
	 */
	public static void setEventListener(Context context, IAdPOPcornEventListener eventListener) {
		try {
			SdkCore.getInstance(context).setEventListener(eventListener);
		} catch(Exception e) {
		}
	}

	
	/**
	 * Only stores the flag; an exception while storing it is ignored.
	 */
	public static void setSensorLandscapeEnable(Context context, boolean flag){
		try {
			InstallCampaignStore.getInstance().putBoolean(context, "adpopcorn_sdk_flag",
					"landscape_sensor",
					flag);
		} catch (Exception e) {
		}
	}

	public static void setSupportAllOrientation(Context context, boolean b) {
		try {
			InstallCampaignStore.getInstance().putBoolean(context, "adpopcorn_sdk_flag",
					"allScreenOrientation",
					b);
		} catch(Exception e) {
		}
	}


	/**
	 * Loads video ads.
	 */
	public static void loadVideoAd(Context context, IAPLoadVideoAdEventListener eventListener) {
		try{
			// If SdkCore throws, the exception is swallowed and this code never calls the
			// listener.
			SdkCore.getInstance(context).loadVideoAd(context, eventListener);
		}catch (Exception e) {
		}

	}

	/**
	 * Shows a video ad.
	 */
	public static void showVideoAd(Context context, IAPShowVideoAdEventListener eventListener) {
		try{
			SdkCore.getInstance(context).showVideoAd(context, eventListener);
		}catch (Exception e) {
		}

	}

}
