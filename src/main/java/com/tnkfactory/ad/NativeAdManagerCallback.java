/*
 * Stores the result of a native ad manager request. An error reports -9 and a null or empty reply
 * reports -1, and both reset loadState to 0.
 */
package com.tnkfactory.ad;

import android.content.Context;

import com.tnkfactory.framework.vo.ValueObject;

class NativeAdManagerCallback extends ServiceCallback {

	final NativeAdManager manager;
	
	NativeAdManagerCallback(NativeAdManager manager) {
		this.manager = manager;
	}
	
	@Override
	public void onError(Context context, Throwable exception) {
		Logger.e(exception.getMessage() == null ? exception.toString() : exception.getMessage());

		manager.loadState = 0;
		if (manager.adListener != null) {
			manager.adListener.onFailure(-9);
		}
	}

	@Override
	public void onReturn(Context context, Object data) {
		ValueObject out = (ValueObject) data;

		if (out == null || out.size() == 0) {
			manager.loadState = 0;
			if (manager.adListener != null) {
				manager.adListener.onFailure(-1);
			}
		} else {
			// On success, the load time, the data and loadState 2 are all set before onLoad runs,
			// so the listener sees the new state.
			manager.loadedMillis = System.currentTimeMillis();
			manager.adData = out;
			manager.loadState = 2;
			if (manager.adListener != null) {
				manager.adListener.onLoad();
			}
		}
	}

}
