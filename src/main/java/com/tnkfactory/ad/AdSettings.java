package com.tnkfactory.ad;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Surface;
import android.view.WindowManager;

import java.util.Locale;
import java.util.TimeZone;
import java.util.WeakHashMap;

/**
 * The SDK's per-process settings: the request parameters of this app and device, the requester
 * that talks to the ad server, the ad server's action reports and the display info.
 */
class AdSettings {

	/** The secret mixed into the landing-URL hash; none is set in this build. */
	static String signKey = "";

	private static AdSettings instance = null;

	/** Screen density, whether the device's natural orientation is landscape, and its id. */
	static class DisplayInfo {
		float density = 1;
		boolean landscape = false;
		String deviceId = null;
	}

	private final RequestParams params = new RequestParams();
	private final AdRequester requester;
	private final AdServer adServer;
	private final DisplayInfo displayInfo = new DisplayInfo();

	/** A publisher's own list layout; when set, lists without a layout of their own use it. */
	TnkLayout defaultLayout = null;

	/** The native ad loaded last (its app id); the next one is another when there is a choice. */
	long lastItemId = 0;

	/** Each activity's banner manager; the video ads' manager (of the activity that asked first). */
	private final WeakHashMap<Activity, BannerAdManager> bannerManagers = new WeakHashMap<Activity, BannerAdManager>();
	private VideoAdManager videoManager = null;

	private AdSettings(Context context) {
		requester = new AdRequester(params, new FlagStore(), false);
		adServer = new AdServer(requester);
		fillParams(context);
		updateDeviceInfo(context);
	}

	static synchronized AdSettings getInstance(Context context) {
		if (instance == null) {
			instance = new AdSettings(context.getApplicationContext());
		}
		return instance;
	}

	AdRequester getRequester() {
		return requester;
	}

	RequestParams getRequestParams() {
		return params;
	}

	AdServer getAdServer() {
		return adServer;
	}

	DisplayInfo getDisplayInfo() {
		return displayInfo;
	}

	DisplayInfo getConfig() {
		return displayInfo;
	}

	DisplayInfo getDeviceInfo() {
		return displayInfo;
	}

	/** The activity's banner manager; a new one once the last was destroyed. */
	synchronized BannerAdManager getBannerManager(Activity activity) {
		BannerAdManager manager = bannerManagers.get(activity);
		if (manager == null || manager.displayState == 2) {
			manager = new BannerAdManager(activity, null);
			bannerManagers.put(activity, manager);
		}
		return manager;
	}

	/** The one video ad manager; its handler runs on the main thread. */
	synchronized VideoAdManager getVideoManager(Activity activity) {
		if (videoManager == null) {
			videoManager = new VideoAdManager(activity.getApplicationContext(), requester, params, 2);
		}
		return videoManager;
	}

	boolean isDefaultLayout() {
		return defaultLayout != null;
	}

	/** Reads the display and the device id again (after a permission was granted, for one). */
	void updateDeviceInfo(Context context) {
		displayInfo.density = context.getResources().getDisplayMetrics().density;
		int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
		boolean nowLandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		boolean turned = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
		displayInfo.landscape = nowLandscape != turned;
		String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		displayInfo.deviceId = deviceId;
		params.deviceId = deviceId;
		params.deviceKey = deviceId == null ? null : ViewUtils.makeHash(context.getPackageName() + deviceId);
	}

	private void fillParams(Context context) {
		params.appName = context.getPackageName();
		requester.appInfo.refTag = context.getPackageName();
		params.appPackage = context.getPackageName();
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			params.appVersion = info.versionName;
			params.instMarket = context.getPackageManager().getInstallerPackageName(context.getPackageName());
		} catch (Exception e) {
			Logger.e("SPIF " + e);
		}
		params.osVersion = String.valueOf(Build.VERSION.SDK_INT);
		params.phoneModel = Build.MODEL;
		params.phoneOs = Build.VERSION.RELEASE;
		params.phoneCountry = Locale.getDefault().getCountry();
		params.phoneLanguage = Locale.getDefault().getLanguage();
		params.phoneTimezone = TimeZone.getDefault().getRawOffset() / 60000;
		params.tabletYn = ViewUtils.isTablet(context);
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		params.phoneTelco = tm == null ? null : tm.getNetworkOperatorName();
		Configuration config = context.getResources().getConfiguration();
		params.resCode = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		params.screenDp = config.smallestScreenWidthDp;
	}
}
