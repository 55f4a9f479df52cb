/*
 * Handler that reacts only to message code 1 by telling the activity its content has loaded. Other
 * codes are ignored, as are messages that arrive after the weakly held activity is collected.
 */
package com.tnkfactory.ad;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class AdMediaHandler extends Handler {
	private final WeakReference activityRef;
	public AdMediaHandler(AdMediaActivity activity) {
		activityRef = new WeakReference(activity);
	}
	
	public void handleMessage(Message msg) {
		AdMediaActivity activity = (AdMediaActivity) activityRef.get();
		if (activity == null) {
			return;
		}

		switch (msg.what) {
		case 1:
			activity.onContentLoaded();
			break;
		}
	}
}
