package com.valdedex.emitter.richpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.valdedex.emitter.push.R1CommandListener;
import com.valdedex.emitter.richpush.activity.R1RichPushActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class R1RichPushManager {

    /**
     * Process-wide singleton. Listener and activity settings live here for the app's lifetime.
     */
    private static R1RichPushManager instance = new R1RichPushManager();
    /**
     * Maps a task id to a weak listener, so registered screens can still be collected. Holds one
     * listener per task id, and a later add replaces the earlier one.
     */
    private final Map<String, WeakReference<OnMessageReceivedListener>> listenersMap = new HashMap<>();
    /**
     * Serializes database reads and bulk writes in this class.
     */
    private final Object lock = new Object();
    /**
     * Guards reads and writes of listenersMap.
     */
    private final Object mapLock = new Object();
    private WeakReference<R1CommandListener> commandListenerRef;
    private Class<?> richPushActivity;
    private R1InboxManager.OnInboxUpdateListener inboxUpdateListener;

    private R1RichPushManager() {
    }

    public static R1RichPushManager getR1RichPushManager() {
        return instance;
    }

    /**
     * Returns the <code>R1RichPushMessage</code> with the specified
     * task id. If no rich push message is found for the task id, or it
     * is still waiting, the callback is registered and the message is
     * requested through <code>R1RichPushService</code>. Its results are
     * handled asynchronously.
     *
     * @param context  Application context
     * @param taskId   Mobile Connect Rich Task Identifier
     * @param callback aka listener
     * @return instance of R1RichPushMessage if found otherwise null is returned and wait callback
     */
    public R1RichPushMessage getR1RichPushMessage(Context context, String taskId, OnMessageReceivedListener callback) {
        R1RichPushMessage richPushMessage;
        synchronized (lock) {
            R1InboxDBHelper manager = R1InboxDBHelper.getDBHelper(context);
            richPushMessage = R1InboxDBHelper.getR1RichPushDBMessage(manager, taskId);
        }
        // Status 3 is treated like a missing row: the listener is registered and the message is
        // fetched again, while the stale copy is still returned.
        if (richPushMessage == null || richPushMessage.getStatus() == 3) {
            addListener(taskId, callback);
            R1RichPushService.inboxRequest(context, taskId);
        }
        return richPushMessage;
    }

    public R1RichPushMessage getR1RichPushMessage(Context context, String taskId) {
        R1RichPushMessage richPushMessage = null;
        synchronized (lock) {
            if (context != null) {
                R1InboxDBHelper manager = R1InboxDBHelper.getDBHelper(context.getApplicationContext());
                richPushMessage = R1InboxDBHelper.getR1RichPushDBMessage(manager, taskId);
            }
        }
        return richPushMessage;
    }

    /**
     * (Re)insert a list of messages in to the database
     *
     * @param context Application context
     * @param messages List of messages to add
     */
    public void putR1RichPushMessagesList(Context context, List<R1RichPushMessage> messages) {
        // A null list signals a failed fetch to the inbox listener. An empty list updates nothing
        // and sends no callback.
        if (messages == null) {
            if (inboxUpdateListener != null) {
                inboxUpdateListener.inboxUpdateError();
            }
            return;
        }

        synchronized (lock) {
            for (R1RichPushMessage message : messages) {
                putR1RichPushMessage(context, message);
            }
            // After inserting, the newest stored task id is saved as last_rich_id, so it reflects
            // the database rather than the order of the list.
            R1RichPushMessage last = R1InboxDBHelper.getLastMessage(R1InboxDBHelper.getDBHelper(context));
            SharedPreferences preferences = context.getSharedPreferences("r1_emitter_pref", Context.MODE_PRIVATE);
            if (preferences != null && last != null) {
                String lastRichId = last.getTaskId();
                if (!TextUtils.isEmpty(lastRichId)) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("last_rich_id", lastRichId);
                    // commit writes synchronously while holding lock.
                    editor.commit();
                }
            }

            if (inboxUpdateListener != null && messages.size() > 0) {
                inboxUpdateListener.inboxUpdated();
            }
        }
    }

    /**
     * Deletes the specified R1RichPushMessage from the database
     *
     * @param context Application context
     * @param r1RichPushMessage The message to delete
     */
    public void deleteR1RichPushMessage(Context context, R1RichPushMessage r1RichPushMessage) {
        if (r1RichPushMessage != null) {
            r1RichPushMessage.delete(R1InboxDBHelper.getDBHelper(context));
            if (inboxUpdateListener != null) {
                inboxUpdateListener.inboxUpdated();
            }
        }
    }

    /**
     * Marks specified R1RichPushMessage as read
     * Message is not deleted
     *
     * @param context Application context
     * @param r1RichPushMessage The Rich Push message to mark as read
     */
    public void markR1RichPushMessageAsRead(Context context, R1RichPushMessage r1RichPushMessage) {
        if (r1RichPushMessage != null) {
            r1RichPushMessage.setReadState(1);
            r1RichPushMessage.insertOrUpdate(R1InboxDBHelper.getDBHelper(context));
            if (inboxUpdateListener != null) {
                inboxUpdateListener.inboxUpdated();
            }
        }
    }

    /**
     * (Re)insert a message in to the database
     *
     * @param context Application context
     * @param r1RichPushMessage The Rich Push message to add
     */
    public void putR1RichPushMessage(Context context, R1RichPushMessage r1RichPushMessage) {
        if (r1RichPushMessage != null) {
            r1RichPushMessage.insertOrUpdate(R1InboxDBHelper.getDBHelper(context));
            notifyUpdateMessage(r1RichPushMessage);
        }
    }

    /**
     * Notifies the listener (OnMessageReceivedListener) registered
     * for the task id of the specified rich push message
     *
     * @param richPush Rich Push message for update
     */
    private void notifyUpdateMessage(R1RichPushMessage richPush) {
        // Statuses 0 and 1 report a result, 2 and 3 report an error, and any other status notifies
        // no one.
        WeakReference<OnMessageReceivedListener> weakReference;
        synchronized (mapLock) {
            weakReference = listenersMap.get(richPush.getTaskId());
        }
        if (weakReference != null) {
            OnMessageReceivedListener listener = weakReference.get();
            if (listener != null) {
                if (richPush.getStatus() == 0 || richPush.getStatus() == 1) {
                    listener.onResult(richPush);
                } else {
                    if (richPush.getStatus() == 2 || richPush.getStatus() == 3) {
                        listener.onError(richPush);
                    }
                }
            }
        }
    }

    /**
     * Registers an interest, with the specified task id,
     * for the specified listener to be updated with the same task id.
     *
     * @param richId    Task id
     * @param listener  Object instance of class that (contextually)
     *                 implements the interface <code>OnMessageReceivedListener</code>
     *                 to notify when R1RichPushMessage object is available
     */
    public void addListener(String richId, OnMessageReceivedListener listener) {
        if (listener != null) {
            synchronized (mapLock) {
                listenersMap.put(richId, new WeakReference<>(listener));
            }
        }
    }

    /**
     * Removes the specified listener from the listener registry for
     * the specified task id if exists
     *
     * @param richId    Task id
     * @param receiver Object instance of class that implements the
     *                 interface <code>OnMessageReceivedListener</code> to notify
     *                 when R1RichPushMessage object is available
     */
    public void removeListener(String richId, OnMessageReceivedListener receiver) {
        // A stale entry whose listener was collected is removed whatever receiver is passed.
        synchronized (mapLock) {
            if (listenersMap.containsKey(richId)) {
                WeakReference<OnMessageReceivedListener> listenerReference = listenersMap.get(richId);
                if (listenerReference != null) {
                    OnMessageReceivedListener listener = listenerReference.get();
                    if (listener == null || listener == receiver) {
                        listenersMap.remove(richId);
                    }
                }
            }
        }
    }

    /**
     * When no row exists for richId, a stub message carrying only the task id and status is sent,
     * so the listener still hears the outcome.
     */
    public void notifyListener(Context context, String richId, int richStatus) {
        R1RichPushMessage richPushMessage = getR1RichPushManager().getR1RichPushMessage(context, richId);
        if (richPushMessage == null) {
            richPushMessage = new R1RichPushMessage(richId);
            richPushMessage.setTaskId(richId);
            richPushMessage.setStatus(richStatus);
        }
        notifyUpdateMessage(richPushMessage);
    }

    /**
     * Object that gets notified if specified rich push message
     * object is available for access.
     */
    public static interface OnMessageReceivedListener {
        /**
         * Callback for error event
         *
         * @param r1RichPushMessage Rich Push Message
         */
        void onError(R1RichPushMessage r1RichPushMessage);

        /**
         * Callback for result event
         *
         * @param r1RichPushMessage Rich Push Message
         */
        void onResult(R1RichPushMessage r1RichPushMessage);
    }

    public void addCommandListener(R1CommandListener commandListener) {
        commandListenerRef = new WeakReference<>(commandListener);
    }

    public void unknownCommand(WebView webView, R1Command command) {
        if (commandListenerRef != null) {
            R1CommandListener commandListener = commandListenerRef.get();
            if (commandListener != null) {
                commandListener.onCommand(webView, command);
            }
        }
    }


    /**
     * Falls back to R1RichPushActivity when no custom activity is set.
     */
    public Class<?> getRichPushActivity() {
        return richPushActivity == null ? R1RichPushActivity.class : richPushActivity;
    }

    public void setRichPushActivity(Class<?> richPushActivityClass) {
        richPushActivity = richPushActivityClass;
    }

    public synchronized void setInboxUpdateListener(R1InboxManager.OnInboxUpdateListener loadDataListener) {
        this.inboxUpdateListener = loadDataListener;
    }

    /**
     * Shows the R1RichPushMessage
     *
     * @param context Application context
     * @param message The message to show
     */
    public void showR1RichPushMessage(Context context, R1RichPushMessage message) {
        if (message == null || TextUtils.isEmpty(message.getTaskId())) {
            Log.i("{R1Connect}", "Wrong rich message");
            return;
        }
        String taskId = message.getTaskId();
        // The message opens only if it has a URL and its status is not 1.
        if (!TextUtils.isEmpty(message.getUrl()) && message.getStatus() != 1) {
            Intent intent = new Intent(context, getRichPushActivity());
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                intent.putExtra("rich_push_id", taskId);
                // Starting an activity from a context that is not an Activity needs
                // FLAG_ACTIVITY_NEW_TASK. SINGLE_TOP and CLEAR_TOP reuse an existing instance
                // instead of stacking a new one.
                if (!(context instanceof Activity)) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP |
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP
                    );
                }
                context.startActivity(intent);
            }
        }
    }

    /**
     * Notify UI about inbox updated
     */
    public void notifyRichPushUpdated() {
        if (inboxUpdateListener != null) {
            inboxUpdateListener.inboxUpdated();
        }
    }
}
