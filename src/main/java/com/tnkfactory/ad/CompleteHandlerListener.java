/*
 * Clears the image view's click lock through its resetHandler, right away on completion or 500 ms
 * later for a delayed completion.
 */
package com.tnkfactory.ad;

class CompleteHandlerListener implements AdLayout.OnCompleteListener {
	final BannerAdImageView view;

	CompleteHandlerListener(BannerAdImageView view) {
		this.view = view;
	}

	public void onCompleteDelayed() {
		this.view.resetHandler.sendEmptyMessageDelayed(0, 500);
	}

	public void onComplete() {
		this.view.resetHandler.sendEmptyMessage(0);
	}
	
}
