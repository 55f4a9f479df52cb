package com.tnkfactory.ad;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * After the attendance reward request: hides the spinner and completes the detail's action (or
 * shows its error).
 */
class DownloadHandler extends Handler {
	private final WeakReference<AdListDetailView> detailRef;

	DownloadHandler(AdListDetailView detailView) {
		this.detailRef = new WeakReference<AdListDetailView>(detailView);
	}

	@Override
	public void handleMessage(Message msg) {
		AdListDetailView detailView = detailRef.get();
		if (detailView != null) {
			detailView.hideProgress();
			detailView.onCompleteAction();
		}
	}
}
