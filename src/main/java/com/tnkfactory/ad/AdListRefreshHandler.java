/*
 * Handler that calls refreshAdList on the list view for any message, whatever its content. It
 * holds the view weakly and drops messages once the view is gone.
 */
package com.tnkfactory.ad;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class AdListRefreshHandler extends Handler {
	private final WeakReference viewRef;
	
	public AdListRefreshHandler(AdListView aThis) {
		viewRef = new WeakReference(aThis);
	}
	
	@Override
	public void handleMessage(Message msg) {
		AdListView aThis = (AdListView) viewRef.get();
		if (aThis != null) {
			aThis.refreshAdList();
		}
	}
}
