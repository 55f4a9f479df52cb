package com.tnkfactory.ad;

import android.os.Handler;
import android.os.Looper;

/**
 * After a tap on an ad that opens through the server: asks where the ad goes (the join) off the UI
 * thread, then tells the callback on the main thread.
 */
class ImageLoadTask extends Thread {

	final InterstitialAdView2 view;
	final ImageLoadCallback callback;

	ImageLoadTask(InterstitialAdView2 view, ImageLoadCallback callback) {
		this.view = view;
		this.callback = callback;
	}

	@Override
	public void run() {
		view.adItem.requestJoin(view.context);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onComplete();
			}
		});
	}
}
