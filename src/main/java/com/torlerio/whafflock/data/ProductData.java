/*
 * Holds the offer lists gathered from several offer sources as static lists shared across the app.
 * Each setter parses one source's JSON into ContentValues and tags every entry's "Sort" key with
 * that source's flag. The Tnk, AdGate and SuperSonic setters also copy each offer's own reward
 * field into a common "payout" key. Most setters replace their list before parsing, so a failed
 * parse leaves it empty or partial, while setData's Tnk and AdGate lists change only on success.
 * setValueForCampaignDb copies a fixed set of campaign fields with typed values.
 */
package com.torlerio.whafflock.data;

import android.content.ContentValues;
import android.content.Context;

import com.torlerio.whafflock.util.CommonUtil;
import com.torlerio.whafflock.util.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductData {

	/**
	 * Static and shared by every caller; the setters below replace these lists rather than
	 * clearing them, so a reference held elsewhere keeps the old contents.
	 */
	public static ArrayList<ContentValues> bestAppList = new ArrayList<ContentValues>();
	public static ArrayList<ContentValues> sponsorBayLists = new ArrayList<ContentValues>();
	public static ArrayList<ContentValues> aarkiLists = new ArrayList<ContentValues>();
	public static ArrayList<ContentValues> tnkAppList = new ArrayList<ContentValues>();
	public static ArrayList<ContentValues> adGateList = new ArrayList<ContentValues>();
	public static ArrayList<ContentValues> nativeXList = new ArrayList<ContentValues>();
	public static ArrayList<ContentValues> adxmiList = new ArrayList<ContentValues>();
	public static ArrayList<ContentValues> superSonicList = new ArrayList<ContentValues>();
	public static ArrayList<ContentValues> ListCompleteOffer = new ArrayList<ContentValues>();
	public static JSONArray listAbandonOffer = new JSONArray();

	/**
	 * Negative values tag entries that do not come from an offer source.
	 */
	public final static int LIKE_FLAG = -1;
	public final static int RCD_FLAG = -2;

	/**
	 * Source flags stored in each offer's "Sort" key. Their numbering is separate from the PRICE_
	 * constants below.
	 */
	public final static int TORLERIO_FLAG = 0;
	public final static int SPONSORPAY_FLAG = 1;
	public final static int AARKI_FLAG = 2;
	public final static int FLURRY_FLAG = 4;
	public final static int W3I_FLAG = 5;
	public final static int ADCOLONY_FLAG = 7;
	public final static int TAD_FLAG = 8;
	public final static int TNK_FLAG = 9;
	public final static int TOKENADS_FLAG = 10;
	public final static int VALDEDEX_FLAG = 11;
	public final static int SUPER_SONIC_FLAG = 12;
	public final static int TRIALPAY_FLAG = 13;
	public final static int IGAW_FLAG = 17;
	public final static int VUNGLE_FLAG = 18;
	public final static int METAPS_FLAG = 19;
	public final static int TAPJOY_FLAG = 20;
	public final static int AD_GATE_FLAG = 21;

	public final static int SUPER_REWARDS_FLAG = 54;
	public final static int ADXMI_FLAG = 55;
	public final static int NATIVEX_FLAG = 56;
	public final static int ADSCEND_FLAG = 61;
	public final static int KAZOOLINK_FLAG = 63;
	public final static int APPNEXT_VIDEO_FLAG = 67;
	public final static int FYBER_VIDEO_FLAG = 65;

	public final static int OTHER_FLAG = 100;
	public final static int PLUS_FLAG = 101;
	public final static int REVIEW_FLAG = 102;

	/**
	 * PRICE_ values form their own numbering and overlap the source flags (17, 21 and 56 appear in
	 * both), so the two sets must not be compared with each other.
	 */
	public final static int PRICE_INVITE_FLAG_OLD =  3;
	public final static int PRICE_FRIENDS_EARN_FLAG = 17;
	public final static int PRICE_INVITE_FLAG_NEW =  4;
	public final static int PRICE_INVITE_ALL_FLAG =  5;
	public final static int PRICE_REVIEW_FLAG =  21;
	public final static int PRICE_PLUS_FLAG =  22;
	public final static int PRICE_IGAW_FLAG =  30;
	public final static int PRICE_VUNGLE_FLAG =  31;
	public final static int PRICE_METAPS_FLAG =  32;
	public final static int PRICE_LUCKYPICKS_FLAG = 29;

	public final static int PRICE_ATTENDANCE =  37;
	public final static int PRICE_TUTORIAL = 39;
	public final static int PRICE_LOCK_SCREEN_REWARD_FLAG =  34;
	public final static int PRICE_REGIST_REWARD_FLAG =  35;
	public final static int PRICE_COMEBACK =  44;

	public final static int PRICE_LIKE_FLAG =  1;
	public final static int PRICE_LOCKSCREEN = 48;
	public final static int PRICE_LOCKSCREEN_VIDEO = 49;
	public final static int PRICE_NATIVEX = 56;

	/**
	 * Copies only the listed campaign keys into a new ContentValues. Numeric strings are
	 * converted, for example "5" becomes 5 under getAsInteger, while missing or non-numeric values
	 * are stored as null.
	 */
	public static ContentValues setValueForCampaignDb(ContentValues value){
		ContentValues result = new ContentValues();
		result.put("TITLE", value.getAsString("TITLE"));
		result.put("DESCRIPTION", value.getAsString("DESCRIPTION"));
		result.put("DESTINATION_URL", value.getAsString("DESTINATION_URL"));
		result.put("DAILY_PLAY_COUNT", value.getAsInteger("DAILY_PLAY_COUNT"));
		result.put("DAILY_REWARD_COUNT",
				value.getAsInteger("DAILY_REWARD_COUNT"));
		result.put("MAX_DAILY_PLAY_COUNT",
				value.getAsInteger("MAX_DAILY_PLAY_COUNT"));
		result.put("IS_TODAY_DAILY_PLAY",
				value.getAsInteger("IS_TODAY_DAILY_PLAY"));
		result.put("MAX_DAILY_REWARD_COUNT",
				value.getAsInteger("MAX_DAILY_REWARD_COUNT"));
		result.put("DOWNLOAD_RESERVE_COUNT",
				value.getAsInteger("DOWNLOAD_RESERVE_COUNT"));
		result.put("IMG512", value.getAsString("IMG512"));
		result.put("IMG1024", value.getAsString("IMG1024"));
		result.put(
				"USER_DAILY_PLAY_BID",
				value.getAsFloat("USER_DAILY_PLAY_BID"));
		result.put(
				"USER_DAILY_PLAY_COMPLETE_BID",
				value.getAsFloat("USER_DAILY_PLAY_COMPLETE_BID"));
		result.put(
				"USER_DAILY_REWARD_BID",
				value.getAsFloat("USER_DAILY_REWARD_BID"));
		result.put(
				"USER_DOWNLOAD_BID",
				value.getAsFloat("USER_DOWNLOAD_BID"));
		result.put("ANDROID_PACKAGE",
				value.getAsString("ANDROID_PACKAGE"));
		result.put("CAMPAIGN_SEQ", value.getAsInteger("CAMPAIGN_SEQ"));
		result.put("DAILY_PLAY_TIME",
				value.getAsInteger("DAILY_PLAY_TIME"));
		result.put("CAMPAIGN_TYPE", value.getAsInteger("CAMPAIGN_TYPE"));
		return result;
	}

	/**
	 * bestAppList is always replaced, and each entry is tagged TORLERIO_FLAG (0). The Tnk and AdGate
	 * lists are assigned only when parsing succeeds. On failure they keep their previous contents.
	 */
	public static void setData(JSONObject response) {
		// Replaced on every call, with no catch around it.
		bestAppList = CommonUtil.getListDic(response, "BestAppList");
		for (int i = 0; i < bestAppList.size(); i++) {
			ContentValues value = bestAppList.get(i);
			value.put("Sort", 0);
		}
		try {
			JSONObject ret;
			// TnkRet holds JSON text rather than a nested object, so it is parsed a second time
			// here.
			ret = new JSONObject(response.getString("TnkRet"));
			tnkAppList = CommonUtil.getListDic(ret, "list");
			for (int i = 0; i < tnkAppList.size(); i++) {
				ContentValues value = tnkAppList.get(i);
				value.put("Sort", TNK_FLAG);
				// pnt_amt is copied to "payout" so that all lists share one reward key; for
				// example, "150" becomes 150.0.
				value.put("payout", value.getAsFloat("pnt_amt"));

			}
		} catch (JSONException e) {
			LogUtil.D("error "+e.toString());
		}
		// After a failed parse this logs the size of the previous Tnk list.
		LogUtil.D("tnk = " + tnkAppList.size());

		try {

			JSONObject ret;
			// Same pattern as TnkRet; any failure here is caught silently and leaves adGateList
			// unchanged.
			ret = new JSONObject(response.getString("AdGate"));
			adGateList = CommonUtil.getListDic(ret, "data");
			for (int i = 0; i < adGateList.size(); i++) {
				ContentValues value = adGateList.get(i);
				value.put("Sort", AD_GATE_FLAG);
				// AdGate's reward field is named points.
				value.put("payout", value.getAsFloat("points"));
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The list is replaced before the loop, so an exception stops parsing and keeps only the
	 * offers added before the failing entry.
	 */
	public static void setAarkiData(JSONArray array) {
		try {
			aarkiLists = new ArrayList<ContentValues>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				ContentValues value = CommonUtil.getDic(object);
				// Only offers whose purchase is false are kept. A missing purchase value makes
				// getAsBoolean return null, and unboxing it ends the loop through the catch.
				if (!value.getAsBoolean("purchase")) {
					value.put("Sort", AARKI_FLAG);
					aarkiLists.add(value);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Every offer is kept and tagged SPONSORPAY_FLAG; no payout key is added for this source.
	 */
	public static void setSponsorBayData(Context context, JSONObject response) {
		sponsorBayLists = new ArrayList<ContentValues>();
		ArrayList<ContentValues> searchList = CommonUtil.getListDic(response, "offers");
		int nSize = searchList.size();
		for (int i = 0; i < nSize; i++) {
			ContentValues value = searchList.get(i);
			value.getAsString("title");
			try {
				value.put("Sort", SPONSORPAY_FLAG);
				sponsorBayLists.add(value);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * This source uses the capitalized key "Offers". Any parse failure leaves the freshly created
	 * list empty.
	 */
	public static void setNativeXData(Context context, JSONObject jsonObject) {
		nativeXList = new ArrayList<ContentValues>();
		try {
			ArrayList<ContentValues> searchList = CommonUtil.getListDic(jsonObject, "Offers");
			int nSize = searchList.size();
			for (int i = 0; i < nSize; i++) {
				ContentValues value = searchList.get(i);
				value.put("Sort", NATIVEX_FLAG);
				nativeXList.add(value);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Every offer is tagged ADXMI_FLAG; a failure leaves the list empty or partly filled.
	 */
	public static void setAdxmiData(JSONObject jsonObject) {
		adxmiList = new ArrayList<ContentValues>();
		try {
			ArrayList<ContentValues> searchList = CommonUtil.getListDic(jsonObject, "offers");
			if (jsonObject.optBoolean("timeout")) {
			}
			int nSize = searchList.size();
			for (int i = 0; i < nSize; i++) {
				ContentValues value = searchList.get(i);
				value.put("Sort", ADXMI_FLAG);
				adxmiList.add(value);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Offers sit under a nested "response" object, so a response without it yields an empty list.
	 */
	public static void setSuperSonicNativeData(JSONObject response) {
		superSonicList = new ArrayList<ContentValues>();
		try {
			JSONObject root = response.getJSONObject("response");

			ArrayList<ContentValues> searchList = CommonUtil.getListDic(root, "offers");
			int nSize = searchList.size();

			for (int i = 0; i < nSize; i++) {
				ContentValues value = searchList.get(i);
				value.put("Sort", SUPER_SONIC_FLAG);
				// SuperSonic's reward field is named rewards and is copied to the shared "payout"
				// key.
				value.put("payout", value.getAsFloat("rewards"));

				superSonicList.add(value);
			}
		} catch (Exception e) {
		}
	}

}
