package com.tnkfactory.ad;

import android.app.Activity;
import android.view.View;

/**
 * The SDK's entry for a publisher app: starts the banner (AdLoadTask, AdViewShowTask), the
 * interstitial (an InterstitialAdManager), the video ad (VideoAdShowTask, then
 * VideoAdManager.showVideoAd), the ad list as a popup (AdListShowTask) and the ad-wall dialog
 * (AdDialogTask); the tasks run on the activity's UI thread. The native ads need none:
 * NativeAdManager and NativeAdItem are public.
 */
public class TnkPublisher {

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

	public static void showAdList(Activity activity, TnkLayout layout, String title, TnkAdListener listener) {
		activity.runOnUiThread(new AdListShowTask(activity, layout, title, listener));
	}

	public static void showAdWall(Activity activity, boolean twoButtons, TnkAdListener listener, String title, String rightButtonText, String leftButtonText) {
		activity.runOnUiThread(new AdDialogTask(activity, twoButtons, listener, title, rightButtonText, leftButtonText));
	}

	private static InterstitialAdManager interstitials(Activity activity) {
		if (interstitials == null) {
			AdSettings settings = AdSettings.getInstance(activity);
			interstitials = new InterstitialAdManager(activity, settings.getRequester(), settings.getRequestParams());
		}
		return interstitials;
	}
}
