package com.tnkfactory.ad;

import android.app.Activity;
import android.content.Context;

/**
 * A point (install) ad of the simple kind (ad type 0 or 100): the image in the SDK's own popup
 * size, its action with the points and one button.
 */
class PointPopupAdSimple extends AdPopup {

	private PointPopupAdSimple(Context context, int width, int height, int flags) {
		super(context, width, height, flags);
	}

	static PointPopupAdSimple create(Activity activity, int width, int height) {
		return new PointPopupAdSimple(activity, width, height, 1000);
	}
}
