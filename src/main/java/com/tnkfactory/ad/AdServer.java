package com.tnkfactory.ad;

import android.content.Context;

/**
 * The ad server's action reports started from outside the SDK's screens (TnkReceiver): an app
 * start or a named action of an advertised app. Each report runs on its own PayAlarmThread.
 */
class AdServer {

	final AdRequester requester;

	AdServer(AdRequester requester) {
		this.requester = requester;
	}

	/** Reports the start of the app; appHex, if given, names the advertised app it stands for. */
	void onPayForStart(Context context, String appHex, String adid) {
		new PayAlarmThread(requester, context, true, null, appHex, adid).start();
	}

	/** Reports a named action; this is also what the fallback alarm of a report sends. */
	void onPayForAction(Context context, String actionName, String appHex, String adid) {
		new PayAlarmThread(requester, context, true, actionName, appHex, adid).start();
	}
}
