/*
 * Opens the app's SQLite database and builds the Tnk and IGAW temp-list tables, with one helper
 * instance shared process-wide through getHelper.
 */
package com.torlerio.whafflock.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "torlerio.db";
    public static final int DB_VERSION = 8;
    private static DBOpenHelper instance = null;

    public static synchronized DBOpenHelper getHelper(Context context) {
        if (instance == null)
            instance = new DBOpenHelper(context);

        return instance;
    }

    private DBOpenHelper(Context context) {
        // Keeps the application context so the static instance holds no Activity.
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL("DROP TABLE IF EXISTS " + TnkTempListDao.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + IGAWTempListDao.TABLE_NAME);

        db.execSQL(TnkTempListDao.getCreateTable());
        db.execSQL(IGAWTempListDao.getCreateTable());

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // onCreate below drops both tables again, so every upgrade, from any old version, rebuilds
        // them empty and loses the stored rows.
        if (newVersion == 8) {
            db.execSQL("DROP TABLE IF EXISTS " + TnkTempListDao.TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + IGAWTempListDao.TABLE_NAME);
        }

        onCreate(db);
    }
}
