package com.tnkfactory.ad;

import android.view.View;

/**
 * A long press on the list's footer writes a mail to support.
 */
class AdFooterLongClickListener implements View.OnLongClickListener {
	final AdListView adListView;

	AdFooterLongClickListener(AdListView aThis) {
		this.adListView = aThis;
	}

	@Override
	public boolean onLongClick(View v) {
		try {
			adListView.sendSupportMail();
		} catch (Exception e) {
			Logger.e("support mail : " + e);
		}
		return true;
	}
}
