/*
 * Callback variant that forwards the close code unchanged and reports dismiss as 1. It also starts
 * one new thread per video start to send the action and one per item click to send an impression,
 * so this network work stays off the caller's thread.
 */
package com.tnkfactory.ad;

class AdMediaCallbackC implements AdMediaCallback {
	final AdMediaActivity activity;
	AdMediaCallbackC(AdMediaActivity aThis) {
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
			activity.listener.onClose(closeCode);
		}
		activity.finish();
	}

	@Override
	public boolean onShow(ImageAdItem item) {
		if (activity.listener != null) {
			activity.listener.onShow();
		}
		// Always false here, unlike AdMediaCallbackImpl, which compares against the saved last
		// item id.
		return false;
	}

	@Override
	public void onVideoStart(ImageAdItem item) {
		AdImageVideoThread t = new AdImageVideoThread(this, item);
		t.start();
	}

	@Override
	public void onItemClick(ImageAdItem item) {
		AdImageInstallThread t = new AdImageInstallThread(this, item);
		t.start();
	}
}
