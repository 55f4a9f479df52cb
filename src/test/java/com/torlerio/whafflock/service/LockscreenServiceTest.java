/*
 * Exercises LockscreenService from start to lock. Starting it through Lockscreen schedules a
 * repeating RTC alarm every three hours, and firing that alarm fills ScreenDatabase from the stub
 * server. A screen-off broadcast then adds a LockScreenContainer window only when overlays are
 * allowed, no call is ringing and a user is logged in; the test turns each condition off in turn
 * and then meets them all. The file also holds two helpers that other tests use. until runs the
 * main looper while answers arrive on other threads, and resetSingletons clears static caches so
 * each test builds them with its own Application.
 */
package com.torlerio.whafflock.service;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;

import com.torlerio.whafflock.Auth.LoginInfo;
import com.torlerio.whafflock.TestApp;
import com.torlerio.whafflock.receiver.ScreenDataReceiver;
import com.torlerio.whafflock.util.Lockscreen;
import com.torlerio.whafflock.util.ScreenDatabase;
import com.torlerio.whafflock.view.LockScreenContainer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LockscreenServiceTest {
    private static final String TOKEN = "stub-token-0001";
    private Server server;

    @Before
    public void startServer() throws Exception {
        // Runs before the server starts and before any service code, so no cached object keeps an
        // earlier test's Application.
        resetSingletons();
        server = TestApp.startServer();
        // No browser with a custom-tabs service on this host.
        Shadows.shadowOf(TestApp.app()).declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theServiceRefreshesEveryThreeHoursAndLocksOnlyForALoggedInIdleUserWhoAllowedTheOverlay() throws Exception {
        TestApp.logIn(TOKEN);
        Lockscreen.getInstance(TestApp.app()).startLockscreenService();
        // Under Robolectric, startLockscreenService only records the intent; the service is built
        // and started by hand with that intent.
        Intent started = Shadows.shadowOf(TestApp.app()).getNextStartedService();
        // startCommand(0, 1) passes flags 0 and startId 1, as a first start would.
        Robolectric.buildService(LockscreenService.class, started).create().startCommand(0, 1);

        AlarmManager alarms = (AlarmManager) TestApp.app().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm refresh = Shadows.shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, refresh.getType());
        // 3 × 60 × 60 × 1000 = 10,800,000 ms, the three-hour refresh period.
        assertEquals(3 * 60 * 60 * 1000L, refresh.getIntervalMs());
        // Sends the alarm's PendingIntent as if the alarm had gone off.
        Shadows.shadowOf(alarms).fireAlarm(refresh);
        // The refresh is asynchronous, so the test waits until screens are stored before it checks
        // locking.
        until(() -> !ScreenDatabase.getIntance(TestApp.app()).getScreenList().isEmpty());

        ShadowSettings.setCanDrawOverlays(false);
        screenOff();
        // The screens are loaded, but overlays are not allowed, so no lock window appears.
        assertTrue(locks().isEmpty());

        ShadowSettings.setCanDrawOverlays(true);
        // Takes the TelephonyManager from LockscreenService, so the call state set on its shadow
        // is on the same instance the service hands out.
        TelephonyManager phone = LockscreenService.getTelephonyManager(TestApp.app());
        Shadows.shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        screenOff();
        assertTrue(locks().isEmpty());

        Shadows.shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // Overlay and call state now allow locking, and only the missing login is left to block
        // it.
        LoginInfo.clearLoginfo(TestApp.app());
        screenOff();
        // Still empty, so a logged-out user is not locked either.
        assertTrue(locks().isEmpty());

        TestApp.logIn(TOKEN);
        screenOff();
        // All three conditions hold, and exactly one lock window is added.
        assertEquals(1, locks().size());
        // The screen-off broadcast has also marked the screen as off.
        assertFalse(LockscreenService.sIsScreenOn);
    }

    private static void screenOff() throws InterruptedException {
        TestApp.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        TestApp.settle();
    }

    /**
     * Keeps only LockScreenContainer views, so other windows do not count as locks.
     */
    private static List<View> locks() {
        WindowManager wm = (WindowManager) TestApp.app().getSystemService(Context.WINDOW_SERVICE);
        List<View> locks = new ArrayList<>();
        for (View view : ((ShadowWindowManagerImpl) Shadows.shadowOf(wm)).getViews()) {
            if (view instanceof LockScreenContainer) locks.add(view);
        }
        return locks;
    }

    /** Lets the main looper run until done holds (the stand-in answers on other threads), at most 10 s. */
    public static void until(BooleanSupplier done) throws InterruptedException {
        // The deadline is 10 s from now.
        long end = System.currentTimeMillis() + 10_000;
        // A do-while, so the looper settles at least once even when done already holds. On timeout
        // it returns quietly and the caller's own assert reports the failure.
        do {
            TestApp.settle();
        } while (!done.getAsBoolean() && System.currentTimeMillis() < end);
    }

    /** The app's singletons keep the Application of the test that made them; each test has its own. */
    public static void resetSingletons() throws Exception {
        // Each pair is a class under com.torlerio.whafflock and the name of one of its static
        // fields.
        for (String[] f : new String[][] {{"util.ScreenDatabase", "sScreenDatabase"},
                {"service.LockscreenService", "sLayoutInflater"}, {"service.LockscreenService", "sTelephonyManager"},
                {"service.LockscreenService", "sWindowManager"}}) {
            // A renamed class or field throws here and fails the test setup.
            Field field = Class.forName("com.torlerio.whafflock." + f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            // The first null is the receiver, which is ignored for a static field; the second sets
            // the cached value to null.
            field.set(null, null);
        }
    }
}
