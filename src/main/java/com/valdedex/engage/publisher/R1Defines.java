/*
 * Holds SDK-wide constants: the debug flag, version and OS strings, the production, staging and
 * static server base URLs, and the path segments for ad pages and for the list, notify, mediation
 * and check endpoints.
 */
package com.valdedex.engage.publisher;

public final class R1Defines {


	public static final boolean DEBUG = false;

	public static final String HTTP_PROTOCOL = "http:";

	public static final String SDK_VERSION = "3.3";

	public static final String OS_NAME = "Android";

	public static final String VERSION_V3 = "v3";

	public static final String VERSION_V4 = "v4";

	// The system properties valdedex.engage.server and valdedex.engage.static point the SDK at another host.
	public static String R1_ENGAGE_SERVER = System.getProperty("valdedex.engage.server", "http://panel.sdk-host.example/network-node/api/");

	/**
	 * Unlike the production and static bases, this one has no system-property override.
	 */
	public static String R1_ENGAGE_STAGING_SERVER = "http://staging.sdk-host.example/network-node/api/";

	public static String R1_ENGAGE_STATIC_SERVER = System.getProperty("valdedex.engage.static", "http://static.sdk-host.example/network-node/sdk/");

	/**
	 * These path fields are neither final nor constant, so any code can reassign them at run time.
	 */
	public static String OFFERWALL_PAGE = "/offerwall.html";

	public static String INTERSTITIAL_PAGE = "/mobile-interstitial.html";

	public static String BANNER = "/display-banner.html";

	public static String PLAY_VIDEO_PAGE = "/video-offer.html";

	public static String MEDIATION_RULES = "/mediation";

	public static String NOTIFY_IMPRESSION = "/notify/impression";

	public static String LIST_OFFERWALL = "/list/offerwall";

	public static String LIST_BANNERS = "/list/banner";

	public static String LIST_INTERSTITIAL = "/list/interstitial";

	public static String LIST_VIDEO = "/list/video";
	
	public static String CHECK_COMPLETIONS_URL="/check";

	
	/**
	 * Swaps the dots for underscores and prefixes v, so 3.3 becomes v3_3.
	 */
	public static String getVersionString() {
		String sdkVersion = SDK_VERSION.replace(".", "_");

		return "v" + sdkVersion;
	}
}
