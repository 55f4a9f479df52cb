/*
 * Behaves like NativeAdLayoutListener: on completion it posts to the item's layoutHandler at once,
 * or 500 ms later for delayed completion.
 */
package com.tnkfactory.ad;

class NativeAdLayoutListener2 implements AdLayout.OnCompleteListener {

	final NativeAdItem item;
	
	NativeAdLayoutListener2(NativeAdItem item) {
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
