/*
 * Keeps a local cache of screen content rows and a log of recent clicks in a SQLite database that
 * SQLiteAssetHelper opens from a bundled asset. One lazily created instance is shared. Each method
 * is synchronized on it, opens the writable database and closes the helper in finally, so every
 * call stands alone. insertScreen replaces the whole screen table. getScreenList reads the table
 * back into ScreenInfo objects, drops rows whose type is not whitelisted or whose image URL was
 * clicked recently, and shuffles the rest.
 */
package com.torlerio.whafflock.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class ScreenDatabase extends SQLiteAssetHelper {
	public static final String DATABASE_NAME = "whafflock_upgrade_13-14.sqlite";
	public static final int DATABASE_VERSION = 14;
	public static final String VIEW_TYPE_FACEBOOK2 = "-3";
	public static final String VIEW_TYPE_ARTICLE = "1"; // 기사형식
	public static final String VIEW_TYPE_NATIVE_LINK = "2"; // Native Link형식
	public static final String VIEW_TYPE_NO_DATA_TUTORIAL = "-2";

	public static final String VIEW_TYPE_ADMOB = "-10";

	public static final String VIEW_TYPE_APPNEXT = "-4";
	public static final String VIEW_TYPE_FACEBOOK = "-1";
	public static final String VIEW_TYPE_NATIVE_LINK2 = "3";
	public static final String VIEW_TYPE_FACEBOOK3 = "-11";
	public static final String VIEW_TYPE_TABOOLA_SDK = "4"; // 택훌러
	public static final String VIEW_TYPE_VUNGLE = "-9";
	public static final String VIEW_TYPE_MOPUB = "-6"; // 모펍
	
	/**
	 * insertScreen and getScreenList both check against this whitelist; VIEW_TYPE_ADMOB is not in
	 * it, so rows of that type are neither stored nor returned.
	 */
	public static final String[] VIEW_TYPES = {VIEW_TYPE_VUNGLE, VIEW_TYPE_MOPUB, VIEW_TYPE_APPNEXT, VIEW_TYPE_FACEBOOK2, VIEW_TYPE_NO_DATA_TUTORIAL, VIEW_TYPE_FACEBOOK, VIEW_TYPE_ARTICLE, VIEW_TYPE_NATIVE_LINK, VIEW_TYPE_NATIVE_LINK2, VIEW_TYPE_FACEBOOK3,VIEW_TYPE_TABOOLA_SDK};
	public static final String CATEGORY_TYPE_BUZZFEED = "cate.buzzfeed";
	public static final String CATEGORY_TYPE_TABOOLA = "cate.taboola";

	private static ScreenDatabase sScreenDatabase = null;

	private ScreenDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * The first Context passed creates the instance; contexts passed on later calls are ignored.
	 */
	public synchronized static ScreenDatabase getIntance(Context context) {
		if (sScreenDatabase == null) {
			sScreenDatabase = new ScreenDatabase(context);
		}
		return sScreenDatabase;
	}

	public synchronized List<String> getClickedList() {
		List<String> list = new ArrayList<String>();
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();

			// The cutoff is two calendar days before now, in milliseconds (172,800,000 ms back on
			// days without a clock change). Clicks at or before it are deleted on every read, so
			// the table keeps only recent clicks.
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.DAY_OF_MONTH, -2);
			String today = String.valueOf(calendar.getTimeInMillis());
			db.execSQL("delete from click where date <= ?", new Object[] { today });
			Cursor c = db.rawQuery("select key from click where date > ?", new String[] { today });

			if (c != null) {
				c.moveToFirst();
				while (!c.isAfterLast()) {
					list.add(c.getString(0));
					c.moveToNext();
				}
			}
			c.close();
		} catch (Exception e) {
		} finally {
			close();
		}
		return list;
	}

	/**
	 * Stores the key with the current time in milliseconds. getScreenList compares these keys with
	 * each row's IMG1_URL, so a row is hidden only when the key passed here equals its image URL.
	 */
	public synchronized void insertClick(String key) {
		String time = String.valueOf(System.currentTimeMillis());
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			db.execSQL("insert into click (key, date) values(?, ?)", new String[] { key, time });
		} catch (Exception e) {
		} finally {
			close();
		}
	}

	/**
	 * Replaces the whole table inside one transaction. If any insert fails, for example because
	 * bindString rejects a null field, setTransactionSuccessful is skipped, the delete is rolled
	 * back and the previous rows stay.
	 */
	public synchronized void insertScreen(ArrayList<ScreenInfo> value) {
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			db.beginTransaction();

			db.execSQL("DELETE FROM SCREEN");

			SQLiteStatement insert = db.compileStatement("INSERT INTO screen           (SCREEN_CONTENTS_GUID           ,PROVIDER_SEQ           ,URL           ,IMG1_URL           ,COUNTRY           ,STATE           ,VIEW_SCORE           ,VIEW_TYPE           ,TITLE           ,DESCRIPTION           ,ANDROID_PACKAGE           ,UNLOCK_INCENTIVE_GUID           ,UNLOCK_INCENTIVE           ,VIDEO_INCENTIVE_GUID           ,VIDEO_INCENTIVE           ,EXTRA_KEY1           ,CATEGORY           ,IMAGE_AXIS           ,LOGO_URL           ,ARTICLE_SEQ)     VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

			for (ScreenInfo info : value) {
				// Items whose VIEW_TYPE is outside VIEW_TYPES are dropped, so an input that is
				// empty or holds only unknown types leaves the table empty.
				if(!Arrays.asList(VIEW_TYPES).contains(info.VIEW_TYPE)){
					continue;
				}
				// All twenty parameters are rebound for each row, so no value carries over from
				// the previous row through the reused statement.
				insert.bindString(1, info.SCREEN_CONTENTS_GUID); // screen_contents_guid
				insert.bindString(2, info.PROVIDER_SEQ); // provider_seq
				insert.bindString(3, info.URL); // url
				insert.bindString(4, info.IMG1_URL); // img1_url
				insert.bindString(5, info.COUNTRY); // country
				insert.bindString(6, info.STATE); // state
				insert.bindString(7, info.VIEW_SCORE); // view_score
				insert.bindString(8, info.VIEW_TYPE); // view_type
				insert.bindString(9, info.TITLE); // title
				insert.bindString(10, info.DESCRIPTION); // description
				insert.bindString(11, info.ANDROID_PACKAGE); // android_package
				insert.bindString(12, info.UNLOCK_INCENTIVE_GUID); // unlock_incentive_guid
				insert.bindString(13, info.UNLOCK_INCENTIVE); // unlock_incentive
				insert.bindString(14, info.VIDEO_INCENTIVE_GUID); // video_incentive_guid
				insert.bindString(15, info.VIDEO_INCENTIVE); // video_incentive
				insert.bindString(16, info.EXTRA_KEY1); // extra_key1
				insert.bindString(17, info.CATEGORY); // category
				insert.bindString(18, info.IMAGE_AXIS); // image_axis
				insert.bindString(19, info.LOGO_URL); // logo_url
				insert.bindString(20, info.ARTICLE_SEQ); // article_seq
				insert.execute();
			}

			db.setTransactionSuccessful();
		} catch (final Exception e) {
			Log.e("khd", "db insert error-" + e.toString());
		} finally {
			if (db != null) {
				db.endTransaction();
			}
			close();
		}
	}

	/**
	 * Deletes rows by LOCAL_SEQ in one transaction, so on any failure none of the listed rows are
	 * removed.
	 */
	synchronized void deletePreData(ArrayList<ScreenInfo> list) {
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			db.beginTransaction();

			SQLiteStatement delete = db.compileStatement("delete from screen where local_seq = ? ");
			for (ScreenInfo info : list) {
				delete.bindString(1, info.LOCAL_SEQ);
				delete.execute();
			}
			db.setTransactionSuccessful();
		} catch (final Exception e) {
		} finally {
			if (db != null) {
				db.endTransaction();
			}
			close();
		}
	}

	/**
	 * Clears the incentive in both the unlock columns and the video columns wherever the GUID
	 * appears, in one transaction. The strings "null" and "0" written here are values that
	 * getIncentGuid and getIncentPrice treat as no incentive.
	 */
	public synchronized void clearIncentGUID(String guid) {
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			db.beginTransaction();

			ContentValues unlock = new ContentValues();
			unlock.put("UNLOCK_INCENTIVE_GUID", "null");
			unlock.put("UNLOCK_INCENTIVE", "0");
			db.update("screen", unlock, "UNLOCK_INCENTIVE_GUID = ?", new String[] { guid });

			ContentValues video = new ContentValues();
			video.put("VIDEO_INCENTIVE_GUID", "null");
			video.put("VIDEO_INCENTIVE", "0");
			db.update("screen", video, "VIDEO_INCENTIVE_GUID = ?", new String[] { guid });

			db.setTransactionSuccessful();
		} catch (final Exception e) {
			Log.e("khd", "clearInsentGUID:" + e.toString());
		} finally {
			if (db != null) {
				db.endTransaction();
			}
			close();
		}
	}

	/**
	 * getClickedList runs first and closes the helper, so the database is opened again below; the
	 * nested call re-enters the same lock.
	 */
	public synchronized ArrayList<ScreenInfo> getScreenList() {
		List<String> clist = getClickedList();
		ArrayList<ScreenInfo> list = new ArrayList<ScreenInfo>();
		SQLiteDatabase db = null;

		try {
			db = getWritableDatabase();
			db.beginTransaction();

			String sql = "select * from screen ";
			Cursor c = db.rawQuery(sql, null);

			if (c != null) {
				c.moveToFirst();
				int colCt = 0;
				while (!c.isAfterLast()) {
					ScreenInfo sinfo = new ScreenInfo();

					if (colCt == 0) {
						colCt = c.getColumnCount();
					}

					// copy each column into the ScreenInfo field of the same name
					for (int i = 0; i < colCt; i++) {
						String name = c.getColumnName(i);
						String value = c.getString(i);

						try {
							// getField must match the column name exactly, case included. A column
							// with no public field of that name is logged and skipped, and a field
							// with no column keeps its default.
							ScreenInfo.class.getField(name).set(sinfo, value);
						} catch (NoSuchFieldException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						}
					}
					// A row is kept only if its type is whitelisted and its IMG1_URL is not among
					// the click keys from the last two days.
					if (Arrays.asList(VIEW_TYPES).contains(sinfo.VIEW_TYPE) && !clist.contains(sinfo.IMG1_URL)) {
						list.add(sinfo);
					}
					c.moveToNext();
				}
				c.close();

				db.setTransactionSuccessful();
			}
		} catch (final Exception e) {
		} finally {
			if (db != null) {
				db.endTransaction();
			}
			close();
		}
		// The shuffle gives callers a new random order on each call. After an error the list holds
		// whatever rows were read before it.
		Collections.shuffle(list);
		return list;
	}

	/**
	 * Every field defaults to an empty string except ARTICLE_SEQ, which defaults to "-1", so an
	 * object built in code binds without nulls.
	 */
	public static class ScreenInfo implements Serializable {
		public String LOCAL_SEQ = "";
		public String SCREEN_CONTENTS_GUID = "";
		public String PROVIDER_SEQ = "";
		public String URL = "";
		public String IMG1_URL = "";
		public String COUNTRY = "";
		public String STATE = "";
		public String VIEW_SCORE = "";
		public String VIEW_TYPE = "";
		public String TITLE = "";
		public String DESCRIPTION = "";
		public String ANDROID_PACKAGE = "";
		public String CREATE_DATE = "";
		public String UNLOCK_INCENTIVE_GUID = "";
		public String UNLOCK_INCENTIVE = "";
		public String VIDEO_INCENTIVE_GUID = "";
		public String VIDEO_INCENTIVE = "";
		public String EXTRA_KEY1 = "";
		public String CATEGORY = "";
		public String IMAGE_AXIS = "";
		public String LOGO_URL = "";
		public String ARTICLE_SEQ = "-1";
		public int sort;

		/**
		 * Returns {unlock GUID, video GUID}, with null in any slot whose value is null, empty, or
		 * the literal "null" that clearIncentGUID writes.
		 */
		public String[] getIncentGuid() {
			String[] value = { null, null };
			if (UNLOCK_INCENTIVE_GUID != null && !"".equals(UNLOCK_INCENTIVE_GUID) && !"null".equals(UNLOCK_INCENTIVE_GUID)) {
				value[0] = UNLOCK_INCENTIVE_GUID;
			}
			if (VIDEO_INCENTIVE_GUID != null && !"".equals(VIDEO_INCENTIVE_GUID) && !"null".equals(VIDEO_INCENTIVE_GUID)) {
				value[1] = VIDEO_INCENTIVE_GUID;
			}
			return value;
		}

		/**
		 * Returns {unlock amount, video amount}, with 0 in any slot whose value is null, empty,
		 * "null" or "0"; for example UNLOCK_INCENTIVE "2.5" and VIDEO_INCENTIVE "null" give {2.5,
		 * 0}. Any other non-numeric text makes parseFloat throw NumberFormatException.
		 */
		public float[] getIncentPrice() {
			float[] value = { 0, 0 };
			if (UNLOCK_INCENTIVE != null && !"".equals(UNLOCK_INCENTIVE) && !"null".equals(UNLOCK_INCENTIVE) && !"0".equals(UNLOCK_INCENTIVE)) {
				value[0] = Float.parseFloat(UNLOCK_INCENTIVE);
			}
			if (VIDEO_INCENTIVE != null && !"".equals(VIDEO_INCENTIVE) && !"null".equals(VIDEO_INCENTIVE) && !"0".equals(VIDEO_INCENTIVE)) {
				value[1] = Float.parseFloat(VIDEO_INCENTIVE);
			}
			return value;
		}
	}
}
