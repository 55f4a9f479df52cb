/*
 * Drives ScreenDataReceiver through broadcasts against a local stub server. A refresh with a valid
 * token stores that user's screens in ScreenDatabase, saves the reserve in preferences and
 * announces "data_received" once over LocalBroadcastManager. A refresh with a revoked token clears
 * the login and sends no further announcement. A boot broadcast starts LockscreenService only when
 * a user is logged in. Each test resets the app's static singletons before it starts the server
 * and stops the server afterwards.
 */
package com.torlerio.whafflock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.torlerio.whafflock.Auth.LoginInfo;
import com.torlerio.whafflock.TestApp;
import com.torlerio.whafflock.service.LockscreenService;
import com.torlerio.whafflock.service.LockscreenServiceTest;
import com.torlerio.whafflock.util.ScreenDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import stubserver.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The lock screen's content refresh (the 3-hour alarm) and the start after boot. */
@RunWith(RobolectricTestRunner.class)
public class ScreenDataReceiverTest {
    /**
     * Started fresh for each test and stopped in stopServer.
     */
    private Server server;

    @Before
    public void startServer() throws Exception {
        // Must run before anything touches the singletons, or they keep the Application of an
        // earlier test.
        LockscreenServiceTest.resetSingletons();
        server = TestApp.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theRefreshStoresTheUsersCardsAndAnErrorCodeLogsOut() throws Exception {
        final List<String> told = new ArrayList<>();
        // Records every local "data_received" action, so the test can count how many refreshes
        // announced new data.
        LocalBroadcastManager.getInstance(TestApp.app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told.add(intent.getAction());
            }
        }, new IntentFilter("data_received"));

        TestApp.logIn("stub-token-0001");
        refresh();
        // The server answers on other threads, so the main looper is run until the first
        // announcement arrives, for at most 10 s.
        LockscreenServiceTest.until(() -> !told.isEmpty());
        List<String> guids = new ArrayList<>();
        for (ScreenDatabase.ScreenInfo screen : ScreenDatabase.getIntance(TestApp.app()).getScreenList()) {
            guids.add(screen.SCREEN_CONTENTS_GUID);
            assertFalse(screen.UNLOCK_INCENTIVE_GUID.isEmpty());
        }
        // The guids are listed in the message so a failure shows which screens were actually
        // stored.
        assertTrue(guids.toString(), guids.contains("scr-0001") && guids.contains("scr-0003") && guids.contains("scr-0007"));
        assertFalse(guids.toString(), guids.contains("scr-0005") || guids.contains("scr-0006"));
        assertEquals(1, told.size());
        // The reserve is kept as a string under L_CURRENT_USER_RESERVE in the "myPrifle"
        // preferences file.
        assertEquals("6.26", TestApp.app().getSharedPreferences("myPrifle", Context.MODE_PRIVATE)
                .getString("L_CURRENT_USER_RESERVE", null));

        TestApp.logIn("stub-token-revoked");
        refresh();
        // The revoked token's error reply must clear the login. Waiting on that avoids guessing
        // how long the reply takes.
        LockscreenServiceTest.until(() -> !LoginInfo.checkLogin(TestApp.app()));
        assertFalse(LoginInfo.checkLogin(TestApp.app()));
        // Still one: the failed refresh added no announcement.
        assertEquals(1, told.size());
    }

    @Test
    public void afterBootTheLockServiceStartsAgainForALoggedInUser() throws Exception {
        TestApp.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        TestApp.settle();
        // Logged out, so the boot broadcast starts nothing.
        assertNull(Shadows.shadowOf(TestApp.app()).getNextStartedService());

        TestApp.logIn("stub-token-0001");
        TestApp.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        TestApp.settle();
        assertEquals(LockscreenService.class.getName(),
                Shadows.shadowOf(TestApp.app()).getNextStartedService().getComponent().getClassName());
        // A crash later restarts it too: the Application hands uncaught exceptions to its own handler.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler().getClass().getName().startsWith(
                TestApp.app().getClass().getName() + "$"));
    }

    /** What the 3-hour alarm sends. */
    private static void refresh() throws InterruptedException {
        // An explicit intent that names the receiver class, so only ScreenDataReceiver gets it.
        TestApp.app().sendBroadcast(new Intent(TestApp.app(), ScreenDataReceiver.class));
        TestApp.settle();
    }
}
