/*
 * Attached to the enter animation in swapBanner rather than an exit: when it ends, it clears the
 * new frame's animation and the manager's showAnimation reference.
 */
package com.tnkfactory.ad;

import android.view.animation.Animation;
import android.widget.RelativeLayout;

class ExitAnimationListener3 implements Animation.AnimationListener {

	final BannerAdManager manager;
	final RelativeLayout layout;
	
	ExitAnimationListener3(BannerAdManager manager, RelativeLayout layout) {
		this.manager = manager;
		this.layout = layout;
	}
	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		layout.clearAnimation();
		manager.showAnimation = null;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
	
}
