/*
 * Background thread that loads the layout's content, then sends message 1 so AdMediaHandler calls
 * onContentLoaded.
 */
package com.tnkfactory.ad;

class AdMediaLoadThread extends Thread {
	final AdMediaActivity activity;
	
	AdMediaLoadThread(AdMediaActivity aThis) {
		this.activity = aThis;
	}
	@Override
	public void run() {
		activity.layout.loadContent(activity);
		activity.handler.sendEmptyMessage(1);
	}
}
