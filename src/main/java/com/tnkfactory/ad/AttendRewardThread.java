/*
 * Worker thread that requests the attendance reward for the detail view's item, then sends a
 * message to its downloadHandler.
 */
package com.tnkfactory.ad;

import android.os.Message;

class AttendRewardThread extends Thread {
	AttendRewardThread(AdListDetailView detailView) {
		this.detailView = detailView;
	}
	
	final AdListDetailView detailView; 

	@Override
	public void run() {
		detailView.item.requestRewardForAttend(detailView.context);
		//----- 수신 완료후 핸들러에 메시지 전달
		Message msg = detailView.downloadHandler.obtainMessage();
		detailView.downloadHandler.sendMessage(msg);
	};
}
