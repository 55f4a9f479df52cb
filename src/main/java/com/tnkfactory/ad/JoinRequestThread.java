/*
 * Worker thread that sends the item's join request, then posts an empty message with what 0 to
 * refreshHandler.
 */
package com.tnkfactory.ad;

class JoinRequestThread extends Thread {
	JoinRequestThread(AdListDetailView detailView) {
		this.detailView = detailView;
	}
	
	final AdListDetailView detailView; 

	@Override
	public void run() {
		detailView.item.requestJoin(detailView.context);
		//----- 수신 완료후 핸들러에 메시지 전달
		detailView.refreshHandler.sendEmptyMessage(0);
	};
}
