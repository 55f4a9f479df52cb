package com.tnkfactory.ad;

import android.app.Activity;
import android.content.Context;

/**
 * A point ad of another popup style: the image laid out as the style says (see
 * InterstitialAdView), its action with the points and two buttons.
 */
class PointPopupAdLarge extends AdPopup {

	private PointPopupAdLarge(Context context, int width, int height, int flags) {
		super(context, width, height, flags);
	}

	static PointPopupAdLarge create(Activity activity, int width, int height, int style) {
		return new PointPopupAdLarge(activity, width, height, style);
	}
}
