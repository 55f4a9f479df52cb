/*
 * Dialog button listener that sends the user to the market page for the item's package. It first
 * asks PackageManager for the package's installer; an IllegalArgumentException or an installer
 * that ViewUtils.isEmptyPackage rejects shows marketUnavailableMessage and stops. Otherwise it
 * builds the market intent, and only a successful start calls onRequestLoad; a null intent or a
 * failed start shows marketOpenFailedMessage.
 */
package com.tnkfactory.ad;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

class OpenAppClickListener implements DialogInterface.OnClickListener {
	
	final AdListDetailView detailView;
	
	OpenAppClickListener(AdListDetailView detailView) {
		this.detailView = detailView;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		String installer;
		try {
			installer = detailView.context.getPackageManager().getInstallerPackageName(detailView.item.getAppPackage());
		} catch (IllegalArgumentException e) {
			Toast.makeText(detailView.context, AdConfig.getInstance().marketUnavailableMessage, Toast.LENGTH_LONG).show();
			return;
		}
		if(ViewUtils.isEmptyPackage(installer)) {
			Toast.makeText(detailView.context, AdConfig.getInstance().marketUnavailableMessage, Toast.LENGTH_LONG).show();
			return;
		}

		Intent intent = ViewUtils.getMarketIntent(detailView.context, detailView.item.getAppPackage());
		boolean opened = false;
		if(intent != null) {
			try {
				detailView.context.startActivity(intent);
				opened = true;
			} catch (Exception e) {
			}
		}
		if(opened) {			
			detailView.onRequestLoad();
			return;
		}
		else {
			Toast.makeText(detailView.context, AdConfig.getInstance().marketOpenFailedMessage, Toast.LENGTH_LONG).show();
		}
	}
	
	

}
