package com.tnkfactory.ad;

import android.os.Bundle;
import android.os.Message;

/**
 * Loads an ad's detail off the UI thread into a copy of the list's item, then hands the copy
 * to the list's detailHandler in the Bundle key "aditem".
 */
class AdDetailLoadThread extends Thread {
	final AdListView adListView;
	private final AdItem item;

	AdDetailLoadThread(AdListView aThis, AdItem item) {
		this.adListView = aThis;
		this.item = item;
	}

	@Override
	public void run() {
		AdItem detail = new AdItem(item);
		// The server is told whether the app is already installed.
		detail.loadDetail(adListView.context, detail.isInstalled(adListView.context) ? 1 : 0);
		Message msg = adListView.detailHandler.obtainMessage();
		Bundle data = new Bundle();
		data.putParcelable("aditem", detail);
		msg.setData(data);
		adListView.detailHandler.sendMessage(msg);
	}
}
