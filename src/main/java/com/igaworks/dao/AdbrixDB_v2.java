package com.igaworks.dao;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class AdbrixDB_v2 {

	/**
	 * The time format of stored times; CommerceConfig reads them back with the same pattern.
	 */
	public static final SimpleDateFormat DB_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
}
