package com.igaworks.adpopcorn.cores;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The SDK's SharedPreferences: named flags and values (the pref name is the second argument of
 * the get and put calls), the campaign keys sent with the list request, clicked campaigns and the
 * mediation info IgawPackageReceiver reports after an install.
 */
public class InstallCampaignStore {

	private static final String CAMPAIGN_KEY_PREF = "adpopcorn_campaign_keys";
	private static final String CAMPAIGN_KEY_ITEM = "campaign_keys";
	private static final String CLICKED_CAMPAIGN_PREF = "adpopcorn_clicked_campaign";
	private static final String MEDIATION_INFO_PREF = "adpopcorn_mediation_info";

	private static InstallCampaignStore instance;

	private InstallCampaignStore() {}

	public static synchronized InstallCampaignStore getInstance() {
		if (instance == null)
			instance = new InstallCampaignStore();
		return instance;
	}

	private SharedPreferences prefs(Context context, String prefName) {
		return context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
	}

	public boolean getBoolean(Context context, String prefName, String key, boolean defValue) {
		return prefs(context, prefName).getBoolean(key, defValue);
	}

	public void putBoolean(Context context, String prefName, String key, boolean value) {
		prefs(context, prefName).edit().putBoolean(key, value).apply();
	}

	public int getInt(Context context, String prefName, String key, int defValue) {
		return prefs(context, prefName).getInt(key, defValue);
	}

	public void putInt(Context context, String prefName, String key, int value) {
		prefs(context, prefName).edit().putInt(key, value).apply();
	}

	public String getString(Context context, String prefName, String key, String defValue) {
		return prefs(context, prefName).getString(key, defValue);
	}

	public void putString(Context context, String prefName, String key, String value) {
		prefs(context, prefName).edit().putString(key, value).apply();
	}

	public void clearPreferences(Context context, String prefName) {
		prefs(context, prefName).edit().clear().apply();
	}

	private List<String> campaignKeys(Context context) {
		String joined = prefs(context, CAMPAIGN_KEY_PREF).getString(CAMPAIGN_KEY_ITEM, "");
		if (joined == null || joined.length() == 0)
			return new ArrayList<>();
		return new ArrayList<>(Arrays.asList(joined.split(",")));
	}

	/**
	 * The stored keys joined by commas: the list key of the last list answer (so the next page
	 * continues that list) and the campaigns completed since.
	 */
	public String getCampaignKeys(Context context) {
		return TextUtils.join(",", campaignKeys(context));
	}

	public boolean hasCampaignKey(Context context, String campaignKey) {
		return campaignKey != null && campaignKeys(context).contains(campaignKey);
	}

	/**
	 * Empty keys and keys already stored are not added.
	 */
	public void saveCampaignKey(Context context, String campaignKey) {
		if (campaignKey == null || campaignKey.length() == 0)
			return;
		List<String> keys = campaignKeys(context);
		if (keys.contains(campaignKey))
			return;
		keys.add(campaignKey);
		prefs(context, CAMPAIGN_KEY_PREF).edit().putString(CAMPAIGN_KEY_ITEM, TextUtils.join(",", keys)).apply();
	}

	public void resetCampaignKeys(Context context) {
		prefs(context, CAMPAIGN_KEY_PREF).edit().clear().apply();
	}

	/**
	 * Records when the campaign's link was last opened.
	 */
	public void saveClickedCampaign(Context context, String campaignKey) {
		if (campaignKey == null || campaignKey.length() == 0)
			return;
		prefs(context, CLICKED_CAMPAIGN_PREF).edit().putLong(campaignKey, System.currentTimeMillis()).apply();
	}

	/**
	 * Stores, under the package to be installed, what getCampaignInfo hands to IgawPackageReceiver.
	 */
	public void saveMediationInfo(Context context, String packageName, String auth, String sign, String campaignId) {
		if (packageName == null || packageName.length() == 0)
			return;
		try {
			JSONObject info = new JSONObject();
			info.put("authkey", auth);
			info.put("sign", sign);
			info.put("campaign_id", campaignId);
			prefs(context, MEDIATION_INFO_PREF).edit().putString(packageName, info.toString()).apply();
		} catch (Exception e) {
		}
	}

	/**
	 * JSON with "authkey", "sign" and "campaign_id", or "" when nothing was stored for the package.
	 */
	public String getCampaignInfo(Context context, String packageName) {
		if (packageName == null || packageName.length() == 0)
			return "";
		return prefs(context, MEDIATION_INFO_PREF).getString(packageName, "");
	}
}
