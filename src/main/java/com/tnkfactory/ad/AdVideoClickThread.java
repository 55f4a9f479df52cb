/*
 * Background thread that sends the item's action type, placement, request id and click data to the
 * server as an action, logging and swallowing any exception.
 */
package com.tnkfactory.ad;

import android.util.Log;

class AdVideoClickThread extends Thread {
	final AdMediaCallbackImpl callback;
	final ImageAdItem item;
	AdVideoClickThread(AdMediaCallbackImpl callback, ImageAdItem item) {
		this.callback = callback;
		this.item = item;
	}
	
	@Override
	public void run() {
		try {
			callback.activity.server.sendAction(callback.activity, item.id, item.getActionType(), item.placementId, item.requestId, item.clickData);
		} catch (Exception e) {
			Log.e("tnkad", "MAVC", e);
		}
	}
}
