package com.tnkfactory.ad;

import android.os.Handler;

/**
 * Loads an ad's feature image off the UI thread into the detail view, then messages the handler
 * that shows it. (AdFeaturedImageThread does the same for the media screen.)
 */
class FeatureImageThread extends Thread {
	final AdListDetailView detailView;
	private final AdItem item;
	private final Handler handler;

	FeatureImageThread(AdListDetailView detailView, AdItem item, Handler handler) {
		this.detailView = detailView;
		this.item = item;
		this.handler = handler;
	}

	@Override
	public void run() {
		detailView.bitmap = item.loadFeaturedImage(detailView.context);
		handler.sendEmptyMessage(0);
	}
}
