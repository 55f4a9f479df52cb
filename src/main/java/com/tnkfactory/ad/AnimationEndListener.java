/*
 * When an animation ends, clears it from the holder's textView and marks that view selected, the
 * state an Android TextView needs to run a marquee.
 */
package com.tnkfactory.ad;

import android.view.animation.Animation;

class AnimationEndListener implements Animation.AnimationListener {
	final BannerTagClickListener holder;
	
	AnimationEndListener(BannerTagClickListener holder) {
		this.holder = holder;
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		holder.textView.clearAnimation();
		holder.textView.setSelected(true);
	}
}
