/*
 * Dialog button handler whose click does nothing; it only keeps a reference to the list view.
 */
package com.tnkfactory.ad;

import android.content.DialogInterface;

class AdDialogNoOpListenerC implements DialogInterface.OnClickListener {
	final AdListView adListView;
	
	AdDialogNoOpListenerC(AdListView aThis) {
		this.adListView = aThis;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {		
	}
}
