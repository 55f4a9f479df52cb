package com.tnkfactory.ad;

import android.view.View;

/**
 * Passes a banner's events on to the publisher's TnkAdListener: loaded (onLoad), failed
 * (onFailure with the code), a banner shown (onShow); as the click listener of the publisher's
 * close view it closes the banner (onClose(0)). A tap on a banner has no TnkAdListener event: the
 * ad's page opens. With a null listener only the close acts.
 */
class BannerListenerAdapter implements BannerLoadListener, BannerAdListener, View.OnClickListener {

	final BannerAdManager manager;
	private TnkAdListener listener = null;

	BannerListenerAdapter(BannerAdManager manager, TnkAdListener listener) {
		this.manager = manager;
		this.listener = listener;
	}

	public void onLoaded() {
		if (listener != null) {
			listener.onLoad();
		}
	}

	public void onLoadFailed(int what) {
		if (listener != null) {
			listener.onFailure(what);
		}
	}

	public void onShow() {
		if (listener != null) {
			listener.onShow();
		}
	}

	public void onClick() {
	}

	@Override
	public void onClick(View v) {
		manager.destroy();
		if (listener != null) {
			listener.onClose(0);
		}
	}
}
