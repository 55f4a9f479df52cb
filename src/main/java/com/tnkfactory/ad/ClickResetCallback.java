package com.tnkfactory.ad;

import android.os.Handler;
import android.os.Message;

class ClickResetCallback implements Handler.Callback {
	final BannerAdImageView view;
	
	ClickResetCallback(BannerAdImageView view) {
		this.view = view;
	}
	
	/**
	 * Any message unlocks clicks on the view, and the message code is ignored.
	 */
	public boolean handleMessage(Message msg) {
		//클릭 후처리시 중복으로 들어오는 것을 막기 위한 것이다. 
		this.view.clickLocked = false;
		return true;
	}

}
