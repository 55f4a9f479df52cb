/*
 * A ServiceTask whose background step passes the raw reply, errors included, through a
 * ResultCallback before it reaches the ServiceCallback; with a null handler it behaves like
 * ServiceTask.
 */
package com.tnkfactory.ad;

import android.content.Context;

class HandledServiceTask extends ServiceTask {
	
	final AdRequester owner;
	protected ResultCallback resultHandler = null;
	
	public HandledServiceTask(AdRequester p, Context context, boolean isShowDialog, ResultCallback resultHandler, ServiceCallback callback) {
		super(p, context, isShowDialog, callback);
		owner = p;
		this.resultHandler = resultHandler;
	}
	
	@Override
	protected Object runInBackground(Object[] args) {
		Object result = super.runInBackground(args);
		return (resultHandler != null) ? resultHandler.onResult(context, result) : result;
	}
}
