/*
 * Collects device, user, network and app details into the JSON profile built by createProfile,
 * held in a lazily created process-wide instance. initProfile must be called first: it stores the
 * Context that nearly every getter uses and reads the carrier codes once. Setters hold
 * caller-supplied values such as user id, gender and age, while the app id, package name, network
 * type and screen size are recomputed on each getter call. createProfile adds most keys only when
 * a value is present and ends with the stored tags.
 */
package com.valdedex.engage.publisher;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.valdedex.emitter.R1Emitter;
import com.valdedex.engage.mediation.R1AdServer;
import com.valdedex.utils.R1PrefStorage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class R1ProfileInfo {

	private static R1ProfileInfo mInstance;
	private Context mContext;
	private String appId;
	private String debugAppId = "";
	private String screenSize = "";
	private String applicationId;
	private String gender;
	private String userId;
	private String networkType = "";
	private int mobileNetworkCode = -1;
	private int carrierCountryCode = -1;
	private int age;
	private String customUrl;
	private String trackId;

	public String getTrackId() {
		return trackId;
	}

	public void setTrackId(String trackId) {
		this.trackId = trackId;
	}

	public void initProfile(Context context) {
		mContext = context;
		initCountryCode();
	}

	/**
	 * Creates the shared instance on first use; it has no Context until initProfile is called.
	 */
	public static R1ProfileInfo getInstance() {
		if (mInstance == null) {
			mInstance = new R1ProfileInfo();
		}
		return mInstance;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * Returns the emitter's application id only while engage is enabled, caching it in the field;
	 * otherwise an empty string, which createProfile treats as absent.
	 */
	public String getAppId(){
		String appId;

		if(R1Emitter.getInstance().getEngageEnabled()) {
			this.appId = R1Emitter.getInstance().getApplicationId();
			appId = this.appId;
		}
		else {
			appId = "";
		}

		return appId;
	}

	public void setDebugAppId(String appId) {
		this.debugAppId = appId;
	}

	public String getDebugAppId() {
		return debugAppId;
	}

	/**
	 * Reads the package name from PackageManager; if the lookup fails, the last stored value,
	 * initially null, is returned.
	 */
	public String getApplicationId() {
		PackageInfo pInfo;
		try {
			pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			applicationId = pInfo.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return applicationId;
	}

	public String getAndroidId() {
		return Settings.Secure.getString(mContext.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	public void setCustomUrl(String url) {
		customUrl = url;
	}

	public String getCustomUrl() {
		return customUrl;
	}

	/**
	 * Recomputed on each call: "wifi" or "cellular" for those connection types, and empty for no
	 * connection or any other type, which createProfile then omits.
	 */
	public String getNetworkType(){

		networkType = "";

		ConnectivityManager mConnectivity = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (mConnectivity != null) {

			NetworkInfo infos = mConnectivity.getActiveNetworkInfo();

			if (infos != null){

				int netType = infos.getType();

				if (netType == ConnectivityManager.TYPE_WIFI){
					networkType="wifi";
				}
				else if (netType == ConnectivityManager.TYPE_MOBILE) {
					networkType="cellular";
				}
			}
		}
		return networkType;
	}

	public void initCountryCode(){
		/**
		 * Mobile Network code & Carrier Country Code.
		 * Any error while reading them is ignored.
		 */
		boolean permission = com.valdedex.engage.utils.R1Utils.checkPermission(mContext,
				Manifest.permission.READ_PHONE_STATE);
		if (permission)
		{
			try
			{
				TelephonyManager tel = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
				String networkOperator = tel.getNetworkOperator();

				if (networkOperator != null)
				{
					// The operator string starts with a three-digit country code followed by the
					// network code, so "310260" gives 310 and 260. An empty string makes substring
					// throw, which is swallowed and leaves both codes at -1 so createProfile omits
					// them.
					carrierCountryCode = Integer.parseInt(networkOperator.substring(0, 3));
					mobileNetworkCode = Integer.parseInt(networkOperator.substring(3));
				}
			}
			catch (Throwable e)
			{
			}
		}
	}

	/**
	 * Returns screen size in pixels
	 */
	public String getScreenSize() {

		// Uses the default display's metrics, giving for example "1080x1920"; without a
		// WindowManager the previous value, initially empty, is returned.
		WindowManager window = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

		if (window != null) {
			DisplayMetrics metrics = new DisplayMetrics();
			window.getDefaultDisplay().getMetrics(metrics);

			if (metrics != null)
				screenSize = metrics.widthPixels + "x" + metrics.heightPixels;
		}
		return screenSize;
	}

	/**
	 * Built fresh on each call; a JSONException stops filling at that point, but whatever was
	 * added so far is still returned.
	 */
	public JSONObject createProfile() {
		JSONObject userProfile = new JSONObject();

		try {
			if (!TextUtils.isEmpty(getAppId())) {
				userProfile.put("appId", getAppId());
			}

			// In dev mode a non-empty debug app id replaces the real one.
			if (debugAppId != null && !debugAppId.isEmpty()
					&& R1AdServer.getInstance(mContext).getDevMode()) {
				userProfile.put("appId", debugAppId);
			}

			if (!TextUtils.isEmpty(getApplicationId())) {
				userProfile.put("applicationId", getApplicationId());
			}

			// The android id is only sent when no advertising id is available
			boolean send = true;
			String aid = null;
			// Any failure fetching the advertising id, including missing Play services, is caught
			// and leaves send true, so the Android id is sent instead.
			try {
				AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext);

				if (adInfo != null) {
					aid = adInfo.getId();
					// Use the advertising id and check if user has opt out advertising ID.
					userProfile.put("adTracking", !adInfo.isLimitAdTrackingEnabled());
					userProfile.put("aid", aid);
					send = false;
				}
			} catch (Throwable e) {
				Log.i("TAG", "No correct google play service");
			}

			if (send && !TextUtils.isEmpty(getAndroidId())) {
				userProfile.put("androidid", getAndroidId());
			}

			if (mContext != null) {
				Resources res = mContext.getResources();
				if (res != null && (res.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >=
						Configuration.SCREENLAYOUT_SIZE_LARGE) {
					userProfile.put("device_type", "TABLET");
				} else {
					userProfile.put("device_type", "HANDHELD");
				}
			}

			if (!TextUtils.isEmpty(userId)) {
				userProfile.put("userId", userId);
			}
			else {
				// Without an explicit userId, the advertising id is used, or the Android id when
				// there is none.
				userProfile.put("userId", TextUtils.isEmpty(aid) ? getAndroidId() : aid);
			}

			if (!TextUtils.isEmpty(gender)) {
				userProfile.put("gender", gender);
			}

			// Age 0 means unset and is omitted; other values are sent as strings.
			if (age != 0) {
				userProfile.put("age", String.valueOf(age));
			}

			userProfile.put("deviceName", Build.DEVICE);
			userProfile.put("deviceMake", Build.MANUFACTURER);
			userProfile.put("osName", "Android");
			userProfile.put("osVersion", Build.VERSION.RELEASE);

			/**
			 * Screen size in pixels
			 */
			if (!TextUtils.isEmpty(getScreenSize())) {
				userProfile.put("screenSize", getScreenSize());
			}

			String networkType = getNetworkType();

			if (!TextUtils.isEmpty(networkType)) {
				userProfile.put("networkType", networkType);
			}

			// countryCode comes from the device locale, unlike carrierCountryCode, which comes
			// from the network operator.
			if (Locale.getDefault() != null && !TextUtils.isEmpty(Locale.getDefault().getCountry())) {
				userProfile.put("countryCode", Locale.getDefault().getCountry());
			}

			if (mobileNetworkCode != -1) {
				userProfile.put("mobileNetworkCode", mobileNetworkCode);
			}

			if (carrierCountryCode != -1) {
				userProfile.put("carrierCountryCode", carrierCountryCode);
			}

			if (!TextUtils.isEmpty(Locale.getDefault().getLanguage())) {
				userProfile.put("language", Locale.getDefault().getLanguage());
			}

			userProfile.put("sdk", "3.3");
			userProfile.put("origin", "sdk");
			userProfile.put("show_pixel", true);
			userProfile.put("format", "json");
			createTagsObject(userProfile);
		} catch (JSONException e) {
		}
		return userProfile;
	}

	/**
	 * Adds the stored tag key list under "tags" and each stored pair as a top-level key; since
	 * this runs last, a tag named like a profile field, such as "age", overwrites that field.
	 */
	protected void createTagsObject(JSONObject userProfile) throws JSONException {
		userProfile.put("tags", R1PrefStorage.getInstance().getTagKeys());
		HashMap<String, String> tagKeyVal = R1PrefStorage.getInstance().getTagKeyMap();
		Iterator<Map.Entry<String, String>> it = tagKeyVal.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry pairs = (Map.Entry) it.next();
			userProfile.put(pairs.getKey().toString(), pairs.getValue().toString());
		}
	}
}
