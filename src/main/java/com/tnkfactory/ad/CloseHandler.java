package com.tnkfactory.ad;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * After the install reward request: hides the spinner and closes the detail (or shows its error).
 */
class CloseHandler extends Handler {
	private final WeakReference<AdListDetailView> detailRef;

	CloseHandler(AdListDetailView detailView) {
		this.detailRef = new WeakReference<AdListDetailView>(detailView);
	}

	@Override
	public void handleMessage(Message msg) {
		AdListDetailView detailView = detailRef.get();
		if (detailView != null) {
			detailView.hideProgress();
			detailView.onCancel();
		}
	}
}
