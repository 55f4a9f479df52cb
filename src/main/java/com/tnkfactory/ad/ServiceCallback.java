package com.tnkfactory.ad;

import android.content.Context;

/**
 * Receives the answer of a background service call on the main thread: onReturn with the result,
 * or onError with the Throwable the call returned or threw.
 */
abstract class ServiceCallback {

	public abstract void onReturn(Context context, Object result);

	public abstract void onError(Context context, Throwable error);
}
