/*
 * More static entry points that either forward to SdkCore or store strings and booleans in
 * InstallCampaignStore. setCashRewardAppFlag also uses reflection to check whether an add-on class
 * is present and logs the result. didGiveRewardItemForUnityPlugin depends on the static
 * InitFlag.enabled, which only isUnityPlatfrom sets, so that method must be called first. Failures
 * are caught and either printed or ignored.
 */
package com.igaworks.adpopcorn;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.igaworks.adpopcorn.activity.layout.ApOfferWallLayout;
import com.igaworks.adpopcorn.cores.InstallCampaignStore;
import com.igaworks.adpopcorn.cores.SdkCore;
import com.igaworks.adpopcorn.cores.common.InitFlag;
import com.igaworks.adpopcorn.cores.common.SdkLogger;
import com.igaworks.adpopcorn.interfaces.IAPClientRewardCallbackListener;

public class IgawAdpopcornExtension {


	/**
	 * Sets the cash reward app flag and logs whether the add-on SDK class is present.
	 */    
	public static void setCashRewardAppFlag(Context context, boolean val){
		try{
			Log.e("IGAW_QA","setCashRewardAppFlag : " + val );
			SdkCore.getInstance(context).setCashRewardAppFlag(val);

			try {
				// A missing class raises ClassNotFoundException, which the Exception branch
				// catches. NoClassDefFoundError and NoSuchMethodError are Errors rather than
				// Exceptions, so they need their own catch clauses.
				Class.forName("com.igaworks.adpopcorn.IgawAdpopcornAddOn");
				Log.e("IGAW_QA","AddOnSDK include? true");
			}catch (NoClassDefFoundError e) {
				Log.e("IGAW_QA","AddOnSDK include? false");
			}catch (NoSuchMethodError e) {
				Log.e("IGAW_QA","AddOnSDK include? false");
			}catch (Exception e) {
				Log.e("IGAW_QA","AddOnSDK include? false");
			}
		}catch (Exception e) {
		}
	}

	/**
	 * Opens the Customer Center page.
	 */
	public static void openCSPage(Activity context, String rewardKey){
		try {
			SdkCore sdkCore = SdkCore.getInstance(context);
			sdkCore.openCSPage(context, rewardKey);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sets a user filter.
	 */
	public static void setUserFilter(Context context, String key, String filterChar){
		try{
			SdkCore.getInstance(context).setUserFilter(key, filterChar);
		}catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
     * Requests the pending reward items.
     */
    public static void getClientPendingRewardItems(Context context){
		try{
			SdkCore.getInstance(context).requestPendingRewardItems();
		}catch (Exception e) {
			e.printStackTrace();
		}

	}
    
    /**
     * Set a callback for retrieving information about rewards provided by the server in client mode.
     */
	public static void setClientRewardCallbackListener(Context context, IAPClientRewardCallbackListener listener){
		try{
			SdkCore.getInstance(context).setClientRewardCallbackListener(listener);
		}catch (Exception e) {
			e.printStackTrace();
		}

	}
    
    /**
     * Reports a given reward item; only available on the Unity platform.
     */
	public static void didGiveRewardItemForUnityPlugin(Context context, String pid, String token){
		try{
			// When the Unity flag is off, nothing reaches SdkCore and the only effect is a log
			// message.
			if(InitFlag.enabled){
				SdkCore.getInstance(context).didGiveRewardItem(pid, token);
			}else{
				SdkLogger.print("This method is for only Unity.\nPlease check the IgawAdpopcorn.isUnityPlatform(boolean isUnity)", context);
			}
			
		}catch (Exception e) {
			e.printStackTrace();
		}

	}
    
	/**
	 * Sets the static flag that gates didGiveRewardItemForUnityPlugin; it lasts for the life of
	 * the process and is not stored.
	 */
	public static void isUnityPlatfrom(boolean value){
		InitFlag.enabled = value;
	}

	public static void setExceptionPermissionList(Context context, int exceptionList){
		try{
			SdkCore.getInstance(context).setExceptionPermissionList(exceptionList);
		}catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void setMarketPlace(Context context, String marketPlace) {
		try{
			InstallCampaignStore campaignStore = InstallCampaignStore.getInstance();
			String prefName = "adpopcorn_parameter";
			String itemName = "adpopcorn_sdk_market";

			// The value is stored before SdkCore gets it. If the store call throws, SdkCore is
			// never updated.
			campaignStore.putString(context, prefName, itemName, marketPlace);
			SdkCore.getInstance(context).setMarketPlace(marketPlace);

		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setOfferwallImpressions(Context context) {
		try{
			Log.e("IGAW_QA", "Called ViewType Offerwall Impression");

			// Sends the same "open_offerwall" event as the IgawAdpopcorn openers, but skips the
			// opened check, prepareOfferwall and the activity launch.
			SdkCore.getInstance(context).sendEvent("open_offerwall", "");

		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setCustomOfferwallLayout(Context c, ApOfferWallLayout customLayout) {
		try {
			SdkCore sdkCore = SdkCore.getInstance(c);

			// A null layout is ignored. The SdkCore lookup above still runs either way.
			if(customLayout != null) {
				customLayout.setCustomViewMode(true);
				// Passes true for both arguments, which differs from the activity's own
				// initOfferwallLayout(false, false) call. This overload always sets the first
				// argument to true.
				customLayout.initOfferwallLayout(true, true);
			}

		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	
	public static void setCustomOfferwallLayout(Context c, ApOfferWallLayout customLayout, boolean isUseFlip) {
		try {
			SdkCore sdkCore = SdkCore.getInstance(c);

			if(customLayout != null) {
				customLayout.setCustomViewMode(true);
				// Only the first argument comes from the caller; the second stays true, as in the
				// two-argument overload.
				customLayout.initOfferwallLayout(isUseFlip, true);
			}

		} catch(Exception e) {
			e.printStackTrace();
		}
	}


	public static void setNoAdLandingPage(Context c, String landingpageUrl) {
		try {
			InstallCampaignStore campaignStore = InstallCampaignStore.getInstance();
			// A null or empty URL is stored as given; no check is made here.
			campaignStore.putString(c, "adpopcorn_sdk_flag", "no_ad_landingurl", landingpageUrl);
		} catch (Exception e) {
		}
	}

	public static void setSensorPortraitEnable(Context c, boolean flag){
		try {
			InstallCampaignStore campaignStore = InstallCampaignStore.getInstance();
			campaignStore.putBoolean(c, "adpopcorn_sdk_flag", "portrait_sensor",
					flag);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void setPlusLockUIVisibility(Context context, boolean visible) {
		try{
			InstallCampaignStore campaignStore = InstallCampaignStore.getInstance();
			boolean isPlusLockVisibility = visible;
			campaignStore.putBoolean(context, "adpopcorn_sdk_flag", "pluslock_ui_visibility",
					isPlusLockVisibility);
		}catch (Exception e){
		}
	}

	public static void useFlagShowWhenLocked(Context context, boolean useFlag){
		try {
			SdkLogger.log(context, "IGAW_QA", "useFlagShowWhenLocked : " + useFlag, 0);
			InstallCampaignStore campaignStore = InstallCampaignStore.getInstance();
			// ApOfferWallActivity_NT reads this key in onCreate to add FLAG_SHOW_WHEN_LOCKED, so a
			// change only affects offerwall activities created afterwards.
			campaignStore.putBoolean(context, "adpopcorn_sdk_flag", "use_flag_show_When_locked_sp", useFlag);
		} catch (Exception e){
		}
	}
}
