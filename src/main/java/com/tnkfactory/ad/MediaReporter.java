package com.tnkfactory.ad;

import android.content.Context;

/**
 * Tells a zone's video ad manager that the zone's ad was shown and closed, so it loads the next
 * one for the same listener (for zones that preload).
 */
class MediaReporter {

	final VideoAdManager manager;
	final String zone;

	MediaReporter(VideoAdManager manager, String zone) {
		this.manager = manager;
		this.zone = zone;
	}

	void report(Context context, ImageAdItem item, VideoAdListener listener, boolean preload) {
		if (manager == null || zone == null) {
			return;
		}
		Logger.d("VideoAd : ad " + item.getAppId() + " of " + zone + " closed, loading the next.");
		manager.loadVideoAd(context, zone, listener, preload);
	}
}
