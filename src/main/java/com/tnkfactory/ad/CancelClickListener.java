/*
 * Dialog click listener with an empty onClick, so pressing its button starts no action on the
 * detail view.
 */
package com.tnkfactory.ad;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

	final AdListDetailView detailView;
	
	CancelClickListener(AdListDetailView detailView) {
		this.detailView = detailView;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// do nothing;
	}
}
