package com.tnkfactory.ad;

/**
 * The server told where the tapped ad goes: the popup goes there (or shows why it can't).
 */
class ImageLoadCallback implements AdLayout.OnCompleteListener {

	final InterstitialAdView2 view;

	ImageLoadCallback(InterstitialAdView2 view) {
		this.view = view;
	}

	@Override
	public void onComplete() {
		view.tryOpenMarket();
	}
}
