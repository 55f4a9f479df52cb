/*
 * End listener for the outgoing frame in swapBanner: once its exit animation ends, it empties the
 * replaced frame and clears the manager's hideAnimation reference.
 */
package com.tnkfactory.ad;

import android.view.animation.Animation;
import android.widget.RelativeLayout;

class ExitAnimationListener2 implements Animation.AnimationListener {

	final BannerAdManager manager;
	final RelativeLayout layout;
	
	ExitAnimationListener2(BannerAdManager manager, RelativeLayout layout) {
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
