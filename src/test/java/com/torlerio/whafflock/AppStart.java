package com.torlerio.whafflock;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import stubserver.Server;

/**
 * The README's start command: starts the backend stand-in, then the launcher activity the way
 * Android does (Robolectric is the host), and prints what the screen shows, tab by tab, and the
 * drawer. -Dstart.token=TOKEN starts as the user whose session that is; without it the app starts
 * logged out. Named so that the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Server server = TestApp.startServer();
        try {
            String token = System.getProperty("start.token", "");
            if (!token.isEmpty()) {
                TestApp.logIn(token);
            }
            // As a user who taps "Allow" on both permission prompts.
            TestApp.grantStartPermissions();
            Activity activity = TestApp.launch();
            // A logged-out start opens the first-run login pages above the main screen.
            Activity login = TestApp.topActivity();
            if (login != null) {
                printPages("Login page", login);
                return;
            }
            printPages("Tab", activity);
            if (!activity.isFinishing()) {
                DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
                drawer.openDrawer(activity.findViewById(R.id.drawerView), false);
                TestApp.settle();
                View drawerView = activity.findViewById(R.id.drawerView);
                print("Drawer", drawerView);
                ListView menu = drawerView.findViewById(R.id.listView);
                menu.setSelection(menu.getAdapter().getCount() - 1);
                TestApp.settle();
                print("Drawer, scrolled to its end", drawerView);
            }
        } finally {
            server.stop();
        }
    }

    /** The screen, then each page of its pager as the user pages to it. */
    static void printPages(String title, Activity activity) throws InterruptedException {
        print("Screen", activity);
        ViewPager pager = activity.findViewById(R.id.pager);
        if (pager == null || pager.getAdapter() == null || activity.isFinishing()) {
            return;
        }
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i, false);
            TestApp.settle();
            CharSequence name = pager.getAdapter().getPageTitle(i);
            print(title + " " + (name != null ? name : String.valueOf(i + 1)), pager);
        }
    }

    static void print(String title, Activity activity) {
        print(title + " (" + activity.getClass().getSimpleName() + ")", activity.getWindow().getDecorView());
    }

    static void print(String title, View root) {
        System.out.println("== " + title);
        for (String text : TestApp.visibleTexts(root)) {
            System.out.println("  " + text);
        }
    }
}
