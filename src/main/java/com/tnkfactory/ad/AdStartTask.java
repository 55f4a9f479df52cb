package com.tnkfactory.ad;

import android.util.Log;

/**
 * The popup's ad is being shown: reports the impression off the UI thread and starts the unit's
 * interval (AdIntervalChecker.recordShow). Failures are logged under MAST.
 */
class AdStartTask extends Thread {

	final InterstitialAdView2 view;

	AdStartTask(InterstitialAdView2 view) {
		this.view = view;
	}

	@Override
	public void run() {
		ImageAdItem item = view.adItem;
		try {
			AdIntervalChecker.recordShow(view.context, item);
			AdSettings.getInstance(view.context).getAdServer().sendImpression(view.context, item.id,
					item.placementId, item.requestId);
		} catch (Exception e) {
			Log.e("tnkad", "MAST", e);
		}
	}
}
