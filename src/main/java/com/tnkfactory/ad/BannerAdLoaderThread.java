/*
 * Background thread that paces banner loading. Message 0 is a one-second countdown tick on
 * banner.displayTime; once it reaches zero, the thread sets loadingFlag and passes message 0 to
 * the banner's main handler. Message 1 passes a stop to that handler. The handler is built lazily
 * on this thread's looper, so the thread must be started before any request call.
 */
package com.tnkfactory.ad;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

class BannerAdLoaderThread extends HandlerThread implements Handler.Callback {
	
	final BannerAdManager banner;
	private Handler handler;
	
    public BannerAdLoaderThread(BannerAdManager banner) {
        super("BannerAdLoader");
    	this.banner = banner;
    }

    public void requestLoad() {
    	if (handler == null)
			handler = new Handler(getLooper(), this);

    	handler.sendEmptyMessage(0);
    }
    
    public void requestLoadDelayed(long delay) {
    	if (handler == null)
			handler = new Handler(getLooper(), this);

    	handler.sendEmptyMessageDelayed(0, delay);
    }
    
    public void requestStop() {
    	if (handler == null)
			handler = new Handler(getLooper(), this);

    	handler.sendEmptyMessage(1);
    }
    
    public void requestStopDelayed(long delay) {
    	if (handler == null)
			handler = new Handler(getLooper(), this);

    	handler.sendEmptyMessageDelayed(1, delay);
    }
    
    public void cancelPending() {
    	if (handler != null)
    		handler.removeCallbacksAndMessages(null);
    }

	public boolean handleMessage(Message msg) {
		Handler mainHandler;
		
		switch(msg.what) {
		case 0:
			if (banner.displayState == 0)
				break;
			
			// An invisible banner ends the countdown, because nothing reschedules the tick here.
			if (!banner.checkVisible(false))
				return true;
			
			// Example: a displayTime of 3 takes three ticks about one second apart, and the next
			// tick starts the load.
			if (banner.displayTime > 0) {
				banner.displayTime--;
				requestLoadDelayed(1000);	//한번 새로고침될때 기다리는 시간
				break;
			} 
			
			banner.loadingFlag = true;
			mainHandler = banner.handler;
			mainHandler.sendEmptyMessage(0);
			break;
			
		case 1:
			if (banner.displayState == 0)
				break;
			
			mainHandler = banner.handler;
			mainHandler.sendEmptyMessage(1);
			break;
			
		default:
			// Unknown codes return false so the Handler's own handling runs.
			return false;
		}
		return true;
	}

}
