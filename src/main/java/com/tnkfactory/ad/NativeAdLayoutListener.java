/*
 * Turns AdLayout completion into a message on the item's layoutHandler, sent at once or after a
 * 500 ms delay.
 */
package com.tnkfactory.ad;

class NativeAdLayoutListener implements AdLayout.OnCompleteListener {

	final NativeAdItem item;
	
	NativeAdLayoutListener(NativeAdItem item) {
		this.item = item;
	}
	
	@Override
	public void onCompleteDelayed() {
		item.layoutHandler.sendEmptyMessageDelayed(0, 500);
	}

	@Override
	public void onComplete() {
		item.layoutHandler.sendEmptyMessage(0);
	}

}
