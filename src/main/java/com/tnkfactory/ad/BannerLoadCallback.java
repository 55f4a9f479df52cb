/*
 * Receives the outcome of each banner request and writes it back into the manager. Success stores
 * the list, sets loadState 2 and reports onLoaded; an error or empty answer sets loadState 0 and
 * reports a failure code. Both failure paths clear the banner only once adRefreshMillis has passed
 * since the last good load, and results that arrive after destroy are ignored.
 */
package com.tnkfactory.ad;

import android.content.Context;

import com.tnkfactory.framework.vo.ValueObject;

class BannerLoadCallback extends ServiceCallback {

	final BannerAdManager owner;
	
	BannerLoadCallback(BannerAdManager owner) {
		this.owner = owner;
	}
	
	@Override
	public void onError(Context context, Throwable t) {
		if (t.getMessage() == null) {
			Logger.e(t.toString());
		} else {
			Logger.e(t.getMessage());
		}

		if (owner.displayState == 2) {
			return;
		}

		owner.loadState = 0;
		long now = System.currentTimeMillis();

		// 광고로딩에 실패한 경우 마지막으로 성공한 광고로딩시간부터 refreshMilli 이상 실패했을 때만 clear 시키기로 함
		if ((now - owner.lastLoadTime) >= owner.adRefreshMillis) {
			// With lastLoadTime 0 (never loaded), the gap always reaches adRefreshMillis, so a
			// first failure clears the container.
			if (owner.container != null && owner.container.getChildCount() > 0) {
				owner.container.removeAllViews();
				owner.container.invalidate();
			}
		}
		
		if (owner.refreshHandler != null) {
			owner.refreshHandler.requestStopDelayed(20000);
		}
		if (owner.eventListener != null) {
			owner.eventListener.onLoadFailed(-9);
		}
	}

	@Override
	public void onReturn(Context context, Object result) {
		ValueObject l = (ValueObject) result;
		if (owner.displayState == 2) {
			return;
		}

		if (l == null || l.size() == 0) {
			owner.loadState = 0;
			long now = System.currentTimeMillis();
			
			if ((now - owner.lastLoadTime) >= owner.adRefreshMillis) {
				if (owner.container != null && owner.container.getChildCount() > 0) {
					owner.container.removeAllViews();
					owner.container.invalidate();
				}
			}

			if (owner.refreshHandler != null) {
				// An empty answer holds the loader off for 30 minutes, the default refresh, while
				// an error holds it off for 20 s.
				owner.refreshHandler.requestStopDelayed(1800000);
			}

			if (owner.eventListener != null) {
				owner.eventListener.onLoadFailed(-1);
			}
			return;
		}

		owner.lastLoadTime = System.currentTimeMillis();
		owner.adList = l;

		// Only the first row sets the refresh period; 600 seconds becomes 600000 ms.
		BannerAdItem item = owner.getItem(0);

		if (item != null) {
			if (item.getRefreshSeconds() > 0) {
				// 광고 갱신 주기 설정 (초 단위로 들어옴, 밀리초 단위로 변환)
				owner.adRefreshMillis = item.getRefreshSeconds() * 1000;
			} else {
				// 디폴트 30분
				owner.adRefreshMillis = 1800000; 
			}
		}
			
		owner.loadState = 2;
		// 갱신 쓰레드에 갱신 요청함
		if (owner.refreshHandler != null) {
			owner.refreshHandler.requestLoad();
		}

		if (owner.eventListener != null) {
			owner.eventListener.onLoaded();
		}
	}
	
}
