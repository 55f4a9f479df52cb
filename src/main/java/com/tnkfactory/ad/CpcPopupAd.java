package com.tnkfactory.ad;

import android.app.Activity;
import android.content.Context;

/**
 * A click ad of any other popup style: the image laid out as the style says (see
 * InterstitialAdView), two buttons, and the publisher's views above and below the image when the
 * style frames it.
 */
class CpcPopupAd extends AdPopup {

	private CpcPopupAd(Context context, int width, int height, int flags) {
		super(context, width, height, flags);
	}

	static CpcPopupAd create(Activity activity, int width, int height, int style) {
		return new CpcPopupAd(activity, width, height, style);
	}
}
