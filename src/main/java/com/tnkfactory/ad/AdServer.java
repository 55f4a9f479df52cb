package com.tnkfactory.ad;

import android.app.Activity;
import android.content.Context;

/**
 * The ad server's action reports started from outside the SDK's screens (TnkReceiver): an app
 * start or a named action of an advertised app. Each report runs on its own PayAlarmThread. Also
 * the interstitial ad request and the reports of the media ads (shown, clicked), which the caller
 * runs off the main thread.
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

	/**
	 * Asks for an interstitial ad of the unit (the frame ad); the handler hears the answer on the
	 * main thread. The session hash tells the server which screen asks.
	 */
	static void requestAd(Activity activity, int sessionHash, String unitId, AdResponseHandler handler) {
		AdSettings.getInstance(activity).getRequester().requestVerify(activity, sessionHash, unitId, handler);
	}

	/** The ad (id) was shown in the placement for the request (the unit or zone it was asked for). */
	void sendImpression(Context context, long id, int placementId, String requestId) {
		requester.reportAdPlay(context, id, placementId, 0, 0, requestId);
	}

	/** The user acted on the ad (actionType: its campaign's action); clickData as the ad gave it. */
	void sendAction(Context context, long id, int actionType, int placementId, String requestId, String clickData) {
		requester.reportAdClick(context, id, actionType, placementId, 0, clickData != null ? clickData : requestId);
	}
}
