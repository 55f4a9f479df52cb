package com.tnkfactory.ad;

import android.view.View;

class PopupDismissListener implements View.OnClickListener {
	final InterstitialAdView popup;
	
	PopupDismissListener(InterstitialAdView popup) {
		this.popup = popup;
	}
	
    @Override
    public void onClick(View v) {
    	// closeCode is reset to 0 before the popup is removed.
    	popup.closeCode = 0;
    	popup.removeFromParent(true);
    }
}
