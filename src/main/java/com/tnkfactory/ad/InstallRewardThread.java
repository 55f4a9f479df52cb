/*
 * Worker thread that requests the install reward for the detail view's item, then sends a message
 * to its closeHandler.
 */
package com.tnkfactory.ad;

import android.os.Message;

class InstallRewardThread extends Thread {
	InstallRewardThread(AdListDetailView detailView) {
		this.detailView = detailView;
	}
	
	final AdListDetailView detailView; 

	@Override
	public void run() {
		detailView.item.requestRewardForInstall(detailView.context);
		//----- 수신 완료후 핸들러에 메시지 전달
		Message msg = detailView.closeHandler.obtainMessage();
		detailView.closeHandler.sendMessage(msg);
	};
}
