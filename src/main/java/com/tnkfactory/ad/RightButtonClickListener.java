/*
 * Sets close code 0, the value for the right button, then removes the wall from its parent.
 */
package com.tnkfactory.ad;

import android.view.View;

class RightButtonClickListener implements View.OnClickListener {

	final AdWallView adWall;
	
	RightButtonClickListener(AdWallView adWall) {
		this.adWall = adWall;
	}
	
	@Override
	public void onClick(View v) {
		adWall.closeCode = 0;
		adWall.removeFromParent(true);
	}

}
