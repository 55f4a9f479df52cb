package com.tnkfactory.ad;

/**
 * The ad server's address and the service and method names of its calls. Each key is an index
 * into NAMES; get (and its other names decode, resolve, getUrl) looks the name up. The LANDING
 * and CLOSE_LANDING keys give full URLs on the server.
 */
class UrlConstants {

	/**
	 * Market code of this build, shown after the version in the info popup. "u" asks for
	 * READ_PHONE_STATE before the list loads.
	 */
	static String marketCode = "";

	static final int CONFIG_SERVICE = 0;
	static final int CONFIG_METHOD = 1;
	static final int ITEM_METHOD = 2;
	static final int NOTICE_METHOD = 3;
	static final int SIGN_OUT_METHOD = 4;
	static final int AD_SERVICE = 5;
	static final int LIST_METHOD = 6;
	static final int AD_DETAIL_METHOD = 7;
	static final int CATEGORIES_METHOD = 8;
	static final int IMAGE_BYTES_METHOD = 9;
	static final int INSTALL_AD_METHOD = 10;
	static final int ACTION_SERVICE = 11;
	static final int AD_ACTION_METHOD = 12;
	static final int AD_EVENT_METHOD = 13;
	static final int AD_HISTORY_METHOD = 14;
	static final int PAY_FOR_ACTION = 15;
	static final int VIDEO_SERVICE = 16;
	static final int AD_LIST_METHOD = 17;
	static final int FRAME_SERVICE = 18;
	static final int VERIFY_METHOD = 19;
	static final int BANNER_AD_METHOD = 20;
	static final int AD_CLICK_METHOD = 21;
	static final int BANNER_SERVICE = 22;
	static final int NATIVE_BANNER_METHOD = 23;
	static final int NATIVE_SERVICE = 24;
	static final int NATIVE_AD_METHOD = 25;
	static final int REPORT_SERVICE = 26;
	static final int REPORT_EVENT_METHOD = 27;
	static final int AD_PLAY_METHOD = 28;
	static final int AD_ABORT_METHOD = 29;
	static final int AD_COMPLETE_METHOD = 30;
	static final int INSTALL_LOG_METHOD = 31;
	static final int OPEN_LOG_METHOD = 32;
	static final int REWARD_SERVICE = 33;
	static final int REWARD_LIST_METHOD = 34;
	static final int COMPLETE_STATUS_METHOD = 35;
	static final int DEVICE_SERVICE = 36;
	static final int DEVICE_INFO_METHOD = 37;
	static final int TOKEN_SERVICE = 38;
	static final int REGISTER_TOKEN = 39;
	static final int INSTALL_SERVICE = 40;
	static final int INSTALL_REWARD = 41;
	static final int SERVICE = 42;
	static final int METHOD = 43;
	static final int LANDING = 44;
	static final int CLOSE_LANDING = 45;

	private static final String[] NAMES = {
		"config", "config", "item", "notice", "signOut",
		"ad", "list", "adDetail", "categories", "imageBytes", "installAd",
		"action", "adAction", "adEvent", "adHistory", "payForAction",
		"video", "adList",
		"frame", "verify", "bannerAd", "adClick",
		"banner", "nativeBanner",
		"native", "nativeAd",
		"report", "reportEvent", "adPlay", "adAbort", "adComplete", "installLog", "openLog",
		"reward", "rewardList", "completeStatus",
		"device", "deviceInfo",
		"token", "registerToken",
		"install", "installReward",
		"install", "installVerify",
		"landing/", "close/",
	};

	/**
	 * The server's base URL, ending in "/". The system property tnkfactory.ad.server points the
	 * SDK at another server (a stand-in on this machine, for one).
	 */
	static String serverUrl() {
		return System.getProperty("tnkfactory.ad.server", "http://api.adsdk.example/");
	}

	static String get(int key) {
		if (key == LANDING || key == CLOSE_LANDING) {
			return serverUrl() + NAMES[key];
		}
		return NAMES[key];
	}

	static String decode(int key) {
		return get(key);
	}

	static String resolve(int key) {
		return get(key);
	}

	static String getUrl(int key) {
		return get(key);
	}
}
