/*
 * Stores the signed-in user's profile from a server response. setProfileData copies DetailMainData
 * into the shared static MyProfile, writes selected fields to the "myPrifle" preferences, and then
 * triggers ScreenDataReceiver's notification step. getCategoryList filters a list of ContentValues
 * by their CATEGORY value.
 */
package com.torlerio.whafflock.data;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import com.torlerio.whafflock.receiver.ScreenDataReceiver;
import com.torlerio.whafflock.util.CommonUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPageData {
	public static ContentValues MyProfile;

	/**
	 * Only fetches the "data" object and keeps nothing; it throws JSONException when that key is
	 * missing or is not an object.
	 */
	public static void setData(JSONObject response) throws JSONException {
		response.getJSONObject("data");
	}

	/**
	 * Returns false without touching MyProfile or the preferences when DetailMainData is missing
	 * or JSON null.
	 */
	public static boolean setProfileData(Activity activity, JSONObject response) throws JSONException {
		// we have to have data
		if (response.isNull("DetailMainData")) {
			return false;
		}

		MyProfile = CommonUtil.getDic(response, "DetailMainData");

		SharedPreferences appPreferences = activity.getSharedPreferences("myPrifle", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = appPreferences.edit();

		// getAsInteger returns null for a missing or non-numeric key, and unboxing that null
		// throws NullPointerException before apply runs, so in that case no preference from this
		// call is saved.
		prefsEditor.putInt("google_plus", MyProfile.getAsInteger("IS_GOOGLE_PLUS"));
		prefsEditor.putInt("is_review", MyProfile.getAsInteger("IS_MARKET_REVIEW"));
		prefsEditor.putString("invite_code", MyProfile.getAsString("INVITE_CODE"));
		prefsEditor.putString("name", MyProfile.getAsString("NAME"));
		prefsEditor.putString("profile_url", MyProfile.getAsString("PROFILE_URL"));
		prefsEditor.putInt("is_notice", MyProfile.getAsInteger("IS_NOTICE"));
		prefsEditor.putInt("user_type", MyProfile.getAsInteger("USER_TYPE"));
		prefsEditor.putInt("is_verification_email", MyProfile.getAsInteger("IS_VERIFICATION_EMAIL"));
		prefsEditor.putString("email", MyProfile.getAsString("EMAIL"));
		prefsEditor.putInt("today_attendance_cnt", MyProfile.getAsInteger("TODAY_ATTENDANCE_CNT"));
		prefsEditor.putInt("today_user_attendace_cnt", MyProfile.getAsInteger("TODAY_USER_ATTENDANCE_CNT"));
		prefsEditor.putInt("user_tutorial_cnt", MyProfile.getAsInteger("USER_TUTORIAL_CNT"));
		prefsEditor.putFloat("CURRENT_USER_RESERVE", MyProfile.getAsFloat("CURRENT_USER_RESERVE"));
		// The reserve is stored twice, as a float and as its String.valueOf text; for example,
		// 1250.5f is also saved as "1250.5".
		prefsEditor.putString("L_CURRENT_USER_RESERVE", String.valueOf(MyProfile.getAsFloat("CURRENT_USER_RESERVE")));

		if(MyProfile.getAsInteger("LIKE_COUNT") > 0) {
			prefsEditor.putBoolean("isLike", true);
		} else {
			prefsEditor.putBoolean("isLike", false);
		}

		// apply updates the in-memory preferences at once and writes to disk in the background, so
		// reads made after this line see the new values.
		prefsEditor.apply();

		ScreenDataReceiver.NotificationSomethings(activity.getApplicationContext());

		return true;
	}

	/**
	 * Keeps the original order and returns a new list; the entries are shared with listAll, not
	 * copied. Example: CATEGORY values 1, 2, 1 with categoryNum 1 give the first and third
	 * entries. An entry without CATEGORY causes a NullPointerException on unboxing.
	 */
	public static ArrayList<ContentValues> getCategoryList(
			ArrayList<ContentValues> listAll, int categoryNum) {

		int nSize = listAll.size();
		ArrayList<ContentValues> newList= new ArrayList<ContentValues>();
		for (int i = 0; i < nSize; i++) {
			ContentValues cv = listAll.get(i);
			if(cv.getAsInteger("CATEGORY")==categoryNum){
				newList.add(cv);
			}
		}

		return newList;
	}

}
