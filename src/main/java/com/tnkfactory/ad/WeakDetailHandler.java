/*
 * Handler that holds the detail view only through a WeakReference; on any message it calls
 * onClickAction if the view still exists, and otherwise drops the message.
 */
package com.tnkfactory.ad;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class WeakDetailHandler extends Handler {
	private final WeakReference detailRef;
	
	public WeakDetailHandler(AdListDetailView detailView) {
		this.detailRef = new WeakReference(detailView);
	}

	@Override
	public void handleMessage(Message msg) {
		AdListDetailView detailView = (AdListDetailView)detailRef.get();
		if(detailView != null) {
			detailView.onClickAction();
		}
	}
}
