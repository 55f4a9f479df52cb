/*
 * Runs one server call off the UI thread and hands its outcome to a ServiceCallback.
 * executeRequest checks the owner's flag store and starts the task with service, method and
 * arguments. runInBackground rebuilds the argument array and calls AdRequester.invokeService,
 * returning any failure as a value, and onPostExecute then routes the outcome to onReturn or
 * onError.
 */
package com.tnkfactory.ad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

class ServiceTask extends BaseProgressTask {
	
	final AdRequester owner;
	protected ServiceCallback callback = null;
	private long delayMillis = 0;
	
	public ServiceTask(AdRequester p, Context context, boolean isShowDialog, ServiceCallback callback) {
		super(context, isShowDialog);
		owner = p;
		this.callback = callback;
		this.delayMillis = 0;
	}
	
	@Override
	protected Object runInBackground(Object[] args) {
		// An empty advertising id ends the task with a NullPointerException that is returned as
		// the result, not thrown.
		if(ViewUtils.isEmpty(owner.resolveAdvertisingId(context, owner.params))) { return new NullPointerException("no adid"); }

		try {
			if(delayMillis > 0) {
				Thread.sleep(delayMillis);
			}
			// executeRequest passes its Object[] as the third vararg, so args[2] is normally that
			// array; any other value is wrapped in a one-element array.
			Object[] prm = (Object[]) ((args[2] instanceof Object[]) ? args[2] : new Object[]{args[2]});
			return owner.invokeService(String.valueOf(args[0]), String.valueOf(args[1]), prm);
		} catch (Throwable th) {
			return th;
		}
	}
	
	@SuppressLint("InlinedApi")
	public void executeRequest(String service, String method, Object[] args) {
		// A set flag for this service and method skips the call entirely: the task never runs and
		// callback is never invoked.
		if(owner.flagStore.getFlag(service, method)) {
			return;
		}
		// From API 11, execute() runs tasks one at a time, so the thread pool executor is used to
		// let requests run in parallel.
		if(Build.VERSION.SDK_INT >= 11) {
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, service, method, args);	
		} else {
			execute(service, method, args);	
		}
	}
	
	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		String msg = null;
        // Results that isError flags go to onError and the rest to onReturn; a null callback ends
        // here either way.
        if (!isError(result)) {
            if (callback == null) { return; }
            try {
                callback.onReturn(context, result);
            } catch (Throwable t) {
                // Exceptions thrown by the callback are caught and only logged with the callback's
                // class name, so they never escape onPostExecute.
                msg = callback.getClass().getName() + " : Unexpected error at onReturn() " + t.toString();
            }
        } else {
            if (callback == null) { return; }
            try {
                callback.onError(context, (Throwable)result);
            } catch (Throwable t) {
                msg = callback.getClass().getName() + " : Unexpected error at onError() " + t.toString();
            }
        }
        if(msg != null) {
        		Logger.e(msg);
        }
	}
}
