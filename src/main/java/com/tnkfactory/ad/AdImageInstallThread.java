/*
 * Background thread that sends an impression for the item's id, placement and request id to the
 * server, logging and swallowing any exception so the thread ends quietly.
 */
package com.tnkfactory.ad;

import android.util.Log;

class AdImageInstallThread extends Thread {
	final AdMediaCallbackC callback;
	final ImageAdItem item;

	AdImageInstallThread(AdMediaCallbackC callback, ImageAdItem item) {
		this.callback = callback;
		this.item = item;
	}
	
	@Override
	public void run() {
		try {
			callback.activity.server.sendImpression(callback.activity, item.id, item.placementId,
					item.requestId);
		} catch (Exception e) {
			Log.e("tnkad", "MAIS", e);
		}
	}
}
