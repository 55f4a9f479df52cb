/*
 * Loads ad data for the item on a worker thread using its context, type, style and placement, then
 * signals the given handler.
 */
package com.tnkfactory.ad;

import android.os.Handler;

class NativeAdLoadThread extends Thread {

	final NativeAdItem item;
	final Handler handler;
	
	NativeAdLoadThread(NativeAdItem item, Handler handler) {
		super();

		this.item = item;
		this.handler = handler;
	}
	
	@Override
	public void run() {
		item.loadAdData(item.context, item.adType, item.adStyle, item.placementId);
		handler.sendEmptyMessage(0);
	}

}
