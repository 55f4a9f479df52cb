package com.tnkfactory.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Base of the ad screens fetched ahead per unit and shown later (the interstitial ads). requests
 * holds the unit's requests: active while the ad is being fetched, pending once it arrived. The
 * handler runs on the main thread.
 */
abstract class AdLauncher extends BaseAdScreen {

	Handler handler = null;
	protected final AdRequestCache requests = new AdRequestCache();

	AdLauncher(Context context, AdRequester adRequester, RequestParams reqp) {
		super(context, adRequester, reqp);
		handler = new Handler(Looper.getMainLooper());
	}

	/** Shows the fetched ad over the activity, the optional views above and below it. */
	protected abstract void showPopupAd(Activity activity, InterstitialAdItem adItem,
			View topView, View bottomView, TnkAdListener listener);
}
