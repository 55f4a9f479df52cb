package com.tnkfactory.ad;

import android.content.Context;

import com.tnkfactory.framework.vo.ValueObject;

/**
 * The native ads of one placement. prepareAds fetches a set of ads ahead (the listener hears
 * onLoad, or onFailure: -1 none, -9 the request failed); the manager's items (newAdItem) take
 * their ad from that set while it is fresh (an hour), else ask the server for one each. adStyle
 * says what the ads must have: (adStyle & 3) != 0 the ad image, adStyle & 4 the icon.
 */
public class NativeAdManager {

	final Context context;
	final String placementId;
	final int adStyle;
	final AdSettings settings;

	int loadState = 0;
	long loadedMillis = 0;
	ValueObject adData = null;
	TnkAdListener adListener = null;
	private int nextIndex = 0;

	public NativeAdManager(Context context, String placementId, int adStyle) {
		this.context = context;
		this.placementId = placementId;
		this.adStyle = adStyle;
		this.settings = AdSettings.getInstance(context);
	}

	public void setListener(TnkAdListener listener) {
		this.adListener = listener;
	}

	/** Fetches up to count ads of the placement. */
	public void prepareAds(int count) {
		loadState = 1;
		settings.getRequester().requestAdDownload(context, placementId, adStyle, count, new NativeAdManagerCallback(this));
	}

	/** A native ad of this placement, to load with prepareAd. */
	public NativeAdItem newAdItem(NativeAdListener listener) {
		return new NativeAdItem(this, listener);
	}

	/**
	 * The next ad of the fetched set (of the ad type, 0 any), not the one loaded last when there is
	 * another; null when the set is missing, empty or older than an hour.
	 */
	synchronized ValueObject takeAd(int adType) {
		if (loadState != 2 || adData == null || adData.size() == 0
				|| System.currentTimeMillis() - loadedMillis > 3600000L) {
			return null;
		}
		for (int i = 0; i < adData.size(); i++) {
			int index = (nextIndex + i) % adData.size();
			ValueObject row = adData.getRowAsVo(index);
			if (adType != 0 && row.getInt("ad_type") != adType) {
				continue;
			}
			if (adData.size() > 1 && row.getLong("app_id") == settings.lastItemId) {
				continue;
			}
			nextIndex = index + 1;
			return row;
		}
		return null;
	}
}
