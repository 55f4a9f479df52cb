package com.tnkfactory.ad;

import android.app.Activity;
import android.content.Context;

/**
 * A click ad of popup style 1 to 511: the image across the screen (InterstitialAdView's compact
 * layout, which those styles take) and one button.
 */
class CpcPopupAdSimple extends AdPopup {

	private CpcPopupAdSimple(Context context, int width, int height, int flags) {
		super(context, width, height, flags);
	}

	static CpcPopupAdSimple create(Activity activity, int width, int height, int style) {
		return new CpcPopupAdSimple(activity, width, height, 0);
	}
}
