/*
 * Defines what every ad network adapter must provide: one-time setup against an Activity, loading
 * of banner, offerwall, interstitial and video ads, and release of its resources. Each load method
 * takes an R1MediationCallback, an ad instance id and the publisher's listener, so results can be
 * sent back through the callback's notify methods.
 */
package com.valdedex.engage.mediation.adapters;

import android.app.Activity;
import android.view.ViewGroup;

import com.valdedex.engage.mediation.mediationInteface.R1MediationCallback;
import com.valdedex.engage.publisher.R1EngageAdListener;
import com.valdedex.engage.publisher.R1EngageBanner;
import com.valdedex.engage.publisher.R1EngageInterstitial;
import com.valdedex.engage.publisher.R1EngageOfferwall;

public abstract class R1MediationBaseAdapter {

	public static final String AD_NETWORK_NAME = "Ad Network Name";

	public abstract void initAdapter(Activity activity);

	/**
	 * Banners also take the placeholder view, a size code and the host Activity. notifyBannerProxy
	 * on the callback accepts that same placeholder, banner listener and Activity.
	 */
	public abstract void loadBannerAd(final ViewGroup placeHolder, int bannerSize, R1MediationCallback mediationCallback, String adInstanceId, R1EngageBanner.R1EngageBannerListener r1EngageBannerListener, Activity hostActivity);

	public abstract void loadOfferwall(R1MediationCallback mediationCallback, String adInstanceId, R1EngageOfferwall.R1EngageOfferwallListener r1EngageBannerListener);

	public abstract void loadInterstitialAd(R1MediationCallback mediationCallback, String adInstanceId, R1EngageInterstitial.R1EngageInterstitialListener r1EngageInterstitialListener);

	public abstract void cleanUp();

	public abstract void loadVideo(R1MediationCallback mediationCallback, String adInstanceId, boolean isRewarded, R1EngageAdListener r1EngageAdListener);
}
