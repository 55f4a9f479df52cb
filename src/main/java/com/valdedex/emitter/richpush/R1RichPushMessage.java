/*
 * Models one rich push message and stores it as a row of the SQLite table defined by CREATE_TABLE.
 * A message finds its row through the cached row id _id. When _id is still -1, it finds the row
 * through its unique task id, so insertOrUpdate can either insert a new row or rewrite the
 * existing one. fillFromCursor loads the fields from a query row and sets _id, after which delete
 * can remove that row. The two database methods are synchronized on the instance, so their reads
 * and writes of _id do not interleave.
 */
package com.valdedex.emitter.richpush;

import android.content.ContentValues;
import android.database.Cursor;

public class R1RichPushMessage {

    /**
     * Column names shared by CREATE_TABLE, the ContentValues in insertOrUpdate and the cursor
     * reads in fillFromCursor; R1RichPushService also uses TASK_ID, TITLE, ALERT and URL as keys
     * of the server's JSON objects.
     */
    public static final class COLUMNS {
        public static final String ID = "_id";
        public static final String URL = "url";
        public static final String TASK_ID = "task_id";
        public static final String ALERT = "alert";
        public static final String TITLE = "title";
        public static final String READ_STATE = "read_state";
        public static final String STATUS = "status";
        public static final String SHOW_IN_INBOX = "show_in_inbox";
        public static final String EXPIRATION_DATE = "expiration_date";
        public static final String DATA1 = "data1";
        public static final String DATA2 = "data2";
        public static final String DATETIME = "date_time";
    }


    /**
     * Values for readState; a message built with the constructor keeps the int default 0, so it
     * starts as UNREAD.
     */
    public static final int READ = 1;
    public static final int UNREAD = 0;

    /**
     * The service sets RESULT_OK or RESULT_OK_WRONG_URL as status depending on URL validation, and
     * passes RESULT_ERROR to the listener when a request fails.
     */
    public static final int RESULT_OK = 0;
    public static final int RESULT_OK_WRONG_URL = 1;
    public static final int RESULT_ERROR = 2;
    public static final int RESULT_NO_CONNECTION = 3;

    public static final String TABLE = "r1_rich_messages";


    /**
     * TASK_ID is NOT NULL UNIQUE, so the table holds at most one row per task id; insertOrUpdate
     * relies on this to find an existing row by task id.
     */
    static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + " (" +
            COLUMNS.ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE , " +
            COLUMNS.URL + " VARCHAR , "+
            COLUMNS.TASK_ID + " VARCHAR NOT NULL UNIQUE, " +
            COLUMNS.ALERT + " VARCHAR, " +
            COLUMNS.TITLE + " VARCHAR, " +
            COLUMNS.READ_STATE + " INTEGER NOT NULL, " +
            COLUMNS.STATUS + " INTEGER NOT NULL, " +
            COLUMNS.SHOW_IN_INBOX + " BOOLEAN DEFAULT 1, " +
            COLUMNS.DATA1 + " VARCHAR, " +
            COLUMNS.DATA2 + " VARCHAR, " +
            COLUMNS.EXPIRATION_DATE + " INTEGER, " +
            COLUMNS.DATETIME + " INTEGER NOT NULL" + ");";

    protected String taskId;
    protected String alert;
    protected String url;
    protected String title;
    protected long dateTime;
    protected long expirationDate;
    protected int readState;
    protected int status;
    protected boolean showInInbox;

    /**
     * -1 means no table row is known yet; insertOrUpdate fills it by lookup or insert, and
     * fillFromCursor fills it from the row it reads.
     */
    protected long _id = -1;

    public String getTaskId() {
        return taskId;
    }

    public R1RichPushMessage(String taskId) {
        this.taskId = taskId;
    }

