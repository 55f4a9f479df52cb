/*
 * Callbacks for a banner load finishing, or failing with an int code.
 */
package com.tnkfactory.ad;

interface BannerLoadListener extends AdListener {
	public void onLoaded();
	public void onLoadFailed(int what);
}
