package com.tnkfactory.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.tnkfactory.framework.vo.ValueObject;

/**
 * The SDK's stored state, in one preference file: privacy consent, list load times, hidden ads,
 * the ads the user went to (joined), install and action records, the install referrer, saved
 * ids and the user's profile. Every method takes the Context first.
 */
class AdIntervalChecker {

	private static final String PREFS = "tnkad_pref";

	/** Record tag of a verified or paid install. */
	static final String INSTALL_TAG = "__tnk_install_";

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	// ---- privacy consent and list loading ------------------------------------------------

	static boolean isPrivacyAgreed(Context context) {
		return prefs(context).getBoolean("privacy_agreed", false);
	}

	static void setPrivacyAgreed(Context context, boolean agreed) {
		prefs(context).edit().putBoolean("privacy_agreed", agreed).apply();
	}

	/** Stamps a successful list load and clears a pending reload. */
	static void updateLoadTime(Context context) {
		prefs(context).edit().putLong("load_time", System.currentTimeMillis()).putBoolean("reload", false).apply();
	}

	static long getLastLoadTime(Context context) {
		return prefs(context).getLong("load_time", 0);
	}

	/** True after a detail page closed, until the list loads again. */
	static boolean needsReload(Context context) {
		return prefs(context).getBoolean("reload", false);
	}

	static void onDetailClosed(Context context) {
		prefs(context).edit().putBoolean("reload", true).apply();
	}

	static void hideItem(Context context, long appId) {
		String hidden = prefs(context).getString("hidden", "");
		if (!isHidden(context, appId)) {
			prefs(context).edit().putString("hidden", hidden + appId + ",").apply();
		}
	}

	static boolean isHidden(Context context, long appId) {
		return ("," + prefs(context).getString("hidden", "")).contains("," + appId + ",");
	}

	/** Shows all hidden ads again. */
	static void updateConsent(Context context) {
		prefs(context).edit().remove("hidden").apply();
	}

	/** After an ad's action, the ad stays out of the list for interval ms. */
	static void saveActionTime(Context context, long appId, long interval) {
		prefs(context).edit().putLong("act_" + appId, System.currentTimeMillis() + interval).apply();
	}

	static boolean isActionWaiting(Context context, long appId) {
		return System.currentTimeMillis() < prefs(context).getLong("act_" + appId, 0);
	}

	// ---- ids, caches, logic settings -------------------------------------------------------

	static void saveAdId(Context context, String adId) {
		prefs(context).edit().putString("adid", adId).apply();
	}

	static String loadAdId(Context context) {
		return prefs(context).getString("adid", null);
	}

	static long getCachePurgeTime(Context context) {
		return prefs(context).getLong("purge_time", 0);
	}

	static void setCachePurgeTime(Context context) {
		prefs(context).edit().putLong("purge_time", System.currentTimeMillis()).apply();
	}

	static void setBannerInterval(Context context, String logicName, long seconds) {
		prefs(context).edit().putLong("bnr_isec_" + logicName, seconds).apply();
	}

	static void setBannerLogic(Context context, String logicName) {
		prefs(context).edit().putString("bnr_logic", logicName).apply();
	}

	static void setNativeInterval(Context context, String logicName, long seconds) {
		prefs(context).edit().putLong("ntv_nsec_" + logicName, seconds).apply();
	}

	static void setNativeLogic(Context context, String logicName) {
		prefs(context).edit().putString("ntv_logic", logicName).apply();
	}

	// ---- how often ads may show, cached video ads ----------------------------------------------

	/**
	 * Banner requests for the zone keep the interval (bnr_isec seconds) of the banner logic the
	 * server named last: true, and the next request is due after it; false while waiting.
	 */
	static boolean isRequestAllowed(Context context, String key) {
		long now = System.currentTimeMillis();
		if (now < prefs(context).getLong("bnr_next_" + key, 0)) {
			return false;
		}
		String logic = prefs(context).getString("bnr_logic", "");
		long seconds = prefs(context).getLong("bnr_isec_" + logic, 0);
		prefs(context).edit().putLong("bnr_next_" + key, now + seconds * 1000).apply();
		return true;
	}

	/** True once the unit's (interstitial) interval after its last shown ad has passed. */
	static boolean checkInterval(Context context, String unitId) {
		return System.currentTimeMillis() >= prefs(context).getLong("next_" + unitId, 0);
	}

	/** How long (ms) the zone must still wait before a new ad is fetched for it. */
	static long getTimeout(Context context, String zone) {
		return Math.max(0, prefs(context).getLong("next_" + zone, 0) - System.currentTimeMillis());
	}

	/** An ad was shown for its unit (the item's requestId): the unit waits the item's interval. */
	static void recordShow(Context context, ImageAdItem item) {
		prefs(context).edit().putLong("next_" + item.requestId, System.currentTimeMillis() + item.interval).apply();
	}

	/** The zone's video ad is being shown: its cached copy is used up. */
	static void markOpened(Context context, String zone) {
		prefs(context).edit().remove("vdo_ad_" + zone).remove("vdo_time_" + zone).apply();
	}

	/** Keeps a fetched video ad (parcel bytes) of the zone for later loads. */
	static void saveCachedBytes(Context context, String zone, byte[] bytes) {
		prefs(context).edit().putString("vdo_ad_" + zone, Base64.encodeToString(bytes, Base64.NO_WRAP)).apply();
	}

	static byte[] loadCachedBytes(Context context, String zone) {
		String text = prefs(context).getString("vdo_ad_" + zone, null);
		return text == null ? null : Base64.decode(text, Base64.NO_WRAP);
	}