    /**
     * Returns 1 after an insert and the number of rows rewritten after an update. Returns 0 when
     * dbHelper is null, when the insert fails or when any exception is thrown.
     */
    synchronized int insertOrUpdate(R1InboxDBHelper dbHelper) {
        int result = 0;

        if(dbHelper != null) {
            try {
                ContentValues contentValues = new ContentValues();

                contentValues.put(COLUMNS.DATETIME, dateTime);
                contentValues.put(COLUMNS.EXPIRATION_DATE, expirationDate);
                contentValues.put(COLUMNS.ALERT, alert);
                contentValues.put(COLUMNS.TASK_ID, taskId);
                contentValues.put(COLUMNS.READ_STATE, readState);
                contentValues.put(COLUMNS.STATUS, status);
                contentValues.put(COLUMNS.TITLE, title);
                contentValues.put(COLUMNS.URL, url);
                contentValues.put(COLUMNS.SHOW_IN_INBOX, showInInbox);

                // Looking up by task id lets a fresh object for an already stored task update that
                // row instead of inserting a duplicate that the UNIQUE constraint would reject.
                if (_id == -1) {
                    Cursor c = dbHelper.getWritableDatabase().query(TABLE, new String[] { COLUMNS.ID }, COLUMNS.TASK_ID + "=?", new String[] { taskId }, null, null, null);
                    try {
                        if (c.moveToFirst()) {
                            _id = c.getLong(0);
                        }
                    } finally {
                        c.close();
                    }
                }

                if (_id == -1) {
                    // SQLiteDatabase.insert returns -1 on failure, so _id stays -1 and result
                    // stays 0; on success the new row id is kept for later updates and deletes.
                    _id = dbHelper.getWritableDatabase().insert(TABLE, null, contentValues);

                    if (_id != -1) {
                        result = 1;
                    }

                } else {
                    result = dbHelper.getWritableDatabase().update(TABLE, contentValues, COLUMNS.ID + "=?", new String[] { String.valueOf(_id) });
                }

            } catch (Exception e) {
                e.printStackTrace();
                result = 0;
            }
        }

        return result;
    }

    /**
     * Works only from the cached row id: for a message never inserted, looked up or loaded, _id is
     * -1 and 0 is returned without touching the database.
     */
    synchronized int delete(R1InboxDBHelper dbHelper) {
        int result = 0;

        if(dbHelper != null) {
            try {

                if (_id != -1) {
                    result = dbHelper.getWritableDatabase().delete(TABLE, COLUMNS.ID + "=?", new String[] { String.valueOf(_id) });
                }

            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }

        return result;
    }


    /**
     * Expects the cursor to sit on a row containing every column read here; a null cursor leaves
     * all fields unchanged.
     */
    protected void fillFromCursor(Cursor c) {
        if (c != null) {

            this._id = c.getLong(c.getColumnIndex(COLUMNS.ID));
            this.taskId = c.getString(c.getColumnIndex(COLUMNS.TASK_ID));
            this.alert = c.getString(c.getColumnIndex(COLUMNS.ALERT));
            this.title = c.getString(c.getColumnIndex(COLUMNS.TITLE));
            this.url = c.getString(c.getColumnIndex(COLUMNS.URL));
            this.status = c.getInt(c.getColumnIndex(COLUMNS.STATUS));
            this.readState = c.getInt(c.getColumnIndex(COLUMNS.READ_STATE));
            this.dateTime = c.getLong(c.getColumnIndex(COLUMNS.DATETIME));
            this.expirationDate = c.getLong(c.getColumnIndex(COLUMNS.EXPIRATION_DATE));
            // ContentValues stores the boolean as 1 or 0, so only a stored 1 reads back as true.
            this.showInInbox = c.getLong(c.getColumnIndex(COLUMNS.SHOW_IN_INBOX)) == 1;
        }
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }


    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getId() {
        return _id;
    }

    public long getDateTime() {
        return dateTime;
    }

    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }

    public String getAlert() {
        return alert;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getReadState() {
        return readState;
    }

    public void setReadState(int readState) {
        this.readState = readState;
    }

    public boolean isShowInInbox() {
        return showInInbox;
    }

    public void setShowInInbox(boolean showInInbox) {
        this.showInInbox = showInInbox;
    }


}
