/*
 * Reveals the hidden text button on the first tap of a banner frame, then unhooks itself from the
 * frame.
 */
package com.tnkfactory.ad;

import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

/** 배너 클릭시 텍스트 버튼을 애니메이션과 함께 표시 */
class BannerTagClickListener implements View.OnClickListener {

	final BannerAdManager manager;
	final TextView textView;
	final RelativeLayout layout;
	
	BannerTagClickListener(BannerAdManager manager, TextView textView, RelativeLayout layout) {
		this.manager = manager;
		this.textView = textView;
		this.layout = layout;
	}
	
	@Override
	public void onClick(View v) {
		// Uses enter animation type 6; removing the frame's listener makes later taps on the frame
		// do nothing, and the roller's pending work is cancelled while the button shows.
		if (textView.getVisibility() != View.VISIBLE) {
			Animation animation = AnimationFactory.getEnterAnimationAlt(6);
			animation.setAnimationListener(new AnimationEndListener(this));
			textView.setAnimation(animation);
			textView.setVisibility(View.VISIBLE);
			layout.setOnClickListener(null);
			if (manager.delayHandler != null) {
				manager.delayHandler.cancelPending();
			}
		}
	}
	
}
