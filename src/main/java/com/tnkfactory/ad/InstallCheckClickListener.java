/*
 * Click listener that shows the notInstalledMessage toast and stops when the item's app is not
 * installed, and otherwise launches it through the detail view's launchApp.
 */
package com.tnkfactory.ad;

import android.view.View;
import android.widget.Toast;

class InstallCheckClickListener implements View.OnClickListener {

	final AdListDetailView detailView;
	int index = 1;

	public InstallCheckClickListener(AdListDetailView detailView, int index) {
		this.detailView = detailView;
		this.index = index;
	}

	@Override
	public void onClick(View paramView) {
		if (!detailView.item.isInstalled(detailView.context)) {
			Toast.makeText(detailView.context, AdConfig.getInstance().notInstalledMessage, Toast.LENGTH_LONG).show();
			return;
		} else {
			detailView.launchApp();
		}
	}
}
