/*
 * Background timer that sends message 2 to the banner's main handler after the delay given to
 * rollDelayed. It sends only while displayState is nonzero and checkVisible(true) passes. Each
 * rollDelayed call schedules a single message, and nothing here repeats it.
 */
package com.tnkfactory.ad;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

class BannerAdRollerThread extends HandlerThread implements Handler.Callback {
	
	final BannerAdManager banner;
	private Handler handler;
	
    public BannerAdRollerThread(BannerAdManager banner) {
        super("BannerAdRoller");
        this.banner = banner;
    }

    public void cancelPending() {
    	if (handler != null)
    		handler.removeCallbacksAndMessages(null);
    }

    public void rollDelayed(long delay) {
    	if (handler == null)
			handler = new Handler(getLooper(), this);

    	handler.sendEmptyMessageDelayed(2, delay);
    }

	public boolean handleMessage(Message msg) {
		
		switch(msg.what) {
		case 2:
			if (banner.displayState == 0)
				return true;
			
			if (!banner.checkVisible(true))
				return true;
			
			banner.handler.sendEmptyMessage(2);
			return true;
			
		default:
			return false;
		}
	}

}
