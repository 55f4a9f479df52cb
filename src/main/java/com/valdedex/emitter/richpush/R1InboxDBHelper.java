package com.valdedex.emitter.richpush;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQuery;
import android.text.TextUtils;

/**
 * SQLite store for rich push and inbox messages, kept as one process-wide instance built on the
 * application context.
 */
public class R1InboxDBHelper extends SQLiteOpenHelper {

    private static final int DB_VER = 1;
    static final String DB_NAME = "r1_rich_mobile_connect.db";
    /**
     * Row cap kept by trimToLimit: only the newest 300 rows by date_time survive a trim.
     */
    private static final int MAX_NUMBER_OF_MESSAGES = 300;
    private static R1InboxDBHelper mobileConnectDBHelper;

    private R1InboxDBHelper(Context c) {
        super(c, DB_NAME, null, DB_VER);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (db != null) {
            try {
                // A duplicate task_id fails the UNIQUE constraint, so each task id maps to at most
                // one row. Any SQLException here is swallowed, leaving the table absent.
                db.execSQL(
                        "CREATE TABLE IF NOT EXISTS r1_rich_messages ("
                                + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE , "
                                + "url VARCHAR , "
                                + "task_id VARCHAR NOT NULL UNIQUE, "
                                + "alert VARCHAR, "
                                + "title VARCHAR, "
                                + "read_state INTEGER NOT NULL, "
                                + "status INTEGER NOT NULL, "
                                + "show_in_inbox BOOLEAN DEFAULT 1, "
                                + "data1 VARCHAR, "
                                + "data2 VARCHAR, "
                                + "expiration_date INTEGER, "
                                + "date_time INTEGER NOT NULL);");
            } catch (SQLException e) {
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Nothing here...
    }

    /**
     * Lazily creates the singleton. A null context before the first call returns null, and callers
     * then get empty results through their null-helper checks.
     */
    public static synchronized R1InboxDBHelper getDBHelper(Context c) {
        if (mobileConnectDBHelper == null && c != null) {
            // Holding the application context rather than the caller's keeps an Activity from
            // being retained by the static field.
            mobileConnectDBHelper = new R1InboxDBHelper(c.getApplicationContext());
        }
        return mobileConnectDBHelper;
    }

    /**
     * Deletes every row not among the newest MAX_NUMBER_OF_MESSAGES by date_time. Example: with
     * 305 rows, the 5 oldest are removed. Errors are swallowed.
     */
    public void trimToLimit() {
        SQLiteDatabase db;
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append("r1_rich_messages");
        // Rows sharing a date_time at the cutoff are ordered by SQLite's choice, so which of them
        // survive is not fixed.
        sql.append(" ORDER BY ").append("date_time").append(" DESC LIMIT ").append(MAX_NUMBER_OF_MESSAGES);
        R1InboxDbCursor c = null;
        try {
            db = getWritableDatabase();
            c = (R1InboxDbCursor) db.rawQueryWithFactory(
                    new R1InboxDbCursor.R1richPushMessageDbCursorFactory(), sql.toString(), null, null
            );
            if (c == null) {
                return;
            }
            int count = c.getCount();
            // An empty table gives no ids. Returning here avoids building "NOT IN ()".
            if (count == 0) {
                return;
            }
            int start = 0;
            StringBuilder ids = new StringBuilder();
            // Builds a comma list such as "3,7,9". The comma is added only before a further row,
            // using the count read above.
            while (c.moveToNext()) {
                ids.append(c.getInt(c.getColumnIndex("_id")));
                if (++start < count) {
                    ids.append(",");
                }
            }
            if (ids.length() > 0) {
                // _id values are integers read from the database, so joining them straight into
                // the clause keeps it well formed.
                db.delete("r1_rich_messages", "_id NOT IN (" + ids.toString() + ")", null);
            }
        } catch (Exception e) {
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
    }

    /**
     * Looks up one message by task id. It returns null on a null helper, an empty id, no match or
     * any failure.
     */
    static R1RichPushMessage getR1RichPushDBMessage(R1InboxDBHelper helper, String richPushId) {
        R1RichPushMessage richPushMessage = null;
        if (helper == null || TextUtils.isEmpty(richPushId)) {
            return richPushMessage;
        }
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append("r1_rich_messages");
        // LIKE compares case-insensitively for ASCII and treats % and _ in the id as wildcards. A
        // bound argument still keeps the id out of the SQL text.
        sql.append(" WHERE ").append("task_id").append(" LIKE ?");
        R1InboxDbCursor c = null;
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            c = (R1InboxDbCursor) db.rawQueryWithFactory(
                    new R1InboxDbCursor.R1richPushMessageDbCursorFactory(), sql.toString(), new String[]{richPushId}, null
            );
            if (c == null) {
                return richPushMessage;
            }
            int count = c.getCount();
            if (count == 0) {
                return richPushMessage;
            }
            // Only the first matching row is used. task_id is UNIQUE, so usually there is just
            // one.
            c.moveToFirst();
            richPushMessage = new R1RichPushMessage("");
            richPushMessage.fillFromCursor(c);
        } catch (Exception e) {
            richPushMessage = null;
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return richPushMessage;
    }

    /**
     * Same lookup as getR1RichPushDBMessage, but it returns the inbox subtype.
     */
    static R1InboxMessage getR1InboxDBMessage(R1InboxDBHelper helper, String richPushId) {
        R1InboxMessage richPushMessage = null;
        if (helper == null || TextUtils.isEmpty(richPushId)) {
            return richPushMessage;
        }
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append("r1_rich_messages");
        sql.append(" WHERE ").append("task_id").append(" LIKE ?");
        R1InboxDbCursor c = null;
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            c = (R1InboxDbCursor) db.rawQueryWithFactory(
                    new R1InboxDbCursor.R1richPushMessageDbCursorFactory(), sql.toString(), new String[]{richPushId}, null
            );
            if (c == null) {
                return richPushMessage;
            }
            int count = c.getCount();
            if (count == 0) {
                return richPushMessage;
            }
            c.moveToFirst();
            richPushMessage = new R1InboxMessage("");
            richPushMessage.fillFromCursor(c);
        } catch (Exception e) {
            richPushMessage = null;
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return richPushMessage;
    }

    /**
     * Newest message by date_time, or null when the table is empty or the query fails.
     */
    public static R1InboxMessage getLastMessage(R1InboxDBHelper helper) {
        R1InboxMessage richPushMessage = null;
        if (helper == null) {
            return richPushMessage;
        }
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append("r1_rich_messages");
        sql.append(" ORDER BY ").append("date_time").append(" DESC LIMIT 1");
        R1InboxDbCursor c = null;
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            c = (R1InboxDbCursor) db.rawQueryWithFactory(new R1InboxDbCursor.R1richPushMessageDbCursorFactory(), sql.toString(), null, null);
            if (c == null) {
                return richPushMessage;
            }
            int count = c.getCount();
            if (count == 0) {
                return richPushMessage;
            }
            richPushMessage = new R1InboxMessage("");
            if (c.moveToFirst()) {
                richPushMessage = new R1InboxMessage("");
                richPushMessage.fillFromCursor(c);
            }
        } catch (Exception e) {
            richPushMessage = null;
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return richPushMessage;
    }

    /**
     * Lists inbox-visible messages, newest first. whereClause is joined into the SQL as given, and
     * its ? placeholders are bound from args. Any failure yields an empty array, never null.
     */
    static R1InboxMessage[] getR1InboxMessages(R1InboxDBHelper helper, String whereClause, String[] args) {
        if (helper == null) {
            return new R1InboxMessage[0];
        }
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append("r1_rich_messages");
        if (!TextUtils.isEmpty(whereClause)) {
            // show_in_inbox=1 is always ANDed in, so hidden rows never appear in the list.
            sql.append(" WHERE ").append(whereClause).append(" AND ").append("show_in_inbox" + "=1");
            sql.append(" ORDER BY ").append("date_time").append(" DESC");
        } else {
            sql.append(" WHERE ").append("show_in_inbox" + "=1");
            sql.append(" ORDER BY ").append("date_time").append(" DESC");
        }
        R1InboxDbCursor c = null;
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            c = (R1InboxDbCursor) db.rawQueryWithFactory(new R1InboxDbCursor.R1richPushMessageDbCursorFactory(), sql.toString(), args, null);
            if (c == null) {
                return new R1InboxMessage[0];
            }
            int count = c.getCount();
            // The array is sized from the cursor count, so each row fills exactly one slot.
            R1InboxMessage[] messageArray = new R1InboxMessage[count];
            int index = 0;
            while (c.moveToNext()) {
                messageArray[index] = new R1InboxMessage("");
                messageArray[index].fillFromCursor(c);
                index++;
            }
            return messageArray;
        } catch (Exception e) {
            return new R1InboxMessage[0];
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
    }

    /**
     * Counts unread messages that are visible in the inbox. It returns 0 on any failure, including
     * a null helper from a null context.
     */
    public static int getUnreadCount(Context context) {
        int unreadCount = 0;
        Cursor cursor = null;
        try {
            R1InboxDBHelper helper = getDBHelper(context);
            SQLiteDatabase db = helper.getWritableDatabase();
            String query = "SELECT count(*) FROM r1_rich_messages WHERE show_in_inbox=1 AND read_state=0";
            cursor = db.rawQuery(query, null);
            cursor.moveToFirst();
            if (cursor.getCount() > 0 && cursor.getColumnCount() > 0) {
                unreadCount = cursor.getInt(0);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return unreadCount;
    }

    /**
     * Cursor subclass used so query results can be cast to R1InboxDbCursor.
     */
    private static class R1InboxDbCursor extends SQLiteCursor {
        public R1InboxDbCursor(SQLiteDatabase db, SQLiteCursorDriver cursorDriver, String editTable, SQLiteQuery query) {
            super(db, cursorDriver, editTable, query);
        }

        public static class R1richPushMessageDbCursorFactory implements SQLiteDatabase.CursorFactory {
            @Override
            public Cursor newCursor(SQLiteDatabase sqLiteDatabase, SQLiteCursorDriver sqLiteCursorDriver, String editTable, SQLiteQuery sqLiteQuery) {
                return new R1InboxDbCursor(sqLiteDatabase, sqLiteCursorDriver, editTable, sqLiteQuery);
            }
        }
    }
}
