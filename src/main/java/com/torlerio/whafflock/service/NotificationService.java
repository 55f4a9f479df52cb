/*
 * Notification listener that fills LockScreenContainer.NOTICE_DATAS, the shared map of
 * notifications for the lock screen. When the system binds or unbinds it, it records in the
 * "notification_enable" preference whether notification access is on, and binding also sends a
 * local "notification.service.binded" broadcast. Posted notifications with a title or content are
 * stored under NotificationUtil.getKey while LockScreenContainer.lock is held. Removals go through
 * LockScreenContainer.removeNotification. Both paths send a local ACTION broadcast.
 */
package com.torlerio.whafflock.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.torlerio.whafflock.util.NotificationUtil;
import com.torlerio.whafflock.view.LockScreenContainer;

import java.util.HashMap;

public class NotificationService extends NotificationListenerService {
    public static final String ACTION = "whafflocker_notification";
    static final String TAG = "NotificationService";
    Context context;


    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    /**
     * The flag is saved with apply, which writes asynchronously, and any "disable_noti" entry is
     * dropped from the shared map.
     */
    private void setEnable(Context context, boolean enable) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putBoolean("notification_enable", enable).apply();

        if (LockScreenContainer.NOTICE_DATAS != null) {
            if (LockScreenContainer.NOTICE_DATAS.containsKey("disable_noti")) {
                LockScreenContainer.NOTICE_DATAS.remove("disable_noti");
            }
        }

    }


    /** Whether notification access is active, as stored by setEnable. */
    public static boolean isEnable(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("notification_enable", false);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The system binds a listener only while the user grants it notification access, so bind
        // and unbind serve as the on and off signals here.
        setEnable(getApplicationContext(), true);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("notification.service.binded"));
        Log.d("devtrace", "sIsNotificationAccessEnabled:true");
        return super.onBind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        setEnable(getApplicationContext(), false);
        Log.d("devtrace", "sIsNotificationAccessEnabled:false");

        return super.onUnbind(intent);
    }


    /**
     * The last notification that got past the group check, kept so that repeats from the same
     * group are dropped.
     */
    StatusBarNotification preSbn;


    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        String packageName = sbn.getPackageName();
        Log.d("devtrace", "sbn--" + packageName);


        // skip consecutive notifications of the same group
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (preSbn != null) {
                // getGroupKey exists from Lollipop on. When two posts in a row share a group key,
                // the second is neither stored nor broadcast; for example, two messages posted
                // back to back in one app's group leave only the first in the map.
                if (preSbn.getGroupKey().equals(sbn.getGroupKey())) return;
            }

        }
        // Only notifications that passed the group check get here, so preSbn stays the first post
        // of a run.
        preSbn = sbn;

        synchronized (LockScreenContainer.lock) {
            // The map is created lazily, under the same lock as the writes.
            if (LockScreenContainer.NOTICE_DATAS == null) {
                LockScreenContainer.NOTICE_DATAS = new HashMap<String, Object>();
            }
            // A notification with both title and content empty is skipped, and a repost with the
            // same key replaces the earlier entry.
            if (!"".equals(NotificationUtil.getTitle(sbn)) || !"".equals(NotificationUtil.getContent(sbn))) {
                LockScreenContainer.NOTICE_DATAS.put(NotificationUtil.getKey(sbn), sbn);
                Intent intent = new Intent(ACTION);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }

        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        LockScreenContainer.removeNotification(sbn);
        // Clearing preSbn when its notification goes away lets the next post from that group
        // through.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && preSbn != null
                && preSbn.getKey().equals(sbn.getKey())) {
            preSbn = null;
        }
        Intent intent = new Intent(ACTION);
        // Sent after every removal, whether or not the map held that entry.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
