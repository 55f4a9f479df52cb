/*
 * Checks four drawer screens and a push notification of the whafflock app under Robolectric,
 * against the server started by TestApp. Before each test the server starts, a login token and the
 * start permissions are set, and the main activity is launched; open() then clicks its drawer
 * list. Positions 0, 9, 6 and 7 lead to the notices, settings, tutorial and FAQ screens, and
 * adding the xlarge qualifier partway through a test makes the same entries open the tablet
 * variants. Settings are checked both on screen and in the myPrifle shared preferences, while the
 * come-back test drives the GCM receiver and service directly.
 */
package com.torlerio.whafflock.Activity;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.torlerio.whafflock.GCMIntentService;
import com.torlerio.whafflock.R;
import com.torlerio.whafflock.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The drawer's notices, settings, tutorial and FAQ screens (phone and tablet), and the come-back dialog. */
@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest {
    /** The seeded TYPE 1 notices for every country, newest first (not the maintenance notice, TYPE 2). */
    private static final List<String> NOTICES = Arrays.asList("New payout methods", "Welcome to the lock screen rewards");
    /**
     * Started by TestApp.startServer before each test and stopped after it.
     */
    private Server server;
    private Activity main;

    @Before
    public void startApp() throws Exception {
        server = TestApp.startServer();
        // Login and permissions are prepared before TestApp.launch, so the launched activity
        // starts with this state.
        TestApp.logIn("stub-token-0001");
        TestApp.grantStartPermissions();
        main = TestApp.launch();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void noticesListTheSameNoticesOnPhoneAndTabletAndATapOpensOne() throws Exception {
        Activity notices = open(0);
        assertTrue(notices instanceof NoticeActivity);
        // The phone screen lists notices in a RecyclerView; every child's title is read in display
        // order and must equal NOTICES, order included.
        RecyclerView rows = notices.findViewById(R.id.recyclerView);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.txtTitle)).getText().toString());
        }
        assertEquals(NOTICES, titles);
        View first = rows.getChildAt(0);
        // A row starts collapsed; clicking it shows openLayout with the notice body.
        assertEquals(View.GONE, first.findViewById(R.id.openLayout).getVisibility());
        first.performClick();
        assertEquals(View.VISIBLE, first.findViewById(R.id.openLayout).getVisibility());
        assertEquals("Gift codes are now issued right after the request.",
                ((TextView) first.findViewById(R.id.txtDesc)).getText().toString());

        // +xlarge adds to the current qualifiers, so from here on the drawer opens the tablet
        // screens.
        RuntimeEnvironment.setQualifiers("+xlarge");
        Activity dialog = open(0);
        assertTrue(dialog instanceof NoticeTabeltActivity);
        ListView list = dialog.findViewById(R.id.listView);
        titles.clear();
        // Rows are built through the adapter's getView rather than read as children, so every row
        // counts whether or not the ListView has laid it out.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txtTitle)).getText().toString());
        }
        assertEquals(NOTICES, titles);
    }

    @Test
    public void settingsAreStoredAsShownOnPhoneAndTablet() throws Exception {
        Activity settings = open(9);
        assertTrue(settings instanceof SettingActivity);
        // Push starts checked, and one click must uncheck it and store false; reading with default
        // true means the assert only passes if false was actually written.
        settings.findViewById(R.id.layoutPush).performClick();
        assertFalse(((CheckBox) settings.findViewById(R.id.checkPush)).isChecked());
        assertFalse(prefs().getBoolean("push", true));
        // A freshly opened settings screen reads the stored value back, so its box is unchecked
        // too.
        assertFalse(((CheckBox) open(9).findViewById(R.id.checkPush)).isChecked());
        settings.findViewById(R.id.layoutTerms).performClick();
        // The terms screen is the top activity after the click; its btnOk records kr_terms and
        // returns RESULT_OK.
        Activity terms = TestApp.topActivity();
        terms.findViewById(R.id.btnOk).performClick();
        assertTrue(prefs().getBoolean("kr_terms", false));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(terms).getResultCode());

        RuntimeEnvironment.setQualifiers("+xlarge");
        Activity dialog = open(9);
        assertTrue(dialog instanceof SettingTabletActivity);
        CheckBox push = dialog.findViewById(R.id.checkPush);
        CheckBox update = dialog.findViewById(R.id.checkUpdate);
        // The tablet dialog reads the same preferences, so push is still off from the phone step.
        assertFalse(push.isChecked());
        dialog.findViewById(R.id.layoutUpdate).performClick();
        assertFalse(update.isChecked());
        assertFalse(prefs().getBoolean("update", true));
        // Clicking push again turns it back on; here the default is false, so reading true proves
        // the write.
        dialog.findViewById(R.id.layoutPush).performClick();
        assertTrue(push.isChecked());
        assertTrue(prefs().getBoolean("push", false));
    }

    @Test
    public void theTutorialPagesThroughItsThreeScreensAndTheFaqShowsTheServersPage() throws Exception {
        Activity tutorial = open(6);
        ViewPager pages = tutorial.findViewById(R.id.pager);
        TextView next = tutorial.findViewById(R.id.btnNext);
        List<String> titles = new ArrayList<>();
        // Each pass checks the pager is on page i, reads that page's title, then clicks next and
        // settles so the page change completes.
        for (int i = 0; i < 3; i++) {
            assertEquals(i, pages.getCurrentItem());
            // FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<position>,
            // which is how page i's fragment is found.
            View page = ((TutorialActivity) tutorial).getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + pages.getId() + ":" + i).getView();
            titles.add(((TextView) page.findViewById(R.id.txtTitle)).getText().toString());
            next.performClick();
            TestApp.settle();
        }
        assertEquals(Arrays.asList("Unlock and earn", "Complete offers", "Cash out"), titles);
        // After the third click the button reads Start and the tutorial is finishing.
        assertEquals("Start", next.getText().toString());
        assertTrue(tutorial.isFinishing());

        Activity faq = open(7);
        // The FAQ WebView loads the app's host string with Faq appended.
        assertEquals(faq.getString(R.string.host) + "Faq",
                Shadows.shadowOf((WebView) faq.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void theComeBackPushOpensItsRewardDialog() throws Exception {
        Application app = TestApp.app();
        // Built like a GCM delivery: the RECEIVE action with the app's package as category, and
        // type 8 with SAVE_PRICE 0.25 in its data.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("type", "8").putExtra("data", "{\"SAVE_PRICE\":\"0.25\",\"IMG\":\"\",\"RESERVE_GUID\":\"G-1\"}");
        // The receiver is looked up among those registered for this intent, then instantiated and
        // called directly.
        String receiver = app.getPackageManager().queryBroadcastReceivers(message, 0).get(0).activityInfo.name;
        ((BroadcastReceiver) Class.forName(receiver).newInstance()).onReceive(app, message);
        Intent started;
        // Other services may be queued first, so start intents are skipped until the one for
        // GCMIntentService comes up.
        do {
            started = Shadows.shadowOf(app).getNextStartedService();
        } while (!GCMIntentService.class.getName().equals(started.getComponent().getClassName()));
        // Robolectric does not run started services, so the service is built from that intent and
        // sent one start command.
        Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1);
        // Idling every looper runs the work the service posted, including showing the
        // notification.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            Shadows.shadowOf(looper).idle();
        }

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = Shadows.shadowOf(manager).getAllNotifications().get(0);
        // The notification's content intent opens the dialog activity, where SAVE_PRICE 0.25
        // appears as $0.25.
        Intent opens = Shadows.shadowOf(shown.contentIntent).getSavedIntent();
        Activity dialog = Robolectric.buildActivity(NotificationDialogActivity.class, opens).setup().get();
        assertEquals("Welcome back! $0.25 has been added to your balance.",
                ((TextView) dialog.findViewById(R.id.txtNotification)).getText().toString());
    }

    /** Taps a drawer entry and starts the screen it asks for. */
    private Activity open(int position) throws InterruptedException {
        // Each getNextStartedActivity call removes one queued request, so the empty loop drains
        // the queue before this tap adds its own.
        while (Shadows.shadowOf(TestApp.app()).getNextStartedActivity() != null) {
            // earlier screens' requests
        }
        ListView menu = main.findViewById(R.id.drawerView).findViewById(R.id.listView);
        // The position is also passed as the item id.
        menu.performItemClick(null, position, position);
        return TestApp.topActivity();
    }

    /**
     * The settings screens keep their flags in the myPrifle preferences file.
     */
    private static SharedPreferences prefs() {
        return TestApp.app().getSharedPreferences("myPrifle", Context.MODE_PRIVATE);
    }
}
