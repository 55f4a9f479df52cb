/*
 * Click listener that opens the item's app when it is installed, and otherwise falls back to the
 * detail view's onOpen. The launch intent comes from PackageManager for the item's package.
 */
package com.tnkfactory.ad;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Toast;

class LaunchAppClickListener implements View.OnClickListener {
	
	final AdListDetailView detailView;

	LaunchAppClickListener(AdListDetailView detailView) {
		this.detailView = detailView;
	}

	@Override
	public void onClick(View paramView) {
		if (detailView.item.isInstalled(detailView.context)) {
			try {
				String item_pkg = detailView.item.getAppPackage();
				PackageManager pm = detailView.context.getPackageManager();
				Intent launchIntent = pm.getLaunchIntentForPackage(item_pkg);
				detailView.context.startActivity(launchIntent);
				// The detail view is removed only after startActivity returns, so on any exception
				// it stays open while the error is logged and the launchFailedMessage toast is
				// shown.
				detailView.removeFromParent();
				return;
			} catch (Exception e) {
				Logger.e("app launch error : " + e.toString());
				Toast.makeText(detailView.context, AdConfig.getInstance().launchFailedMessage, Toast.LENGTH_LONG).show();
			}
		}
		else {
			detailView.onOpen();
		}
	}
}
