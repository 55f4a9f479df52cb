/*
 * Checks how MainActivity starts under Robolectric against a server started for each test. With a
 * stored session, it fills in the balance, the name, the four tabs and the ten-item drawer, and
 * drawer items either switch tabs or open screens. Without a session, it hands off to
 * LockLoginActivity. If the start permissions are refused, it finishes.
 */
package com.torlerio.whafflock.Activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.torlerio.whafflock.R;
import com.torlerio.whafflock.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import stubserver.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Server server;

    @Before
    public void startServer() throws Exception {
        server = TestApp.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void startShowsTheUsersBalanceTabsAndDrawer() throws Exception {
        // With this session the server reports the name Sam Tester and the balance $6.26 checked
        // below.
        TestApp.logIn("stub-token-0001");
        TestApp.grantStartPermissions();
        Activity activity = TestApp.launch();

        assertEquals("$6.26", ((TextView) activity.findViewById(R.id.txtTotalEarn)).getText().toString());
        assertEquals("Sam Tester", ((TextView) activity.findViewById(R.id.txtId)).getText().toString());
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("Other picks", pager.getAdapter().getPageTitle(3));
        ListView menu = activity.findViewById(R.id.drawerView).findViewById(R.id.listView);
        // The drawer's list is looked up inside drawerView, because the page views also carry a
        // listView id.
        assertEquals(10, menu.getAdapter().getCount());

        // Drawer: "Premium" switches to the Picks tab, "My page" opens the earnings screen.
        menu.performItemClick(null, 2, 2);
        assertEquals(2, pager.getCurrentItem());
        menu.performItemClick(null, 1, 1);
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(EarningActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aLoggedOutUserIsSentToTheLoginPages() throws Exception {
        // No logIn call here, so the app starts with no stored session.
        TestApp.grantStartPermissions();
        Activity activity = TestApp.launch();

        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        // The login pages are started from the main activity, so that activity's own shadow
        // records the intent.
        assertEquals(LockLoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void refusedPermissionsCloseTheApp() {
        TestApp.logIn("stub-token-0001");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // -1 is PackageManager.PERMISSION_DENIED for both results. The request code is 0, and the
        // permission names are left empty.
        activity.onRequestPermissionsResult(0, new String[0], new int[] {-1, -1});
        assertTrue(activity.isFinishing());
    }
}
