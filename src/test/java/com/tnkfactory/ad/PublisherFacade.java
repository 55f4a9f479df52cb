package com.tnkfactory.ad;

import android.app.Activity;
import android.view.View;

/**
 * Plays the SDK's publisher facade, which the project lacks, for com.tnkfactory.TnkExample: what
 * it would run for a publisher's banner (AdLoadTask, AdViewShowTask on the UI thread), interstitial
 * (an InterstitialAdManager) and video ad (VideoAdShowTask, then VideoAdManager.showVideoAd). The
 * native ads need none: NativeAdManager and NativeAdItem are public.
 */
public class PublisherFacade {

	private static InterstitialAdManager interstitials = null;

	public static void loadBanner(Activity activity, String zone, TnkAdListener listener) {
		activity.runOnUiThread(new AdLoadTask(activity, zone, listener, 0));
	}

	public static void showBanner(Activity activity, String zone, View view, View closeView, TnkAdListener listener) {
		activity.runOnUiThread(new AdViewShowTask().configure(activity, zone, view, closeView, listener));
	}

	public static void prepareInterstitial(Activity activity, String unit, TnkAdListener listener) {
		interstitials(activity).prepareAd(activity, unit, null, null, listener);
	}

	public static void showInterstitial(Activity activity, String unit, TnkAdListener listener) {
		interstitials(activity).showAd(activity, unit, listener, 0);
	}

	public static void loadVideo(Activity activity, String zone, VideoAdListener listener) {
		activity.runOnUiThread(new VideoAdShowTask(activity, zone, listener, false));
	}

	public static void showVideo(Activity activity, String zone) {
		AdSettings.getInstance(activity).getVideoManager(activity).showVideoAd(activity, zone);
	}

	private static InterstitialAdManager interstitials(Activity activity) {
		if (interstitials == null) {
			AdSettings settings = AdSettings.getInstance(activity);
			interstitials = new InterstitialAdManager(activity, settings.getRequester(), settings.getRequestParams());
		}
		return interstitials;
	}
}
