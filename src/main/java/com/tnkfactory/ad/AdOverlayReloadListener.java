/*
 * Click handler for the consent overlay's reload button. It records that consent was given,
 * detaches and empties the overlay, clears the list view's overlay fields, and then loads the ad
 * list again.
 */
package com.tnkfactory.ad;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

/**
 * 광고동의 편널의 reload단추의 event처리기능을 하는 클라스.
 *
 *
 */
class AdOverlayReloadListener implements View.OnClickListener {
	final AdListView adListView;
	final RelativeLayout overlayLayout;
	final WindowManager windowManager;
	
	AdOverlayReloadListener(AdListView aThis, RelativeLayout overlayLayout,
			WindowManager windowManager) {
		this.adListView = aThis;
		this.overlayLayout = overlayLayout;
		this.windowManager = windowManager;
	}
	
	@Override
	public void onClick(View v) {		
		AdIntervalChecker.setPrivacyAgreed(adListView.context, true);		
		
		// The overlay is removed from the container view if one exists, otherwise from the window
		// manager it was added to.
		if (adListView.getContainerView() != null) {
			adListView.getContainerView().removeView(overlayLayout);
		} else {
			windowManager.removeView(overlayLayout);
		}
		overlayLayout.removeAllViews();
		adListView.privacyOverlay = null;
		adListView.privacyShown = false;
		
		// The context must be an Activity here, because the cast throws ClassCastException for any
		// other type.
		adListView.loadAdList((Activity)adListView.context);
	}
};
