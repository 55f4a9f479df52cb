/*
 * Click handler that finishes the ad wall activity when its view is clicked.
 */
package com.tnkfactory.ad;

import android.view.View;

class AdWallCloseListener implements View.OnClickListener {
	final AdWallActivity activity;
	AdWallCloseListener(AdWallActivity aThis) {
		this.activity = aThis;	
	}
	
	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
