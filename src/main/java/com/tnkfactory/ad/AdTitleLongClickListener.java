package com.tnkfactory.ad;

import android.view.View;

/**
 * Long press on the list's title: asks whether to show the hidden ads again.
 */
class AdTitleLongClickListener implements View.OnLongClickListener {
	final AdListView adListView;

	AdTitleLongClickListener(AdListView aThis) {
		this.adListView = aThis;
	}

	@Override
	public boolean onLongClick(View v) {
		return adListView.onTitleLongClick(v);
	}
}
