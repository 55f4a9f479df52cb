/*
 * Passes banner load failures, with their int code, to the view's adListener when one is set;
 * successful loads are ignored.
 */
package com.tnkfactory.ad;

class BannerBaseAdListener implements BannerLoadListener {
	final BannerBaseAdView view;
	
	BannerBaseAdListener(BannerBaseAdView view) {
		this.view = view;
	}

    public void onLoaded() {
    }

	public void onLoadFailed(int what) {
		if (view.adListener != null)
			view.adListener.onFailure(what);
	}

}
