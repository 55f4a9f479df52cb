/*
 * Forwards a click to the banner image view through performClick, so its click delay and lock
 * rules still apply; with a null view the click is ignored.
 */
package com.tnkfactory.ad;

import android.view.View;

class ClickForwardListener implements View.OnClickListener {
	final BannerAdManager banner;
	final BannerAdImageView view;
	
	ClickForwardListener(BannerAdManager banner, BannerAdImageView view) {
		this.banner = banner;
		this.view = view;
	}
    public void onClick(View v) {
        if (view != null)
        	view.performClick();
    }
}
