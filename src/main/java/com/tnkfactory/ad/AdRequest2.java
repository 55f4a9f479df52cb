package com.tnkfactory.ad;

/**
 * One interstitial request of a unit (the pattern of VideoAdRequest): the ad once it arrived, the
 * views above and below it (headerView, footerView) and the listener. Posted when a show waits
 * for the ad at most some time; running means the ad did not come in time.
 */
class AdRequest2 extends AdRequestItem {

	final InterstitialAdManager manager;

	InterstitialAdItem adItem = null;

	AdRequest2(InterstitialAdManager manager, String key) {
		super(key);
		this.manager = manager;
	}

	/**
	 * When run, drops itself from the active set and reports failure -3.
	 */
	@Override
	public void run() {
		manager.requests.removeActive(this);
		if (listener != null) {
			listener.onFailure(-3);
		}
	}
}
