package com.tnkfactory.ad;

import android.os.Build;
import android.view.ViewTreeObserver;

/**
 * Copies the list's measured size into ListMetrics once, then unregisters itself after the first
 * layout pass.
 */
class AdListLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final AdListView adListView;
	
	AdListLayoutListener(AdListView aThis) {
		this.adListView = aThis;
	}
	@Override
	public void onGlobalLayout() {
		ListMetrics.listWidth = adListView.getListView().getWidth();
		ListMetrics.listHeight = adListView.getListView().getHeight();
		
		// removeOnGlobalLayoutListener exists from API 16, and older versions only offer
		// removeGlobalOnLayoutListener.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			adListView.getListView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
		} else {
			adListView.getListView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
		}
	}
}
