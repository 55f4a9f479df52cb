/*
 * Applies the server reply for a native ad item. A failure resets loadState to 0 and reports a
 * code: -9 for an error, -1 for an empty reply, otherwise the item's errorCode. Success sets
 * loadState to 2, calls onLoad, displays the ad and records its id.
 */
package com.tnkfactory.ad;

import android.content.Context;

import com.tnkfactory.framework.vo.ValueObject;

class NativeAdItemCallback extends ServiceCallback {

	final NativeAdItem item;
	
	NativeAdItemCallback(NativeAdItem item) {
		this.item = item;
	}
	
	@Override
	public void onError(Context context, Throwable exception) {
		// 에러가 발생했을 때
		Logger.e(exception.getMessage() == null ? exception.toString() : exception.getMessage());

		if (item.adListener != null) {
			item.adListener.onFailure(-9);
		}
		item.loadState = 0;
	}

	@Override
	public void onReturn(Context context, Object data) {
		// 메시지를 받았을 때
		ValueObject out = (ValueObject) data;

		item.requestPending = false;

		if (out == null || out.size() == 0) {
			item.loadState = 0;
			if (item.adListener != null) {
				item.adListener.onFailure(-1);
			}
			return;
		}
		
		// 광고 정보를 성공적으로 받은 경우에만 저장한다.
		item.applyAdData(out);

		// applyAdData sets errorCode, and only a value of 0 counts as success.
		if (item.errorCode == 0) {
			item.loadState = 2;

			if (item.adListener != null) {
				item.adListener.onLoad(item);
			}
			
			// If the container is visible, the ad shows at once; otherwise its display is
			// deferred.
			if (item.containerView != null) {
				if (item.containerView.isShown()) {
					item.displayNow();
				} else {
					item.displayLater();
				}
			}
			
			item.owner.settings.lastItemId = item.itemId;
		} else {
			item.loadState = 0;
			if (item.adListener != null) {
				item.adListener.onFailure(item.errorCode);
			}
		}
	}
	
}
