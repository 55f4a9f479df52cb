/*
 * Passes the load-done message to AdWallView.onItemsLoaded and holds the wall only weakly. If the
 * wall has been collected, the message is dropped.
 */
package com.tnkfactory.ad;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class AdWallHandler extends Handler {

	private final WeakReference wallRef;
	
	public AdWallHandler(AdWallView wall) {
		wallRef = new WeakReference(wall);
	}
	
	@Override
	public void handleMessage(Message msg) {
		AdWallView wall = (AdWallView)wallRef.get();
		if (wall != null) {
			wall.onItemsLoaded();
		}
	}

}
