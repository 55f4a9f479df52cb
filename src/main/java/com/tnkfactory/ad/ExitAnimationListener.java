/*
 * End listener for the outgoing banner frame in showNextBanner: when its exit animation ends, it
 * empties that frame's views and drops the manager's hideAnimation reference.
 */
package com.tnkfactory.ad;

import android.view.animation.Animation;
import android.widget.RelativeLayout;

class ExitAnimationListener implements Animation.AnimationListener {

	final BannerAdManager manager;
	final RelativeLayout layout;
	
	ExitAnimationListener(BannerAdManager manager, RelativeLayout layout) {
		this.manager = manager;
		this.layout = layout;
	}
	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		layout.removeAllViews();
		manager.hideAnimation = null;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
	
}
