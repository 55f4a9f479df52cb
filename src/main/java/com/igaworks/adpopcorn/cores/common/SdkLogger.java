package com.igaworks.adpopcorn.cores.common;

import android.content.Context;
import android.util.Log;

/**
 * Debug log of the SDK. Levels are android.util.Log priorities; 0 is the SDK's "always" level and
 * is written at INFO.
 */
public class SdkLogger {

	public static void log(Context context, String tag, String msg, int level) {
		int priority = (level < Log.VERBOSE || level > Log.ASSERT) ? Log.INFO : level;
		Log.println(priority, tag == null ? "IGAW_QA" : tag, msg == null ? "null" : msg);
	}

	/**
	 * A notice for the integrating developer (wrong call for this platform and the like).
	 */
	public static void print(String msg, Context context) {
		Log.w("IGAW_QA", msg == null ? "null" : msg);
	}
}
