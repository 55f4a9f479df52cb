package com.tnkfactory.ad;

/**
 * What the banner's views tell: a banner was tapped, a banner was shown.
 */
interface BannerAdListener {
	public void onClick();
	public void onShow();
}
