/*
 * Click listener that detaches the ad detail view from its parent when the clicked view is
 * pressed.
 */
package com.tnkfactory.ad;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
	public void onClick(View paramView) {
		this.detailView.removeFromParent();
	}
	
	final AdListDetailView detailView; 
	
	CloseClickListener(AdListDetailView detailView) {
		this.detailView = detailView;
	}
}
