package com.tnkfactory.ad;

/**
 * 광고목록을 받아들이는 기능을 하는 클라스
 *
 */
class AdItemListLoader extends Thread {
	final AdListView adListView;
	
	AdItemListLoader(AdListView aThis) {
		this.adListView = aThis;
	}
	@Override
	public void run() {
		// Loads the list off the calling thread, then signals adListHandler with message what 0.
		adListView.adItemList = AdItemList.getAdItemList(adListView.context, 1, adListView.iconType, adListView.imgType);
		// 핸들러로 메시지 전송
		adListView.adListHandler.sendEmptyMessage(0);
	}
};
