/*
 * One-shot thread started by recordImpression; it calls the item's sendImpression with the
 * manager's context, off the caller's thread.
 */
package com.tnkfactory.ad;

class ImpressionThread extends Thread {

	final BannerAdManager manager;
	final BannerAdItem item;
	
	ImpressionThread(BannerAdManager manager, BannerAdItem item) {
		this.manager = manager;
		this.item = item;
	}
	
	@Override
	public void run() {
		item.sendImpression(manager.context);
	}
	
}
