/*
 * Opens and manages the SQLite database that stores sids in the table defined by R1SidItem, mostly
 * through one shared helper built from the application context. Reads gather every row into a map
 * from sid to row id, and deletes remove rows by id, by sid or all at once. The select and
 * delete-by-list methods catch and print errors instead of throwing, leaving the result or the
 * table only partly processed.
 */
package com.valdedex.engage.publisher.storage;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.text.TextUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

final public class R1EngageDbHelper extends SQLiteOpenHelper {

    static final String DB_NAME = "r1_engage_sdk.db";
    /**
     * Paired with an empty onUpgrade: raising this number would run onUpgrade and change nothing,
     * so the table keeps the layout it was created with.
     */
    private static final int DB_VER = 1;


    private static R1EngageDbHelper r1EngageDbHelper;


    public R1EngageDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VER);
    }

    public R1EngageDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public R1EngageDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (db != null) {
                try {
                    // The SQL uses IF NOT EXISTS, and a failure here is swallowed, so the database
                    // can still open without the table.
                    db.execSQL(R1SidItem.CREATE_TABLE);
                } catch (SQLException ex) {
                }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Uses the application context so that the shared helper does not hold on to an Activity;
     * returns null if no helper exists yet and the context is null.
     */
    public static synchronized R1EngageDbHelper getR1EngageDbHelper(Context context) {
        if (r1EngageDbHelper == null && context != null) {
            r1EngageDbHelper = new R1EngageDbHelper(context.getApplicationContext());
        }
        return r1EngageDbHelper;
    }

    public HashMap<String, Long> selectSidsMap() {
        HashMap<String, Long> result = new HashMap<>();
        Cursor cursor = null;
        try {

            if (getReadableDatabase() != null) {
                cursor = getReadableDatabase().query(R1SidItem.TABLE,
                        null, null, null, null, null, null);
            }

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String sid = cursor.getString(cursor.getColumnIndex(R1SidItem.COLUMNS.SID));
                    long id = cursor.getLong(cursor.getColumnIndex(R1SidItem.COLUMNS.ID));

                    // Empty or null sids are skipped. If several rows share a sid, the row read
                    // last wins, so only one id per sid is returned.
                    if (!TextUtils.isEmpty(sid)) {
                        result.put(sid, id);
                    }
                }
            }

        } catch (Exception ex) {
            // On an error the map built so far is returned, so a caller may see only part of the
            // table.
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }


    public void deleteSidsByIds(Collection<Long> ids) {
        if (ids != null) {
            try {
                // One delete runs per id, and an exception stops the loop with the remaining ids
                // still in the table. After the first open, getWritableDatabase returns the same
                // open database on each call.
                for (long id : ids) {
                    if (getWritableDatabase() != null) {
                        getWritableDatabase().delete(R1SidItem.TABLE,
                                R1SidItem.COLUMNS.ID + "=?", new String[]{String.valueOf(id)});
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void deleteSidsBySids(Collection<String> sids) {
        if (sids != null) {
            try {
                for (String sid : sids) {
                    if (getWritableDatabase() != null) {
                        getWritableDatabase().delete(R1SidItem.TABLE,
                                R1SidItem.COLUMNS.SID + "=?", new String[]{sid});
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    /**
     * Example: rows {a:1, b:2} with exclude [b] give {a:1}; sids in the list that are not in the
     * table are ignored.
     */
    public HashMap<String, Long> selectSidsMapExclude(List<String> exclude) {
        HashMap<String, Long> result = selectSidsMap();
        if (exclude != null) {
            for (String sid : exclude) {
                result.remove(sid);
            }
        }
        return result;
    }

    /**
     * Not wrapped in a try block, so database errors here reach the caller.
     */
    public void deleteAllSids() {
        if (getWritableDatabase() != null) {
            getWritableDatabase().delete(R1SidItem.TABLE, null, null);
        }
    }

}
