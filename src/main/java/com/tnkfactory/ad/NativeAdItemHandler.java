/*
 * Routes layout messages to NativeAdItem.handleLayoutMessage through a weak reference, and drops
 * them once the item has been collected.
 */
package com.tnkfactory.ad;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class NativeAdItemHandler extends Handler {

	private final WeakReference itemRef;
	
	public NativeAdItemHandler(NativeAdItem item) {
		itemRef = new WeakReference(item);
	}
	
	@Override
	public void handleMessage(Message msg) {
		NativeAdItem item = (NativeAdItem) itemRef.get();
		if (item != null) {
			item.handleLayoutMessage();
		}
	}

}
