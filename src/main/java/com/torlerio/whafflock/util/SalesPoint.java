/*
 * Stores string values under fixed keys in the private preferences file "myPrifle" and reads them
 * back as floats. getInstance puts the caller's Context in a static field that setValue and
 * getValue both use, so getInstance must be called before either of them. The string constants are
 * the keys callers pass in.
 */
package com.torlerio.whafflock.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SalesPoint {
	private static SalesPoint uniqueInstance = new SalesPoint();
	private static Context mContext = null;
	public static final String TUTO_POINT = "tuto_point";
	public static final String ATTENDANCE_POINT = "attendance_point";

	public static final String AD_GATE_POINT = "adgate_point";
	public static final String DN_POINT = "download_point";
	public static final String SPONSORBAY_POINT = "sponsorbay_point";
	public static final String TOKENADS_POINT = "tokenads_point";
	public static final String ADXMI_POINT = "adxmi_point";
	public static final String AARKI_POINT = "aarki_point";
	public static final String VALDEDEX_POINT = "valdedex_point";
	public static final String SUPERSONICADS_POINT = "supersonicads_point";
	public static final String TRIALPAY = "trialpay";
	public static final String IGAW_POINT = "igaw_point";

	public static final String IS_REVIEW = "IS_REVIEW";
	public static final String REQUEST_POINT = "rquest_point";
	public static final String LIKE_POINT = "like_point";
	public static final String INVITE_POINT = "invite_point";
	public static final String SOCIAL_POINT = "social_point";

	public static final String NATIVEX_POINT = "nativex_point";
	public static final String FACEBOOK_INVITE_POINT = "facebook_invite_point";
	public static final String GOOGLE_PLUS_POINT = "google_plus_point";
	public static final String TNK_POINT = "tnk_point"; //티엔케이
	public static final String FACEBOOK_ALL_INVITE_POINT = "facebook_all_invite_point";
	public static final String TAD_POINT = "tad_point";
	public static final String LOCK_SCREEN_REWARD_POINT = "lockscreen_reward_point";

	/**
	 * Every call replaces the stored Context, so later reads and writes use the one passed most
	 * recently.
	 */
	public static SalesPoint getInstance(Context context) {
		mContext = context;
		return uniqueInstance;
	}

	public void setValue(String key, String value) {
		SharedPreferences pref = mContext.getSharedPreferences("myPrifle", mContext.MODE_PRIVATE);
		SharedPreferences.Editor updateEditor = null;
		updateEditor = pref.edit();
		updateEditor.putString(key,value);
		// commit writes synchronously, so a getValue that follows sees the new value; its boolean
		// result is not checked.
		updateEditor.commit();
	}
	
	public float getValue(String key){
		SharedPreferences pref = mContext.getSharedPreferences("myPrifle", mContext.MODE_PRIVATE);
		String value = pref.getString(key, null);
		// A key that was never written reads as 0; a stored string that is not a float, such as
		// "abc", makes parseFloat throw NumberFormatException.
		if(value == null) {
			value = "0";
		}
		return Float.parseFloat(value);
	}
}
