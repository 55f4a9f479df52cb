/*
 * Opens the app's SQLite database at schema version 7 under a fixed file name, with
 * SQLiteAssetHelper supplying it from a bundled asset.
 */
package com.torlerio.whafflock.util;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class NotificationDatabase extends SQLiteAssetHelper {
	// DB 버전
	private static final int DATABASE_VERSION = 7;
	// DB name
	private static final String DATABASE_NAME = "whafflock_upgrade_6-7.sqlite";
	
	public NotificationDatabase(Context context) {
		 
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
}
