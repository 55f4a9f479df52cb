/*
 * End listener for the new banner's enter animation on showNextBanner's replace path: it clears
 * the image view's animation and drops the manager's reference to the finished animation.
 */
package com.tnkfactory.ad;

import android.view.animation.Animation;

class EnterAnimationListener implements Animation.AnimationListener {

	final BannerAdManager manager;
	final BannerAdImageView imageView;
	
	EnterAnimationListener(BannerAdManager manager, BannerAdImageView imageView) {
		this.manager = manager;
		this.imageView = imageView;
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		imageView.clearAnimation();
		manager.showAnimation = null;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
	
}
