package com.tnkfactory.ad;

/**
 * The popup opened the ad's landing page (an ad that opens directly): once it is open, or its
 * page closed, the popup closes with close code 1 (ad clicked); when nothing opened, taps work
 * again.
 */
class OpenMarketCallback implements AdLayout.OnCompleteListener {

	final InterstitialAdView2 view;

	OpenMarketCallback(InterstitialAdView2 view) {
		this.view = view;
	}

	@Override
	public void onComplete() {
		view.removeFromParentWithCloseEvent(false, 1);
	}

	@Override
	public void onCompleteDelayed() {
		view.removeFromParentWithCloseEvent(false, 1);
	}

	@Override
	public void onError() {
		view.clickState = 0;
	}

	@Override
	public void onCancel() {
		view.clickState = 0;
	}
}
