package com.tnkfactory.ad;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The ads of one list load, with the header message the server sent. refresh drops what should
 * no longer show (blank padding items, hidden ads, ads waiting after their action, confirmed
 * installs) and marks installs that wait for confirmation.
 */
class AdItemList extends ArrayList<AdItem> {

	private String headerMessage = null;

	/**
	 * Loads a list from the ad server: mode 1 the ad list with its header message (icon and image
	 * types a and b), mode 2 the plain list of the ad wall.
	 */
	static AdItemList getAdItemList(Context context, int mode, int a, int b) {
		if (mode == 1) {
			return AdListFactory.loadHeaderedList(context, a, b);
		}
		return AdListFactory.loadItemList(context);
	}

	void setHeaderMessage(String message) {
		this.headerMessage = message;
	}

	String getHeaderMessage() {
		return headerMessage;
	}

	AdItem findAdItem(long appId) {
		for (AdItem item : this) {
			if (item.getAppId() == appId) {
				return item;
			}
		}
		return null;
	}

	void refresh(Context context) {
		for (Iterator<AdItem> it = iterator(); it.hasNext(); ) {
			AdItem item = it.next();
			long appId = item.getAppId();
			String id = String.valueOf(appId);
			if (appId == 0 || AdIntervalChecker.isHidden(context, appId) || AdIntervalChecker.isActionWaiting(context, appId)
					|| AdIntervalChecker.hasAppRecord(context, id, 0) || AdIntervalChecker.hasAppRecord(context, id, 3)) {
				it.remove();
				continue;
			}
			item.confirmRequired = item.getActionType() == 0 && item.isInstalled(context) && item.hasValidClick(context);
		}
	}
}
