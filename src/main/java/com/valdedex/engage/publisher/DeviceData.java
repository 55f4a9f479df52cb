/*
 * Keeps one process-wide record of device and app facts: the secure Android ID, the carrier's
 * country and network codes, the package name and the screen size in pixels. The static
 * initializer creates the single instance. getInstance then runs init on each call until the
 * inited flag is set, so later calls ignore their Context and return the cached values. Anything
 * init cannot read keeps its default: -1 for the codes, an empty screen size, or null for the ids.
 */
package com.valdedex.engage.publisher;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.valdedex.engage.utils.R1Utils;

public class DeviceData {

	private static DeviceData instance;
	
	private String androidId;
	private String screenSize = "";
	/**
	 * Stays -1 without READ_PHONE_STATE, when the operator string is null, or when parsing it
	 * throws.
	 */
	private int mobileNetworkCode = -1;
	private int carrierCountryCode = -1;
	private boolean inited;
	private String applicationId;
	
	static {
		instance = new DeviceData();
	}

	private DeviceData() {
		
	}
	
	/**
	 * Only a call that finds the instance uninitialised uses its context.
	 */
	public static DeviceData getInstance(Context context) {
		if (instance != null && !instance.isInited()) {
			instance.init(context);
		}

		return instance;
	}

	private void init(Context context) {
		androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (R1Utils.checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
			try {
				TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				String networkOperator = tel.getNetworkOperator();
				if (networkOperator != null) {
					// The operator string is the country code followed by the network code, e.g.
					// "31026" gives 310 and 26. A string shorter than three characters throws and
					// both codes stay -1. A string of exactly three characters sets the country
					// code, then fails on the empty remainder, so the network code stays -1.
					carrierCountryCode = Integer.parseInt(networkOperator.substring(0, 3));
					mobileNetworkCode = Integer.parseInt(networkOperator.substring(3));
				}
			} catch (Throwable ignored) {
			}
		}

		try {
			// If the package lookup throws NameNotFoundException, applicationId stays null.
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			applicationId = pInfo.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		if (windowManager != null) {
			DisplayMetrics metric = new DisplayMetrics();
			windowManager.getDefaultDisplay().getMetrics(metric);
			if (metric != null) {
				// Built from the default display's metrics, e.g. 1080x1920. It stays empty when no
				// WindowManager is returned.
				screenSize = metric.widthPixels + "x" + metric.heightPixels;
			}
		}
		// Set last, so an exception escaping an earlier step leaves the flag false and the next
		// getInstance runs init again.
		inited = true;
	}

	public String getAndroidId() {
		return androidId;
	}

	public String getScreenSize() {
		return screenSize;
	}

	public int getMobileNetworkCode() {
		return mobileNetworkCode;
	}

	public int getCarrierCountryCode() {
		return carrierCountryCode;
	}

	public boolean isInited() {
		return inited;
	}

	public String getApplicationId() {
		return applicationId;
	}
}
