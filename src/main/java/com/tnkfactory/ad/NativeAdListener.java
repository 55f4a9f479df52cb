package com.tnkfactory.ad;

/**
 * 네이티브 광고의 로딩 결과를 받는다: the ad is loaded (onLoad), or it could not be (onFailure: -1
 * no ad, -2 the ad lacks the image or icon asked for, -9 the request failed).
 */
public interface NativeAdListener {
	public void onFailure(int errCode);
	public void onLoad(NativeAdItem item);
}
