package com.igaworks.core;

import android.content.Context;
import android.util.Log;

public class IgawLogger {

	/**
	 * Writes msg when write is true. level is an android.util.Log priority; 0 is written at INFO.
	 */
	public static void Logging(Context context, String tag, String msg, int level, boolean write) {
		if (!write)
			return;
		int priority = (level < Log.VERBOSE || level > Log.ASSERT) ? Log.INFO : level;
		Log.println(priority, tag == null ? "IGAW_QA" : tag, msg == null ? "null" : msg);
	}
}
