/*
 * Click handler for the consent overlay's close button. It records that consent was refused,
 * detaches and empties the overlay, and clears the list view's overlay fields. It then reports
 * close code 3 to the listener and finishes the host when that host is exactly AdWallActivity.
 */
package com.tnkfactory.ad;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

/**
 * 광고동의 안내화면의 close 버튼의 이벤트처리기능을 하는 클라스.
 *
 *
 */
class AdOverlayCloseListener implements View.OnClickListener {
	final AdListView adListView;
	final RelativeLayout overlayLayout;
	final WindowManager windowManager;
	
	AdOverlayCloseListener(AdListView aThis, RelativeLayout overlayLayout,
			WindowManager windowManager) {
		this.adListView = aThis;
		this.overlayLayout = overlayLayout;
		this.windowManager = windowManager;
	}
	
	@Override
	public void onClick(View v) {
		AdIntervalChecker.setPrivacyAgreed(adListView.context, false);			 
		
		// The overlay sits in the container view when there is one; otherwise it was added
		// straight to the window manager, so it is removed from the matching parent.
		if (adListView.getContainerView() != null) {
			adListView.getContainerView().removeView(overlayLayout);
		} else {
			windowManager.removeView(overlayLayout);
		}
		overlayLayout.removeAllViews();
		adListView.privacyOverlay = null;
		adListView.privacyShown = false;	
		// Stored on the list view before the listener is told, so the value passed and the saved
		// one agree.
		adListView.closeCode = 3;		
		if (adListView.listener != null) {
			adListView.listener.onClose(adListView.closeCode);
		}		
		// Matches class names exactly, so a subclass of AdWallActivity, or any other activity, is
		// left running.
		if (adListView.context != null 
				&& adListView.context instanceof Activity
				&& adListView.context.getClass().getName().equals(AdWallActivity.class.getName())) {
			((Activity)adListView.context).finish();
		}
	}
};
