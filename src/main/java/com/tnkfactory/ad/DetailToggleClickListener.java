/*
 * Click listener that has the detail view refresh its description, then hides the clicked view
 * itself so it cannot be pressed again.
 */
package com.tnkfactory.ad;

import android.view.View;

class DetailToggleClickListener implements View.OnClickListener {

	final AdListDetailView detailView; 
	
	DetailToggleClickListener(AdListDetailView detailView) {
		this.detailView = detailView;
	}
	
	@Override
	public void onClick(View paramView) {
		detailView.refreshDescription();
		paramView.setVisibility(View.GONE);
	}
}
