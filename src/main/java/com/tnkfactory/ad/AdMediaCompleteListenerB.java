/*
 * Completion listener reached through the callback: completion finishes the callback's activity,
 * and cancel does nothing.
 */
package com.tnkfactory.ad;

class AdMediaCompleteListenerB implements AdLayout.OnCompleteListener {
	final AdMediaCallbackImpl callback;

	AdMediaCompleteListenerB(AdMediaCallbackImpl adMediaCallbackImpl) {
		this.callback = adMediaCallbackImpl;
	}
	
	@Override
	public void onComplete() {
		callback.activity.finish();
	}
	@Override
	public void onCancel() {

	}
}
