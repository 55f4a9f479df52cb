/*
 * Background thread that loads the item's featured image off the calling thread, then hands the
 * bitmap to AdFeaturedImageRunnable through the activity's handler to be shown.
 */
package com.tnkfactory.ad;

import android.graphics.Bitmap;

class AdFeaturedImageThread extends Thread {
	final AdMediaActivity activity;
	private AdItem item = null;
	
	public AdFeaturedImageThread(AdMediaActivity aThis, AdItem item) {
		this.activity = aThis;
		this.item = item;
	}
	
	@Override
	public void run() {
		// 대표 이미지를 읽어들인다.
		Bitmap bm = item.loadFeaturedImage(activity);
		
		// 대면부요소들을 현시한다.
		activity.handler.post(new AdFeaturedImageRunnable(this, bm));
	}
}
