/*
 * Clears the item's layoutPending flag when a message arrives. Returning true stops the Handler's
 * own handleMessage from running.
 */
package com.tnkfactory.ad;

import android.os.Handler;
import android.os.Message;

class ClearFlagCallback implements Handler.Callback {

	final NativeAdItem item;
	
	ClearFlagCallback(NativeAdItem item) {
		this.item = item;
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		item.layoutPending = false;
		return true;
	}

}
