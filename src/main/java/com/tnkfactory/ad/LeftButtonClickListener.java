/*
 * Records close code BUTTON_CANCEL (2) on the wall, then removes the wall from its parent; the
 * code is set first.
 */
package com.tnkfactory.ad;

import android.view.View;

class LeftButtonClickListener implements View.OnClickListener {

	final AdWallView adWall;
	
	LeftButtonClickListener(AdWallView adWall) {
		this.adWall = adWall;
	}

	@Override
	public void onClick(View v) {
		adWall.closeCode = AdWallView.BUTTON_CANCEL;
		adWall.removeFromParent(true);	
	}

}
