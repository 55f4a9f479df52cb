/*
 * Click listener that forwards any click to the detail view's onOpen.
 */
package com.tnkfactory.ad;

import android.view.View;

class InstallClickListener implements View.OnClickListener {

	final AdListDetailView detailView;

	InstallClickListener(AdListDetailView detailView) {
		this.detailView = detailView;
	}

	@Override
	public void onClick(View paramView) {
		detailView.onOpen();
	}

}
