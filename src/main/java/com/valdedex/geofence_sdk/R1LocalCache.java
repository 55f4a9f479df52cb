/*
 * Stores the device identifier and app token in the app's private SharedPreferences file, named
 * after this class, behind one lazily created shared instance. init must run first. getAppId and
 * storeAppCredentials dereference the preferences directly, while before init getGuuid returns an
 * empty string and clearAppCredentials does nothing.
 */
package com.valdedex.geofence_sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class R1LocalCache {


	private final static String SHARED_PREFERENCE_NAME = R1LocalCache.class.getSimpleName();
	private static final String KEY_GUUID =  "com.valdedex.geofence_sdk.KEY_GUUID";
	private static final String KEY_APP_TOKEN = "com.valdedex.geofence_sdk.KEY_APP_TOKEN";
	private static R1LocalCache sInstance;
	private SharedPreferences mR1Prefs ;

	private R1LocalCache(){
	}

	public static synchronized R1LocalCache getInstance(){
		if(sInstance == null){
			sInstance = new R1LocalCache();
		}
		return sInstance;
	}

	public void clearAppCredentials(){
		if(mR1Prefs!=null){
			final Editor e = mR1Prefs.edit();
			e.remove(KEY_GUUID);
			e.remove(KEY_APP_TOKEN);
			e.commit();
		}
	}

	public String getAppId(){
		return mR1Prefs.getString(KEY_APP_TOKEN, null);
	}

	public String getGuuid(){
		// Before init this returns "" rather than null; after init, a missing key gives null.
		return mR1Prefs!=null?mR1Prefs.getString(KEY_GUUID, null):"";
	}

	public SharedPreferences getSharedPrefInstance(){
		return mR1Prefs;
	}

	public void init(Context applicationContext) {
		mR1Prefs = applicationContext.getSharedPreferences (SHARED_PREFERENCE_NAME,Context.MODE_PRIVATE);
	}

	/**
	 * Null arguments are skipped, which leaves any stored value in place. commit writes
	 * synchronously, and its result is ignored.
	 */
	public void storeAppCredentials(String guuid, String appToken){
		final Editor e = mR1Prefs.edit();
		if(guuid!=null){
			e.putString(KEY_GUUID, guuid);
		}
		if(appToken!=null){
			e.putString(KEY_APP_TOKEN, appToken);
		}
		e.commit();
	}
}
