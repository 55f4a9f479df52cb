package com.tnkfactory.ad;

import android.app.Activity;
import android.content.Context;

/**
 * A point ad of popup style 2000: the image cropped in a screen-filling popup (InterstitialAdView's
 * cropped layout for style 2000), its action with the points, a hint and two buttons.
 */
class PointPopupAd extends AdPopup {

	private PointPopupAd(Context context, int width, int height, int flags) {
		super(context, width, height, flags);
	}

	static PointPopupAd create(Activity activity, int width, int height) {
		return new PointPopupAd(activity, width, height, 2000);
	}
}
