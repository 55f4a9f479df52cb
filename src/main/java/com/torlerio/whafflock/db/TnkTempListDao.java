/*
 * Keeps the tnk_temp_list table of pending installs, each row an app id with its package name and
 * an integer status, in the database of the shared DBOpenHelper. Inserts skip app ids already
 * present, lookups and status changes go by package name, and listings read rows into TNKDto
 * objects. Status values are the PACKAGE_ constants declared below.
 */
package com.torlerio.whafflock.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.torlerio.whafflock.data.TNKDto;

import java.util.ArrayList;

public class TnkTempListDao {
    public static final String TABLE_NAME = "tnk_temp_list";
    public static final String ITEM_ROW_ID = "_id";
    public static final String ITEM_PACKAGE_NAME = "packgeName";
    public static final String ITEM_STATUS = "status";
    public static final String ITEM_APP_ID = "app_id";
    private DBOpenHelper helper;
    private SQLiteDatabase db;
    private Context mContext;

    // package status
    public static final int PACKAGE_PREPARE = 0;
    public static final int PACKAGE_ADDED = 1;
    public static final int PACKAGE_REMOVED = -1;

    public TnkTempListDao(Context context) {
        mContext = context;
        helper = DBOpenHelper.getHelper(context);
        // Uses the same shared helper as IGAWTempListDao, so both DAOs write to one database.
        db = helper.getWritableDatabase();
    }

    public static TnkTempListDao open(Context context) throws SQLException {
        return new TnkTempListDao(context);
    }

    public void close() {
    }

    public void insertAppItem(TNKDto app) {

        ContentValues values = new ContentValues();

        // A row whose app_id already exists blocks the insert, so inserting a known app id again
        // keeps its old status.
        if (!isSameItem(app.getApp_id())) {
            values.put(ITEM_PACKAGE_NAME, app.getPackgeName());
            values.put(ITEM_STATUS, app.getStatus());
            values.put(ITEM_APP_ID, app.getApp_id());

            db.insert(TABLE_NAME, null, values);
        }
    }

    /**
     * Finds the row by package name, then rewrites it by _id with the new status while keeping the
     * package name and app id. On success the returned TNKDto still carries the old status.
     */
    public TNKDto updateAppItem(String packageName, int status) {
        TNKDto app = null;
        ContentValues values = null;
        app = isTnkItem(packageName);

        // isTnkItem never returns null, so this branch always runs and the update count below
        // decides success.
        if (app != null) {
            values = new ContentValues();
            values.put(ITEM_PACKAGE_NAME, app.getPackgeName());
            values.put(ITEM_STATUS, status);
            values.put(ITEM_APP_ID, app.getApp_id());
        } else {
            return null;
        }
        // _id is the primary key, so retval is 0 or 1.
        int retval = db.update(TABLE_NAME, values, ITEM_ROW_ID + "=?", new String[]{String.valueOf(app.get_id()), });

        if (retval > 0) {
            return app;
        } else {
            return null;
        }
    }

    public boolean isSameItem(String aid) {
        boolean isSame = false;
        Cursor cursor = db.query(true, TABLE_NAME, new String[]{ ITEM_ROW_ID, ITEM_PACKAGE_NAME, ITEM_STATUS, ITEM_APP_ID,  }, ITEM_APP_ID + "=?", new String[]{aid}, null, null, null, null);
        if (cursor.getCount() > 0) {
            isSame = true;
        }
        cursor.close();

        return isSame;
    }

    /**
     * Fills a TNKDto from the first row with this package name. When no row matches it returns the
     * unfilled TNKDto, never null.
     */
    public TNKDto isTnkItem(String packageName) {
        TNKDto app = new TNKDto();

        Cursor cursor = db.query(true, TABLE_NAME, new String[]{ITEM_ROW_ID, ITEM_PACKAGE_NAME, ITEM_STATUS, ITEM_APP_ID,  }, ITEM_PACKAGE_NAME + "=?", new String[]{packageName}, null, null, null, null);
        if (cursor.moveToFirst()) {
            app.set_id(cursor.getInt(0));
            app.setPackgeName(cursor.getString(1));
            app.setStatus(cursor.getInt(2));
            app.setApp_id(cursor.getString(3));

        }

        cursor.close();
        return app;
    }



    /**
     * The status is bound as text, and the int column's affinity converts it, so type 1 matches
     * rows stored as 1.
     */
    public ArrayList<TNKDto> getAllByStatus(int type) {
        Cursor cursor = db.query(true, TABLE_NAME,
                new String[]{ITEM_ROW_ID, ITEM_PACKAGE_NAME, ITEM_STATUS, ITEM_APP_ID},
                ITEM_STATUS + "=?", new String[]{String.valueOf(type)}, null, null, null, null);

        ArrayList<TNKDto> list = new ArrayList<TNKDto>();
        while (cursor.moveToNext()) {
            TNKDto app = new TNKDto();
            app.set_id(cursor.getInt(0));
            app.setPackgeName(cursor.getString(1));
            app.setStatus(cursor.getInt(2));
            app.setApp_id(cursor.getString(3));

            list.add(app);
        }

        cursor.close();

        return list;
    }




    /**
     * Reads every row in storage order, with no status filter.
     */
    public ArrayList<TNKDto> getAllappItem() {
        ArrayList<TNKDto> list = new ArrayList<TNKDto>();
        Cursor cursor = db.query(true, TABLE_NAME,
                new String[]{ITEM_ROW_ID, ITEM_PACKAGE_NAME, ITEM_STATUS, ITEM_APP_ID},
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
     * Same shape as the IGAW table, with app_id in place of the campaign key column.
     */
    public static String getCreateTable() {
        return " CREATE TABLE " + TABLE_NAME + "(" +
                ITEM_ROW_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +

                ITEM_PACKAGE_NAME + " text, " +
                ITEM_STATUS + " int, " +
                ITEM_APP_ID + " text" + ")";
    }

}
