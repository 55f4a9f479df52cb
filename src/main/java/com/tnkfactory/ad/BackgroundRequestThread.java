/*
 * Runs on its own thread, so the caller does not wait. It first resolves the advertising id into
 * the requester's shared params. It then sends a base request and the token value to the
 * token-registering service. Any exception is logged, not rethrown.
 */
package com.tnkfactory.ad;

import android.content.Context;

import com.tnkfactory.framework.vo.ValueObject;

class BackgroundRequestThread extends Thread {
	
	final AdRequester parent;
	
	private Context context = null;
	private String tokenValue = null;
	
	public BackgroundRequestThread(AdRequester p, Context context, String tokenValue) {
		super();
		this.parent = p;
		this.context = context;
		this.tokenValue = tokenValue;
	}
	
	@Override
	public void run() {
		
		parent.resolveAdvertisingId(context, parent.params);
		
		try {
	    	ValueObject vo = parent.params.buildBaseRequest(context);
	    	parent.invokeService(
				UrlConstants.decode(UrlConstants.TOKEN_SERVICE),
				UrlConstants.decode(UrlConstants.REGISTER_TOKEN),
				new Object[] { vo, tokenValue }
			);
    	
		} catch (Exception e) {
		    Logger.e("TBTR " + e);
		}
	}
	
}
