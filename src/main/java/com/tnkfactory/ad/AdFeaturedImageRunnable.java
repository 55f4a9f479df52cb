/*
 * Runnable, posted through the activity's handler, that puts a loaded bitmap on the featured card
 * and skips the call when no card exists.
 */
package com.tnkfactory.ad;

import android.graphics.Bitmap;

class AdFeaturedImageRunnable implements Runnable {
	final AdFeaturedImageThread thread;
	final Bitmap bitmap;

	AdFeaturedImageRunnable(AdFeaturedImageThread aThis, Bitmap bitmap) {
		this.thread = aThis;
		this.bitmap = bitmap;
	}
	
	public void run() {
		if (thread.activity.featuredCard != null) {
			thread.activity.featuredCard.setCardImage(bitmap);
		}
	}
}
