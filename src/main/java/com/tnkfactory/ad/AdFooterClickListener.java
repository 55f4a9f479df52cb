package com.tnkfactory.ad;

import android.view.View;

/**
 * A tap on the list's footer shows the info popup (device facts for a support question).
 */
class AdFooterClickListener implements View.OnClickListener {
	final AdListView adListView;

	AdFooterClickListener(AdListView aThis) {
		this.adListView = aThis;
	}

	@Override
	public void onClick(View v) {
		adListView.onInfo();
	}
}
