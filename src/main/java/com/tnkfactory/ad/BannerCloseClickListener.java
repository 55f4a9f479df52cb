/*
 * Click handler that opens the manager's close landing page; activateCloseButton installs it on
 * the close button.
 */
package com.tnkfactory.ad;

import android.view.View;

class BannerCloseClickListener implements View.OnClickListener {

	final BannerAdManager manager;
	
	BannerCloseClickListener(BannerAdManager manager) {
		this.manager = manager;
	}

	@Override
	public void onClick(View v) {
		manager.openLandingPage();
	}
	
}
