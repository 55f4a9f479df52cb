/*
 * Sends the item's impression from a separate thread, using the item's own context.
 */
package com.tnkfactory.ad;

class ImpressionThread2 extends Thread {

	final NativeAdItem item;
	
	ImpressionThread2(NativeAdItem item) {
		super();
		
		this.item = item;
	}
	
	@Override
	public void run() {
		item.sendImpression(item.context);
	}
	
}
