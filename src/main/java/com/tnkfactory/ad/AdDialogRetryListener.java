/*
 * Dialog button handler that hides one ad item for the stored context and then refreshes the list
 * adapter.
 */
package com.tnkfactory.ad;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class AdDialogRetryListener implements DialogInterface.OnClickListener {
	final AdListView adListView;
	private Context context = null;
	private long itemId = 0;
	
	AdDialogRetryListener(AdListView aThis) {
		this.adListView = aThis;
	}
	
	/**
	 * Set both values before the click; by default the context is null and itemId is 0. Returns
	 * this for chaining into a dialog builder.
	 */
	public OnClickListener setArguments(Context context, long itemId) {
		this.context = context;
		this.itemId = itemId;
		return this;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {		
		AdIntervalChecker.hideItem(context, itemId);				
		
		// Runs after the item is hidden so the adapter rebuilds its rows after that change.
		adListView.adapter.refreshItems();
	}
};
