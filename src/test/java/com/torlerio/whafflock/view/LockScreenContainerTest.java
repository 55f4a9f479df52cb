/*
 * Plays the overlay lock screen as a logged-in user meets it. Each test launches the app, starts
 * LockscreenService with the intent the app started, turns the screen off and waits for exactly
 * one LockScreenContainer window. The container's outer ViewPager has the unlock side at page 0
 * and the landing side at page 2, which opens the current card's URL; the card pager,
 * LockScreenView, is one of its children. The stub server's state is read back to check the reward
 * balance and the article log. Setup registers a custom-tabs browser, and one test takes it away
 * to check the plain VIEW fallback.
 */
package com.torlerio.whafflock.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.customtabs.ICustomTabsCallback;
import android.support.customtabs.ICustomTabsService;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.torlerio.whafflock.PagerAdapter.LockPagerAdapter2;
import com.torlerio.whafflock.TestApp;
import com.torlerio.whafflock.service.LockscreenService;
import com.torlerio.whafflock.service.LockscreenServiceTest;
import com.torlerio.whafflock.util.ScreenDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The overlay lock screen as a logged-in user meets it after the screen goes off. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenContainerTest {
    /**
     * The account whose reserve the server reports through reserve().
     */
    private static final String TOKEN = "stub-token-0001";
    private static final String CUSTOM_TABS = "android.support.customtabs.action.CustomTabsService";
    private static final String BROWSER = "com.android.chrome";
    private Server server;

    @Before
    public void startApp() throws Exception {
        // Reset first, so the service and the database are built with this test's Application.
        LockscreenServiceTest.resetSingletons();
        server = TestApp.startServer();
        TestApp.logIn(TOKEN);
        TestApp.grantStartPermissions();
        // Overlays must be allowed, or no lock window is added on screen-off.
        ShadowSettings.setCanDrawOverlays(true);
        // A browser with a custom-tabs service, as most phones have.
        Shadows.shadowOf(TestApp.app()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(CUSTOM_TABS).setPackage(BROWSER), new ComponentName(BROWSER, "CustomTabs"), new Browser());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void screenOffShowsTheServersCardsAndTheUnlockSidePaysTheReward() throws Exception {
        LockScreenContainer lock = screenOff();
        LockScreenView content = content(lock);
        List<String> seen = new ArrayList<>();
        // Visits every card. setCurrentItem with smooth scroll off moves straight to the page, and
        // settle lets the selection callbacks run.
        for (int i = 0; i < content.mVerticalViewPager.getAdapter().getCount(); i++) {
            content.mVerticalViewPager.setCurrentItem(i, false);
            TestApp.settle();
            // The view's own position field follows the selected page.
            assertEquals(i, content.mViewPagerPosition);
            seen.addAll(TestApp.visibleTexts(content.getSelectedScreenInfo()));
        }
        assertTrue(seen.toString(), seen.contains("Morning stretch in five minutes"));
        assertTrue(seen.toString(), seen.contains("Rooftop gardens across the city"));
        assertTrue(seen.toString(), seen.contains("Step Counter"));
        assertFalse(seen.toString(), seen.contains("Kimchi at home, step by step"));
        assertFalse(seen.toString(), seen.contains("Withdrawn story"));
        // A sticky broadcast stays available after it is sent; a level of 45 on a scale of 100 is
        // shown as "45%".
        TestApp.app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 100));
        TestApp.settle();
        List<String> shown = TestApp.visibleTexts(lock);
        // The label's 1.00¢ matches the 0.01 that unlocking adds to the server reserve below.
        assertTrue(shown.toString(), shown.contains("Unlock +1.00¢") && shown.contains("45%") && shown.contains("72℉"));

        // A volume key counts as use of the dimmed lock screen and brightens it again.
        LockscreenService.getWindowLayoutParams().screenBrightness = 0.3f;
        lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // -1 is WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, so the key press drops the
        // dimmed override.
        assertEquals(-1f, LockscreenService.getWindowLayoutParams().screenBrightness, 0f);

        double before = reserve();
        // Page 0 is the unlock side.
        pager(lock).setCurrentItem(0);
        // Runs two seconds of delayed main-looper work, so the timed steps after the swipe can
        // run.
        idle(2);
        // The reward reaches the server on other threads, so the test waits until the balance
        // rises.
        LockscreenServiceTest.until(() -> reserve() > before);
        assertEquals(before + 0.01, reserve(), 1e-9);
        // Unlocking removed the lock window.
        assertTrue(windows().isEmpty());
    }

    @Test
    public void theLandingSideOpensTheCardsUrlInACustomTabOrElseTheBrowser() throws Exception {
        Intent opened = land(screenOff(), "scr-0002");
        assertEquals(BROWSER, opened.getPackage());
        // The session extra shows the URL was opened as a custom tab tied to a service session.
        assertTrue(opened.hasExtra("android.support.customtabs.extra.SESSION"));
        assertEquals("https://example.com/stories/city-gardens", opened.getDataString());
        assertTrue(windows().isEmpty());
        // The article sequence in the server log identifies the card that was opened.
        LockscreenServiceTest.until(() -> serverLogs().contains("\"articleSeq\":\"1002\""));
        assertTrue(serverLogs(), serverLogs().contains("\"articleSeq\":\"1002\""));

        // Without a custom-tabs browser, the card opens in a plain VIEW intent.
        Shadows.shadowOf(TestApp.app()).declareActionUnbindable(CUSTOM_TABS);
        // The previous lock closed on landing, so this screen-off adds a new window.
        TestApp.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(2);
        opened = land((LockScreenContainer) windows().get(0), "scr-0001");
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // No package, so any browser may handle the intent.
        assertEquals(null, opened.getPackage());
        assertEquals("https://example.com/stories/morning-stretch", opened.getDataString());
    }

    @Test
    public void withAPatternSetOnlyTheRightPatternUnlocks() throws Exception {
        // commit writes the preferences at once, before the lock screen is built. The pattern
        // "1236" means cells 1, 2, 3 and then 6.
        PreferenceManager.getDefaultSharedPreferences(TestApp.app()).edit()
                .putBoolean("isPatternLock", true).putString("pattern", "1236").commit();
        LockScreenContainer lock = screenOff();
        // With a pattern set, page 0 shows the pattern view instead of unlocking right away.
        pager(lock).setCurrentItem(0);
        TestApp.settle();
        LockPattern pattern = lock.findViewById(com.torlerio.whafflock.R.id.lockPatternView);
        double before = reserve();

        // 1-4-7-8 is the wrong path, so the window stays and no reward is paid.
        draw(pattern, 1, 4, 7, 8);
        idle(2);
        assertEquals(1, windows().size());
        assertEquals(before, reserve(), 1e-9);

        // The right path unlocks, and only then is the reward paid.
        draw(pattern, 1, 2, 3, 6);
        idle(2);
        assertTrue(windows().isEmpty());
        LockscreenServiceTest.until(() -> reserve() > before);
        assertEquals(before + 0.01, reserve(), 1e-9);
    }

    /** Pages to the card with that GUID, swipes to the landing side and returns what it opened. */
    private static Intent land(LockScreenContainer lock, String guid) throws Exception {
        LockScreenView content = content(lock);
        LockPagerAdapter2 cards = (LockPagerAdapter2) content.mVerticalViewPager.getAdapter();
        // Stops on the card with that GUID; if none matches, the last card stays selected.
        for (int i = 0; i < cards.getCount(); i++) {
            content.mVerticalViewPager.setCurrentItem(i, false);
            if (guid.equals(cards.getLayout(i).getScreenInfo().SCREEN_CONTENTS_GUID)) break;
        }
        // Drops the activities started before, such as the launch, so the next one read is the
        // landing's.
        Shadows.shadowOf(TestApp.app()).clearNextStartedActivities();
        // Page 2 is the landing side.
        pager(lock).setCurrentItem(2);
        idle(1);
        return Shadows.shadowOf(TestApp.app()).getNextStartedActivity();
    }

    /** Starts the app as a logged-in user, the lock service it starts, and turns the screen off. */
    private LockScreenContainer screenOff() throws Exception {
        TestApp.launch();
        Intent service;
        // Skips the other services the app starts, in order, until it reaches the lock service's
        // intent.
        do {
            service = Shadows.shadowOf(TestApp.app()).getNextStartedService();
        } while (!service.getComponent().getClassName().equals(LockscreenService.class.getName()));
        // Robolectric only records started services, so the lock service is built by hand with the
        // intent the app sent.
        Robolectric.buildService(LockscreenService.class, service).create().startCommand(0, 1);
        TestApp.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The screen-off refresh reaches the cards while the screen is still off.
        LockscreenServiceTest.until(() -> !ScreenDatabase.getIntance(TestApp.app()).getScreenList().isEmpty());
        idle(2);
        // Exactly one lock window, or the test stops here.
        assertEquals(1, windows().size());
        return (LockScreenContainer) windows().get(0);
    }

    /** The lock screen windows (the app's own activity window left aside). */
    private static List<View> windows() {
        WindowManager wm = (WindowManager) TestApp.app().getSystemService(Context.WINDOW_SERVICE);
        List<View> lock = new ArrayList<>();
        for (View view : ((ShadowWindowManagerImpl) Shadows.shadowOf(wm)).getViews()) {
            if (view instanceof LockScreenContainer) lock.add(view);
        }
        return lock;
    }

    private static ViewPager pager(LockScreenContainer lock) {
        // The outer pager is the container's first child.
        return (ViewPager) lock.getChildAt(0);
    }

    private static LockScreenView content(LockScreenContainer lock) {
        ViewPager pager = pager(lock);
        // Searches the outer pager's children for the card pager and fails if none is found.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof LockScreenView) return (LockScreenView) pager.getChildAt(i);
        }
        throw new AssertionError("no card pager");
    }

    /** Drags a finger over the given cells (numbered 1-9 row by row). */
    private static void draw(LockPattern pattern, int... cells) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            // Cells are numbered from 1, and the pattern's children run row by row from index 0,
            // so cell 4 is child 3.
            View cell = pattern.getChildAt(cells[i] - 1);
            // The centre of the cell in the pattern view's coordinates.
            float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
            // The first cell gets DOWN and later cells get MOVE; the last cell also gets UP, which
            // ends the gesture.
            pattern.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == cells.length - 1) pattern.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        }
    }

    private double reserve() {
        // The server's balance for TOKEN, which is what the reward calls change.
        return server.state().byToken(TOKEN).reserve();
    }

    /** What the stand-in logged (the article log has no other trace). */
    private String serverLogs() {
        try {
            // The server state keeps its log in a private "logs" field, read here by reflection
            // and searched as text.
            Field logs = server.state().getClass().getDeclaredField("logs");
            logs.setAccessible(true);
            return logs.get(server.state()).toString();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void idle(int seconds) throws InterruptedException {
        TestApp.settle();
        // idleFor moves the main looper's clock forward and runs the delayed messages. The settles
        // before and after pick up work from other threads.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        TestApp.settle();
    }

    /** The browser's custom-tabs service: it warms up and opens sessions. */
    private static class Browser extends ICustomTabsService.Stub {
        @Override public boolean warmup(long flags) { return true; }
        @Override public boolean newSession(ICustomTabsCallback callback) { return true; }
        @Override public boolean mayLaunchUrl(ICustomTabsCallback c, Uri url, Bundle extras, List<Bundle> others) { return true; }
        @Override public Bundle extraCommand(String command, Bundle args) { return null; }
        @Override public boolean updateVisuals(ICustomTabsCallback c, Bundle bundle) { return true; }
        /**
         * Post-message channels and relationship checks are refused; nothing in these tests uses
         * them.
         */
        @Override public boolean requestPostMessageChannel(ICustomTabsCallback c, Uri origin) { return false; }
        @Override public int postMessage(ICustomTabsCallback c, String message, Bundle extras) { return -1; }
        @Override public boolean validateRelationship(ICustomTabsCallback c, int relation, Uri origin, Bundle extras) { return false; }
    }
}
