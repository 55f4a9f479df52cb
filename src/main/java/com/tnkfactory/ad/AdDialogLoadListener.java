/*
 * Dialog button handler that records consent for the stored context and then loads the ad list
 * into the list view's activity.
 */
package com.tnkfactory.ad;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class AdDialogLoadListener implements DialogInterface.OnClickListener {
	final AdListView adListView;
	private Context context = null;
	
	AdDialogLoadListener(AdListView aThis) {
		this.adListView = aThis;
	}
	
	/**
	 * Returns this so the result can go straight to a dialog builder; until it is called the
	 * context stays null.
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
};
