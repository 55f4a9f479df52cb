/*
 * Completion listener that finishes the media activity on completion and leaves it open on cancel.
 */
package com.tnkfactory.ad;

class AdMediaCompleteListener implements AdLayout.OnCompleteListener {
	final AdMediaActivity activity;
	AdMediaCompleteListener(AdMediaActivity aThis) {
		this.activity = aThis;
	}
	
	@Override
	public void onComplete() {
		activity.finish();
	}
	
	@Override
	public void onCancel() {

	}
}
