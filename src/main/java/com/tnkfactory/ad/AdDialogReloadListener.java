/*
 * Dialog button handler that records consent for the stored context and then loads the ad list
 * into the list view's activity.
 */
package com.tnkfactory.ad;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class AdDialogReloadListener implements DialogInterface.OnClickListener {
	final AdListView adListView;
	
	private Context context;
	
	AdDialogReloadListener(AdListView aThis) {
		this.adListView = aThis;
		context = null;
	}
	
	/**
	 * Returns this for use in a dialog builder; the context is null until this is called.
	 */
	public OnClickListener setContext(Context context) {
		this.context = context;
		return this;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {		
		AdIntervalChecker.updateConsent(context);		
		adListView.loadAdList(adListView.activity);
	}
}
