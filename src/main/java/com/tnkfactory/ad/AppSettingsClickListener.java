/*
 * Dialog button handler that opens the system settings page for the host app. If that screen is
 * missing it falls back to the general app management screen, and it does nothing if neither
 * exists.
 */
package com.tnkfactory.ad;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * 앱 설정화면을 여는 Dialog 단추의 이벤트처리기능을 하는 클라스.
 *
 *
 */
class AppSettingsClickListener implements DialogInterface.OnClickListener {
	final AdListView adListView;
	
	AppSettingsClickListener(AdListView aThis) {
		this.adListView = aThis;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			// The URI is package: followed by the host app's package name, which selects that
			// app's details page.
			intent.setData(Uri.parse("package:" + adListView.context.getPackageName()));
			adListView.context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// The fallback screen takes no data, so it lists apps instead of opening this one; if
			// it is missing too, the click does nothing.
			try {
				Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
				adListView.context.startActivity(intent);
			} catch (ActivityNotFoundException ex) {
			}
		}
	}
	
};
