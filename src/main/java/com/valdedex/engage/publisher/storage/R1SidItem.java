/*
 * Represents one sid row and writes itself to the table through a given R1EngageDbHelper, using
 * its row id to choose between insert and update. An id of -1 marks an item not yet stored.
 * insertOrUpdate sets the id from the insert, and fillFromCursor loads both fields from a query
 * row.
 */
package com.valdedex.engage.publisher.storage;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * A stored sid row of the r1_cid_item table.
 */
public final class R1SidItem {

    public static final String TABLE = "r1_cid_item";

    /**
     * Run by R1EngageDbHelper.onCreate; IF NOT EXISTS lets it run again without error, and the NOT
     * NULL rule rejects rows without a sid.
     */
    static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE + " (" +
            COLUMNS.ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE , " +
            COLUMNS.SID + " VARCHAR NOT NULL)";

    // Labels for table columns.
    public static final class COLUMNS {
        public static final String ID = "_id";
        public static final String SID = "event_name";
    }

    private String sid;

    private long _id = -1;


    public R1SidItem() {
    }

    /**
     * Returns 1 when a new row was inserted, otherwise the count of rows updated, and 0 on failure
     * or a null helper. insert returns -1 on failure, so a failed insert, for example with a null
     * sid, leaves the id at -1 and the next call tries to insert again.
     */
    public synchronized int insertOrUpdate(R1EngageDbHelper db) {
        int rez = 0;
        if (db != null) {
            ContentValues appMapValues = new ContentValues();
            appMapValues.put(COLUMNS.SID, sid);
            if (_id == -1) {
                if (db.getWritableDatabase() != null) {
                    _id = db.getWritableDatabase().insert(TABLE, null, appMapValues);
                }
                rez = (_id == -1) ? 0 : 1;
            } else {
                appMapValues.put(COLUMNS.ID, _id);
                if (db.getWritableDatabase() != null) {
                    rez = db.getWritableDatabase().update(TABLE, appMapValues, COLUMNS.ID + "=?",
                            new String[]{String.valueOf(_id)});
                }
            }
        }
        return rez;
    }

    /**
     * Only items with a stored id are deleted. The id is not reset, so a later insertOrUpdate
     * takes the update path and returns 0 because the row is gone.
     */
    public synchronized int delete(R1EngageDbHelper db) {
        int rez = 0;
        if (db != null && _id != -1) {
            if (db.getWritableDatabase() != null) {
                rez = db.getWritableDatabase().delete(TABLE,
                        COLUMNS.ID + "=?", new String[]{String.valueOf(_id)});
            }
        }
        return rez;
    }


    /**
     * The cursor must already point at a row. The given item is filled in place, a new one is made
     * when it is null, and a null cursor returns the item unchanged.
     */
    public static R1SidItem fillFromCursor(Cursor cursor, R1SidItem sidItem) {
        if (cursor != null) {
            if (sidItem == null) {
                sidItem = new R1SidItem();
            }
            sidItem._id = cursor.getLong(cursor.getColumnIndex(COLUMNS.ID));
            sidItem.sid = cursor.getString(cursor.getColumnIndex(COLUMNS.SID));
        }
        return sidItem;
    }

    // GETTERS AND SETTERS

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public long getId() {
        return _id;
    }

    public void setId(long id) {
        this._id = id;
    }

}