	static void saveTimestamp(Context context, String zone, long timestamp) {
		prefs(context).edit().putLong("vdo_time_" + zone, timestamp).apply();
	}

	/** The id of the media ad whose video was started last, 0 when none. */
	static void saveLastItemId(Context context, long itemId) {
		prefs(context).edit().putLong("last_item", itemId).apply();
	}

	static long getLastItemId(Context context) {
		return prefs(context).getLong("last_item", 0);
	}

	// ---- joins and install records ---------------------------------------------------------

	/** The user went to the ad's market or landing page: remembers when, and the package. */
	static void recordJoin(Context context, long appId, String packageName) {
		SharedPreferences.Editor e = prefs(context).edit();
		e.putString("join_" + appId, System.currentTimeMillis() + "|" + (packageName == null ? "" : packageName));
		if (packageName != null) {
			e.putLong("pkg_" + packageName, appId);
		}
		e.apply();
	}

	/** The join record of an ad ("time|package"), or null. */
	static String findRecord(Context context, long appId) {
		return prefs(context).getString("join_" + appId, null);
	}

	static String getPaidRecord(Context context, long appId) {
		return findRecord(context, appId);
	}

	/** Milliseconds since the user joined the ad, 0 if never. */
	static long getElapsedTime(Context context, long appId) {
		String join = findRecord(context, appId);
		if (join == null) {
			return 0;
		}
		return System.currentTimeMillis() - Long.parseLong(join.substring(0, join.indexOf('|')));
	}

	/** The ad the user joined for this package, 0 if none. */
	static long getAdId(Context context, String packageName) {
		return prefs(context).getLong("pkg_" + packageName, 0);
	}

	/** Stores a record of the ad (type 0: install verified or paid, 3: install confirmed). */
	static void record(Context context, String appId, int type, String tag, String packageName) {
		prefs(context).edit().putString("rec_" + appId + "_" + type, tag + "|" + (packageName == null ? "" : packageName)).apply();
	}

	static void save(Context context, String appId, int type, String tag, String packageName) {
		record(context, appId, type, tag, packageName);
	}

	static void saveAction(Context context, String appId, int type, String tag, String packageName) {
		record(context, appId, type, tag, packageName);
	}

	static boolean hasAppRecord(Context context, String appId, int type) {
		return prefs(context).contains("rec_" + appId + "_" + type);
	}

	/** The banner track id kept for an ad, or null. */
	static String getBannerTrack(Context context, long appId) {
		return prefs(context).getString("track_" + appId, null);
	}

	// ---- install referrer and pay-for-action -------------------------------------------------

	static boolean hasReferrerHandled(Context context) {
		return prefs(context).getBoolean("ref_handled", false);
	}

	static void markReferrerHandled(Context context) {
		prefs(context).edit().putBoolean("ref_handled", true).apply();
	}

	static void saveReferrerId(Context context, int referrerId) {
		prefs(context).edit().putInt("tnk_ref", referrerId).apply();
	}

	static void saveSid(Context context, String sid) {
		prefs(context).edit().putString("tnk_sid", sid).apply();
	}

	static int getTnkRef(Context context) {
		return prefs(context).getInt("tnk_ref", 0);
	}

	static String getTnkSid(Context context) {
		return prefs(context).getString("tnk_sid", null);
	}

	/** "Y" once an install referrer arrived. */
	static String getHaveRef(Context context) {
		return hasReferrerHandled(context) ? "Y" : "N";
	}

	/** When the named action was reported, 0 if never. */
	static long getActionTime(Context context, String actionName) {
		return prefs(context).getLong("actn_" + actionName, 0);
	}

	static void markActionDone(Context context, String actionName) {
		prefs(context).edit().putLong("actn_" + actionName, System.currentTimeMillis()).apply();
	}

	static boolean isActionDone(Context context, String appName, int type) {
		return prefs(context).getBoolean("done_" + appName + "_" + type, false);
	}

	static void setActionDone(Context context, String appName, int type) {
		prefs(context).edit().putBoolean("done_" + appName + "_" + type, true).apply();
	}

	/** Whether this app counts as a fresh install, as the last report found. */
	static void setInstallation(Context context, boolean fresh) {
		prefs(context).edit().putBoolean("inst_fresh", fresh).apply();
	}

	/** True once a report has waited for the referrer, so later reports don't wait again. */
	static boolean isAlreadyInstalled(Context context) {
		return prefs(context).getBoolean("inst_waited", false);
	}

	static void resetFlashState(Context context) {
		prefs(context).edit().putBoolean("inst_waited", true).apply();
	}

	// ---- user profile and request extras ---------------------------------------------------

	static String getUserSex(Context context) {
		return prefs(context).getString("user_sex", null);
	}

	static int getUserBirth(Context context) {
		return prefs(context).getInt("user_brth", 0);
	}

	static String getUserCategory(Context context) {
		return prefs(context).getString("user_cat", null);
	}

	static String getUserCategoryExt(Context context) {
		return prefs(context).getString("user_cat_ext", null);
	}

	static void appendSessionInfo(Context context, ValueObject vo) {
		vo.set("load_dt", getLastLoadTime(context));
	}

	static void appendInstallInfo(Context context, ValueObject vo) {
		vo.set("tnk_ref", getTnkRef(context));
		String sid = getTnkSid(context);
		if (sid != null) {
			vo.set("tnk_sid", sid);
		}
		vo.set("inst_yn", prefs(context).getBoolean("inst_fresh", false) ? "Y" : "N");
	}
}
