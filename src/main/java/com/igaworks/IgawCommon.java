package com.igaworks;

import android.app.Activity;
import android.content.Context;

import com.igaworks.adpopcorn.cores.SdkCore;

/**
 * The SDK's session calls for the host's screens: startSession in onResume, endSession in
 * onPause, and the user id the offer server credits.
 */
public class IgawCommon {

	private static Context sessionContext;

	/**
	 * Marks the app in the foreground and, in client reward mode, fetches the rewards waiting.
	 */
	public static void startSession(Activity activity) {
		try {
			sessionContext = activity.getApplicationContext();
			SdkCore sdkCore = SdkCore.getInstance(activity);
			sdkCore.setForeground(true);
			sdkCore.refresh();
		} catch (Exception e) {
		}
	}

	/**
	 * Marks the app in the background; nothing happens before a session was started.
	 */
	public static void endSession() {
		try {
			if (sessionContext != null)
				SdkCore.getInstance(sessionContext).setForeground(false);
		} catch (Exception e) {
		}
	}

	/**
	 * The id is kept for later processes too.
	 */
	public static void setUserId(Context context, String userId) {
		try {
			SdkCore.getInstance(context).setUserId(context, userId, true);
		} catch (Exception e) {
		}
	}
}
