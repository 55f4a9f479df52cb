/*
 * Click listener that has the detail view show its confirm dialog.
 */
package com.tnkfactory.ad;

import android.view.View;

class ReloadClickListener implements View.OnClickListener {
	ReloadClickListener(AdListDetailView detailView) {
		this.detailView = detailView;
	}
	
	final AdListDetailView detailView; 
	
	public void onClick(View paramView) {
		this.detailView.showConfirmDialog();
	}
	
	
}
