/*
 * Click handler whose only effect is to call activateCloseButton on the banner manager.
 */
package com.tnkfactory.ad;

import android.view.View;

class BannerClickListener implements View.OnClickListener {
	final BannerAdManager banner;
	
	BannerClickListener(BannerAdManager banner) {
		this.banner = banner;
	}

	public void onClick(View v) {
		banner.activateCloseButton();
	}
}
