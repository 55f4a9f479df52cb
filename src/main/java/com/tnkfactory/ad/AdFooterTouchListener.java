package com.tnkfactory.ad;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch on the list's footer runs the list's footer action; the touch goes on to the click
 * listeners.
 */
class AdFooterTouchListener implements View.OnTouchListener {
	final AdListView adListView;

	AdFooterTouchListener(AdListView aThis) {
		this.adListView = aThis;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			adListView.onFooterAction();
		}
		return false;
	}
}
