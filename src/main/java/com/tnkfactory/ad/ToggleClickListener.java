/*
 * Click listener that has the detail view refresh its description, then hides the clicked view so
 * it cannot be pressed again.
 */
package com.tnkfactory.ad;

import android.view.View;

class ToggleClickListener implements View.OnClickListener {

	final AdListDetailView detailView; 
	
	ToggleClickListener(AdListDetailView detailView) {
		this.detailView = detailView;
	}
	
	@Override
	public void onClick(View paramView) {
		detailView.refreshDescription();
		paramView.setVisibility(View.GONE);
	}
}
