package com.tnkfactory.ad;

/**
 * 광고 화면의 이벤트를 받는다. onClose gets how the screen closed: 0 closed, 1 an ad was clicked,
 * 2 the cancel button, 3 the privacy consent was refused.
 */
public interface TnkAdListener {
	public void onClose(int type);
	public void onFailure(int errCode);
	public void onLoad();
	public void onShow();
}
