/*
 * Callback variant that reports close to the listener and then finishes the activity. Dismiss
 * reports code 1, and close always reports 0, whatever code it receives.
 */
package com.tnkfactory.ad;

class AdMediaCallbackB implements AdMediaCallback {
	final AdMediaActivity activity;
	AdMediaCallbackB(AdMediaActivity aThis) {
		this.activity = aThis;
	}
	
	@Override
	public void onDismiss() {
		if (activity.listener != null) {
			activity.listener.onClose(1);
		}
		activity.finish();
	}

	@Override
	public void onClose(int closeCode) {
		if (activity.listener != null) {
			activity.listener.onClose(0);
		}
		activity.finish();
	}

	@Override
	public boolean onShow(ImageAdItem item) {
		if (activity.listener != null) {	
			activity.listener.onShow();
		}
		// Always returns false, with no network or interval bookkeeping on show.
		return false;
	}

	@Override
	public void onVideoStart(ImageAdItem item) {
		// Video start is handed to the activity as if the video had finished.
		activity.onVideoFinished();
	}

	/**
	 * Item clicks are ignored in this variant.
	 */
	@Override
	public void onItemClick(ImageAdItem item) {

	}
}
