/*
 * Sends push messages the way the push service would. It resolves the one manifest receiver for
 * the RECEIVE action, calls it, finds the GCMIntentService start it asked for, and runs that
 * service's worker looper by hand. Setup launches the app once for a logged-in user. The tests
 * then read notifications on the torlerio_push channel and the user's reserve on the server to
 * check what each message type shows and pays.
 */
package com.torlerio.whafflock;

import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.torlerio.whafflock.Activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.Server;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {
    /**
     * Daily reward payload for com.example.stepcounter: type "2" sends it alone, type "6" sends
     * the same object inside ListDailyReward.
     */
    private static final String DAILY = "{\"ANDROID_PACKAGE\":\"com.example.stepcounter\",\"CAMPAIGN_SEQ\":501,"
            + "\"USER_DAILY_REWARD_BID\":0.02,\"TITLE\":\"Step Counter daily reward\"}";
    private Server server;

    /** A user who has opened the app (its settings, such as the currency, are loaded). */
    @Before
    public void startApp() throws Exception {
        server = TestApp.startServer();
        TestApp.logIn("stub-token-0001");
        TestApp.grantStartPermissions();
        TestApp.launch();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aPushMessageShowsItsNotification() throws Exception {
        // Type "1" carries the offer payload; the price 0.4 appears as "$0.40" in the notification
        // text.
        push("1", offer("0.4"));

        assertEquals(Arrays.asList("Step Counter: $0.40 has been added to your balance."), notifications());
        // Each notification on the push channel must open MainActivity when tapped; notifications
        // of other channels are skipped.
        for (Notification shown : Shadows.shadowOf(manager()).getAllNotifications()) {
            if ("torlerio_push".equals(shown.getChannelId())) {
                assertEquals(MainActivity.class.getName(), Shadows.shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
            }
        }
        // With push notices turned off in the settings, the next one is not shown.
        TestApp.app().getSharedPreferences("myPrifle", Context.MODE_PRIVATE).edit().putBoolean("push", false).commit();
        push("1", offer("0.4"));
        // Still one: the first notification remains and no new one is added.
        assertEquals(1, notifications().size());
    }

    @Test
    public void aDailyRewardPushPaysOncePerDayForAnInstalledApp() throws Exception {
        push("2", DAILY);
        // Before the package is installed, the daily reward push shows nothing.
        assertEquals(0, notifications().size());
        PackageInfo app = new PackageInfo();
        app.packageName = "com.example.stepcounter";
        Shadows.shadowOf(TestApp.app().getPackageManager()).installPackage(app);
        double before = reserve();

        push("2", DAILY);
        assertEquals(Arrays.asList("Step Counter daily reward: Today's reward of $0.02 has been added."), notifications());
        push("6", "{\"ListDailyReward\":[" + DAILY + "]}");
        // The same campaign again on the same day, this time through the type "6" list, adds
        // neither a notification nor money: one notification and one 0.02 credit in all.
        assertEquals(1, notifications().size());
        assertEquals(before + 0.02, reserve(), 1e-6);
    }

    /**
     * A push message as the push service sends it: to the receiver the manifest names for it
     * (the GCM library's, whose stand-in starts the app's GCMIntentService), then the service runs it.
     */
    private static void push(String type, String data) throws Exception {
        Application app = TestApp.app();
        // With the app's package as category, only a receiver whose filter names that category
        // matches the query below.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("type", type).putExtra("data", data);
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(message, 0);
        // Exactly one receiver must match; a second registration for the action fails the test
        // here.
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, message);
        Intent started;
        // Skips other services started earlier until the GCMIntentService start turns up; with
        // none queued, getNextStartedService returns null and the loop fails with
        // NullPointerException.
        do {
            started = Shadows.shadowOf(app).getNextStartedService();
        } while (!GCMIntentService.class.getName().equals(started.getComponent().getClassName()));
        // startCommand only queues the intent on the IntentService's own worker looper; nothing is
        // handled yet.
        ServiceController<GCMIntentService> service = Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1);
        // IntentService keeps that looper in the private field mServiceLooper; idling it through
        // its shadow runs onHandleIntent on this thread before the service is destroyed.
        Field worker = IntentService.class.getDeclaredField("mServiceLooper");
        worker.setAccessible(true);
        Shadows.shadowOf((Looper) worker.get(service.get())).idle();
        service.destroy();
        // Lets the main looper run the work the service posted, so notifications and server calls
        // are done before the test reads them.
        TestApp.settle();
    }

    /** An OFFER_COMPLETE payload: the Step Counter offer paid that price. */
    private static String offer(String price) {
        // The same price goes in twice: as a string in DOWNLOAD_PRICE and as a number in
        // REAL_SAVE_PRICE.
        return "{\"CurrentUserReserve\":6.66,\"ListUserReserve\":{\"DOWNLOAD_PRICE\":\"" + price
                + "\",\"TITLE\":\"Step Counter\",\"REAL_SAVE_PRICE\":" + price + "}}";
    }

    private static NotificationManager manager() {
        return (NotificationManager) TestApp.app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The notifications of TorlerioNotification's channel (the lock-screen service posts its own). */
    private static List<String> notifications() {
        List<String> texts = new ArrayList<>();
        for (Notification n : Shadows.shadowOf(manager()).getAllNotifications()) {
            // Each entry joins the notification's title and text as "title: text", the form the
            // assertions compare.
            if ("torlerio_push".equals(n.getChannelId())) texts.add(n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        return texts;
    }

    private double reserve() {
        return server.state().byToken("stub-token-0001").reserve();
    }
}
