/*
 * Dialog button handler whose click does nothing; it only keeps a reference to the list view.
 */
package com.tnkfactory.ad;

import android.content.DialogInterface;

class AdDialogNoOpListenerB implements DialogInterface.OnClickListener {
	final AdListView adListView;
	
	AdDialogNoOpListenerB(AdListView aThis) {
		this.adListView = aThis;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {		
	}
}
