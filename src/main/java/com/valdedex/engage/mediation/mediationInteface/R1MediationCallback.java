/*
 * Declares how adapters report ad events back to the mediation layer: an int ad type code and a
 * string event name, plus an optional Bundle and the publisher's listener. Banners have their own
 * method because they also carry the placeholder view and the host Activity.
 */
package com.valdedex.engage.mediation.mediationInteface;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.valdedex.engage.publisher.R1EngageAdListener;
import com.valdedex.engage.publisher.R1EngageBanner;

public interface R1MediationCallback {

	/**
	 * Numeric ad type codes, meant for the adType argument of notifyAdProxy. Each one has a
	 * matching lowercase name among the AD_STR_ constants below.
	 */
	public static final int AD_TYPE_BANNER = 0;
	public static final int AD_TYPE_INTERSTITIAL = 1;
	public static final int AD_TYPE_OFFERWALL = 2;
	public static final int AD_TYPE_VIDEO = 3;

	public static final String AD_STR_BANNER = "banner";
	public static final String AD_STR_INTERSTITIAL = "interstitial";
	public static final String AD_STR_OFFERWALL = "offerwall";
	public static final String AD_STR_VIDEO = "video";

	/**
	 * Event names passed as callbackMsg to either notify method. They cover loading, preloading
	 * and its failure, reward, close, error, no offers and an unsupported ad type.
	 */
	public static final String AD_LOADED = "adLoaded";
	public static final String AD_REWARDED = "adRewarded";
	public static final String AD_CLOSED = "adClosed";
	public static final String AD_ERROR = "adError";
	public static final String AD_PRELOADED = "adPreLoaded";
	public static final String AD_PRELOAD_FAIL = "adPreLoadFail";
	public static final String AD_NO_OFFERS = "adNoOffers";
	public static final String AD_NOT_SUPPORTED = "adNotSupported";

	public void notifyAdProxy(int adType, String callbackMsg, Bundle bundle, R1EngageAdListener r1EngageAdListener);

	public void notifyBannerProxy(String callbackMsg, Bundle bundle, ViewGroup placeHolder, R1EngageBanner.R1EngageBannerListener listener, Activity hostActivity);
}
