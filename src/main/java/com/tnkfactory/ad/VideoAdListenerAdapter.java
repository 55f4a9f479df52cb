/*
 * Forwards video ad callbacks to a TnkAdListener, skipping each call when that listener is null.
 * onVideoCompleted is not forwarded, so completion and skip events are dropped.
 */
package com.tnkfactory.ad;

class VideoAdListenerAdapter implements VideoAdListener {

	private TnkAdListener listener = null;

	public VideoAdListenerAdapter(TnkAdListener listener) {
		this.listener = listener;
	}
	public void onClose(int type) {
		if (listener != null) {
			listener.onClose(type);
		}
	}
	public void onFailure(int code) {
		if (listener != null) {
			listener.onFailure(code);
		}
	}
	public void onLoad() {
		if (listener != null) {
			listener.onLoad();
		}
	}
	public void onShow() {
		if (listener != null) {
			listener.onShow();
		}
	}
	public void onVideoCompleted(boolean isSkipped) {
	}

}
