/*
 * Gives the app a single entry point to the rich-push inbox. Reads go straight to R1InboxDBHelper,
 * while opening and deleting a message first emit an analytics event and then hand the change to
 * the R1RichPushManager singleton. Opening runs in this order: mark the message read, emit the
 * event, then show the message.
 */
package com.valdedex.emitter.richpush;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.valdedex.emitter.R1Emitter;
import com.valdedex.emitter.utils.Utils;

import java.util.HashMap;

@SuppressWarnings("unused")
public class R1InboxManager {

    /**
     * Created eagerly when the class loads, so getInboxManager never returns null.
     */
    private static R1InboxManager inboxManager = new R1InboxManager();

    public static R1InboxManager getInboxManager() {
        return inboxManager;
    }

    public R1InboxMessage[] getR1InboxMessages(Context context) {
        return R1InboxDBHelper.getR1InboxMessages(R1InboxDBHelper.getDBHelper(context), null, null);
    }

    public void setInboxUpdateListener(OnInboxUpdateListener inboxUpdateListener) {
        // The rich-push manager keeps this one listener and calls it after puts, deletes and
        // read-marks.
        R1RichPushManager.getR1RichPushManager().setInboxUpdateListener(inboxUpdateListener);
    }

    public int getInboxUnreadCount(Context context) {
        return R1InboxDBHelper.getUnreadCount(context);
    }

    public void inboxMessageOpen(Context context, R1InboxMessage message) {
        if (message == null) {
            Log.i("{R1Connect}", "Wrong R1RichPushMessage");
            return;
        }
        // Persists read state 1 before showing, so the unread count has already dropped when the
        // view opens.
        R1RichPushManager.getR1RichPushManager().markR1RichPushMessageAsRead(context, message);
        HashMap<String, Object> args = new HashMap<>();
        String alertKey = Utils.md5(message.getAlert());
        // If the hash is null or empty, the event is still emitted, just without a "push" entry.
        if (!TextUtils.isEmpty(alertKey)) {
            args.put("push", alertKey);
        }
        R1Emitter.getInstance().emitEvent("Inbox Message Open", args);
        R1RichPushManager.getR1RichPushManager().showR1RichPushMessage(context, message);
    }

    public void inboxMessageDelete(Context context, R1InboxMessage message) {
        if (message == null) {
            Log.i("{R1Connect}", "Wrong R1RichPushMessage");
            return;
        }
        HashMap<String, Object> args = new HashMap<>();
        String alertKey = Utils.md5(message.getAlert());
        if (!TextUtils.isEmpty(alertKey)) {
            args.put("push", alertKey);
        }
        // Emitted before deletion, while the message still holds its alert.
        R1Emitter.getInstance().emitEvent("Inbox Message Deleted", args);
        R1RichPushManager.getR1RichPushManager().deleteR1RichPushMessage(context, message);
    }

    /**
     * inboxUpdated follows any successful change; inboxUpdateError fires only when a null message
     * list is stored.
     */
    public static interface OnInboxUpdateListener {
        /**
         * Callback for inbox update
         */
        void inboxUpdated();

        /**
         * Callback for inbox update error
         */
        void inboxUpdateError();
    }

}
