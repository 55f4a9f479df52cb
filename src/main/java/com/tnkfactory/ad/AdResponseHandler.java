package com.tnkfactory.ad;

import android.content.Context;

import com.tnkfactory.framework.vo.ValueObject;

/**
 * The answer to a unit's interstitial request (on the main thread). The request gets its ad and
 * moves to the loaded ones; when a show is already waiting for it (a listener attached while it
 * loaded) it is shown at once, else the listener hears onLoad, or onFailure(-1) when the server
 * had no ad (-9 when the request failed). A request that timed out meanwhile is gone: the answer
 * is dropped.
 */
class AdResponseHandler extends ServiceCallback {

	final InterstitialAdManager manager;
	final String key;

	AdResponseHandler(InterstitialAdManager manager, String key) {
		this.manager = manager;
		this.key = key;
	}

	@Override
	public void onError(Context context, Throwable t) {
		Logger.e(t.getMessage() == null ? t.toString() : t.getMessage());
		deliver(null, -9);
	}

	@Override
	public void onReturn(Context context, Object result) {
		ValueObject row = (ValueObject) result;
		deliver(row == null || row.size() == 0 ? null : new InterstitialAdItem(row, key), -1);
	}

	private void deliver(InterstitialAdItem item, int failure) {
		AdRequest2 request = (AdRequest2) manager.requests.removeActiveByKey(key);
		if (request == null) {
			return;
		}
		manager.handler.removeCallbacks(request);
		request.adItem = item;
		if (request.loaded) {
			manager.requests.addPending(request);
			manager.showAd(manager.activity, key, null, 0);
		} else if (item == null) {
			if (request.listener != null) {
				request.listener.onFailure(failure);
			}
		} else {
			manager.requests.addPending(request);
			if (request.listener != null) {
				request.listener.onLoad();
			}
		}
	}
}
