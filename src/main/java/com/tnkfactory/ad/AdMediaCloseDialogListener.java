/*
 * Dialog button handler that finishes the media activity whichever button is pressed; the which
 * argument is not read.
 */
package com.tnkfactory.ad;

import android.content.DialogInterface;

class AdMediaCloseDialogListener implements DialogInterface.OnClickListener {
	final AdMediaActivity activity;
	
	AdMediaCloseDialogListener(AdMediaActivity aThis) {
		this.activity = aThis;
	}
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
