/*
 * Stores and queries rows of the igaw_temp_list table, each holding a package name, an integer
 * status and a campaign key, in the database of the shared DBOpenHelper. Rows arrive as
 * ContentValues and are checked for duplicates by campaign key, while later lookups and status
 * changes go by package name. Status values are the PACKAGE_ constants declared below. The
 * constructor opens the writable database, so an instance can be used as soon as it is built, and
 * close does nothing.
 */
package com.torlerio.whafflock.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.torlerio.whafflock.data.TNKDto;

import java.util.ArrayList;

public class IGAWTempListDao {
    public static final String TABLE_NAME = "igaw_temp_list";
    public static final String ITEM_ROW_ID = "_ID";
    public static final String ITEM_PACKAGE_NAME = "PackageName";
    public static final String ITEM_STATUS = "Status";
    public static final String CAMPAIGN_KEY = "CampaignKey";
    private DBOpenHelper helper;
    private SQLiteDatabase db;
    private Context mContext;

    // package status
    public static final int PACKAGE_PREPARE = 0;
    public static final int PACKAGE_ADDED = 1;
    public static final int PACKAGE_REMOVED = -1;

    public IGAWTempListDao(Context context) {
        mContext = context;
        helper = DBOpenHelper.getHelper(context);
        // Opening the writable database here may run DBOpenHelper.onCreate or onUpgrade on first
        // use.
        db = helper.getWritableDatabase();
    }

    public static IGAWTempListDao open(Context context) throws SQLException {
        return new IGAWTempListDao(context);
    }

    /**
     * Does nothing; the database comes from the shared helper and is left open.
     */
    public void close() {
    }

    public void insertAppItem(ContentValues values) {
        // Duplicates are judged by campaign key, so a second row for the same campaign is dropped
        // without notice even if its package name differs.
        if (!isExistItem(values.getAsString(CAMPAIGN_KEY))) {
            db.insert(TABLE_NAME, null, values);
        }
    }

    public void updateAppItem(String packageName, int status) {
        ContentValues values = new ContentValues();
        values.put(ITEM_STATUS, status);

        // Matches by package name, so every row with that name gets the new status; when no row
        // matches, nothing changes.
        db.update(TABLE_NAME, values, ITEM_PACKAGE_NAME + "=?", new String[]{ packageName });
    }


    /**
     * Returns the first matching row as ContentValues keyed by column name, or null when the
     * package has no row.
     */
    public ContentValues Detail(String packageName) {
        Cursor cursor = db.query(true, TABLE_NAME, new String[]{ITEM_ROW_ID, ITEM_PACKAGE_NAME, ITEM_STATUS, CAMPAIGN_KEY}, ITEM_PACKAGE_NAME + "=?", new String[]{packageName}, null, null, null, null);

        ContentValues values = null;
        if (cursor.moveToFirst()) {
            values = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(cursor, values);
        }

        cursor.close();

        return values;
    }

    public boolean isExistItem(String campaign) {
        Cursor cursor = db.query(true, TABLE_NAME, new String[]{ITEM_ROW_ID, ITEM_PACKAGE_NAME, ITEM_STATUS, CAMPAIGN_KEY}, CAMPAIGN_KEY + "=?", new String[]{campaign}, null, null, null, null);
        if (cursor.moveToFirst()) {
            cursor.close();
            return true;
        }

        cursor.close();

        return false;
    }



    public ArrayList<ContentValues> getAllByStatus(int status) {
        // SQLite column names ignore case, so "status" matches the Status column. The status is
        // bound as text, and the int column's affinity turns "1" back into 1 for the comparison.
        Cursor cursor = db.query(true, TABLE_NAME, new String[]{ITEM_ROW_ID, ITEM_PACKAGE_NAME, ITEM_STATUS, CAMPAIGN_KEY}, "status=?", new String[]{ String.valueOf(status) }, null, null, null, null);
        ArrayList<ContentValues> list = new ArrayList<ContentValues>();
        while (cursor.moveToNext()) {
            ContentValues values = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(cursor, values);
            list.add(values);
        }
        cursor.close();

        return list;
    }


    /**
     * Copies every row into a TNKDto, storing the campaign key in app_id; indexes 0 to 3 follow
     * the projection order.
     */
    public ArrayList<TNKDto> getAllappItem() {
        ArrayList<TNKDto> list = new ArrayList<TNKDto>();
        Cursor cursor = db.query(true, TABLE_NAME,
                new String[]{ ITEM_ROW_ID, ITEM_PACKAGE_NAME, ITEM_STATUS, CAMPAIGN_KEY },
                null, null, null, null, null, null);

        while (cursor.moveToNext()) {
            TNKDto app = new TNKDto();
            app.set_id(cursor.getInt(0));
            app.setPackgeName(cursor.getString(1));
            app.setStatus(cursor.getInt(2));
            app.setApp_id(cursor.getString(3));

            list.add(app);
        }

        for( int i = 0 ; i < list.size() ; i++ ) {
        }

        cursor.close();

        return list;
    }

    /**
     * Used by DBOpenHelper.onCreate after the table has been dropped.
     */
    public static String getCreateTable() {
        return " CREATE TABLE " + TABLE_NAME + "(" +
                ITEM_ROW_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +

                ITEM_PACKAGE_NAME + " text, " +
                ITEM_STATUS + " int, " +
                CAMPAIGN_KEY + " text" + ")";
    }



}
