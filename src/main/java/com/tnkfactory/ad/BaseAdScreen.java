package com.tnkfactory.ad;

import android.app.Activity;
import android.content.Context;

/**
 * The context argument is not kept, and activity remains null in this constructor.
 */
abstract class BaseAdScreen {

	protected AdRequester adConfig = null;
	protected RequestParams callback = null;
	protected Activity activity = null;
	/** The app id of the ad last shown by an ad screen. */
	static long currentAppId = 0;
	
	BaseAdScreen(Context context, AdRequester adConfig, RequestParams callback) {
		this.adConfig = adConfig;
		this.callback = callback;
	}
	
}
