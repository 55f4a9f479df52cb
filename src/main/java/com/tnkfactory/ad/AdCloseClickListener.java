package com.tnkfactory.ad;

import android.view.View;

/**
 * The list's close button: removes the list, telling the listener close code 0.
 */
class AdCloseClickListener implements View.OnClickListener {
	final AdListView adListView;

	AdCloseClickListener(AdListView aThis) {
		this.adListView = aThis;
	}

	@Override
	public void onClick(View v) {
		adListView.removeFromParentWithCloseEvent(true, 0);
	}
}
