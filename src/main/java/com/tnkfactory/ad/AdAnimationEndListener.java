/*
 * Animation listener that, when its animation ends, hides the view's content, releases it and then
 * reports that it disappeared, in that order; start and repeat events do nothing.
 */
package com.tnkfactory.ad;

import android.view.animation.Animation;

class AdAnimationEndListener implements Animation.AnimationListener {
	final AdBaseView view;
	
	AdAnimationEndListener(AdBaseView aThis) {
		this.view = aThis;
	}
	@Override
	public void onAnimationStart(Animation animation) {
		
	}
	
	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		view.hideContent();
		view.release();
		view.onDisappear();
	}
}
