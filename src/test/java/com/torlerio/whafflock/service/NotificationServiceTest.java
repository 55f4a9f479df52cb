/*
 * Checks that NotificationService mirrors posted notifications into
 * LockScreenContainer.NOTICE_DATAS, keyed by package and id, and announces changes over
 * LocalBroadcastManager. The test builds the service and binds it as the system would. It then
 * posts and removes real notifications through NotificationManager, so the StatusBarNotification
 * objects are the ones a listener receives. The broadcast counts show which calls announce: the
 * bind once, then each listed post and each removal.
 */
package com.torlerio.whafflock.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.LocalBroadcastManager;

import com.torlerio.whafflock.TestApp;
import com.torlerio.whafflock.view.LockScreenContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    /**
     * Actions in the order they arrive, so both their order and their number can be checked.
     */
    private final List<String> broadcasts = new ArrayList<>();

    @Test
    public void postedNotificationsGoToTheLockScreenList() {
        // NOTICE_DATAS is static, so it is cleared before the counts below start.
        LockScreenContainer.NOTICE_DATAS = null;
        IntentFilter filter = new IntentFilter(NotificationService.ACTION);
        filter.addAction("notification.service.binded");
        LocalBroadcastManager.getInstance(TestApp.app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, filter);
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        // The system binds the listener once the user allows notification access.
        service.onBind(new Intent(NotificationListenerService.SERVICE_INTERFACE));
        // Binding with the listener interface is what makes isEnable report true.
        assertTrue(NotificationService.isEnable(TestApp.app()));

        service.onNotificationPosted(post(3, "Ann", "Lunch at noon?"));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The key is the package name, a bar and the id, for example "<package>|3".
        assertEquals(Arrays.asList(TestApp.app().getPackageName() + "|3"), new ArrayList<>(LockScreenContainer.NOTICE_DATAS.keySet()));
        // The bind announcement comes before the first post's announcement.
        assertEquals(Arrays.asList("notification.service.binded", NotificationService.ACTION), broadcasts);
        // Neither title nor text: not listed, no broadcast.
        service.onNotificationPosted(post(4, null, null));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, LockScreenContainer.NOTICE_DATAS.size());
        // Still two: the empty notification added neither an entry nor a broadcast.
        assertEquals(2, broadcasts.size());

        service.onNotificationRemoved(post(3, "Ann", "Lunch at noon?"));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, LockScreenContainer.NOTICE_DATAS.size());
        // One broadcast for the removal, making three.
        assertEquals(3, broadcasts.size());

        // The same notification posted again after its removal is listed again.
        StatusBarNotification five = post(5, "Bo", "Call me");
        service.onNotificationPosted(five);
        service.onNotificationRemoved(five);
        service.onNotificationPosted(post(5, "Bo", "Call me back"));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Only one entry for id 5, from the last post.
        assertEquals(Arrays.asList(TestApp.app().getPackageName() + "|5"), new ArrayList<>(LockScreenContainer.NOTICE_DATAS.keySet()));
        // 3 + post + remove + post = 6, one broadcast for each call.
        assertEquals(6, broadcasts.size());
    }

    /** Posts a notification and returns it as the system hands it to listeners. */
    private StatusBarNotification post(int id, String title, String text) {
        NotificationManager manager = (NotificationManager) TestApp.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The "chat" channel id and a small icon are given so the built notification can be
        // posted.
        manager.notify(id, new Notification.Builder(TestApp.app(), "chat").setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title).setContentText(text).build());
        // notify with an existing id replaces that notification, so the lookup by id returns the
        // newest post.
        for (StatusBarNotification sbn : manager.getActiveNotifications()) {
            if (sbn.getId() == id) return sbn;
        }
        throw new AssertionError("not posted: " + id);
    }
}
