/*
 * Handler that passes each message to the list view's onAdLoaded. It holds the view weakly, so
 * messages that arrive after the view is collected are ignored.
 */
package com.tnkfactory.ad;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class AdListViewHandler extends Handler {
	private final WeakReference viewRef;
	
	public AdListViewHandler(AdListView aThis) {
		viewRef = new WeakReference(aThis);
	}
	
	@Override
	public void handleMessage(Message msg) {
		AdListView aThis = (AdListView) viewRef.get();
		if (aThis != null) {
			aThis.onAdLoaded(msg);
		}
	}
}
