/*
 * Animation listener that, once its animation ends, gives the view focus and then reports that it
 * appeared; start and repeat events do nothing.
 */
package com.tnkfactory.ad;

import android.view.animation.Animation;

class AdAnimationListener implements Animation.AnimationListener {
	final AdBaseView view;
	
	AdAnimationListener(AdBaseView aThis) {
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
		view.requestFocus();
		view.onAppear();
	}
}
