/*
 * Tests the Picks tab against the local server. Setup resets the database helper singleton, stores
 * a session and Facebook id, and grants the start permissions. Each test then launches the app and
 * reads the rows in the tab's scrollWrapper layout. One test follows a row's link and sends
 * PACKAGE_ADDED broadcasts to the app's PackageReciever, watching the server credit the reserve.
 * The other opens an offer, relaunches, and checks which rows show a support link.
 */
package com.torlerio.whafflock.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlerio.whafflock.Activity.LinkWebViewActivity;
import com.torlerio.whafflock.R;
import com.torlerio.whafflock.TestApp;
import com.torlerio.whafflock.db.DBOpenHelper;
import com.torlerio.whafflock.receiver.PackageReciever;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TorlerioPicksFragmentTest {
    /**
     * Base URL of the local server, matched against the URLs the Fyber rows hand to the web view.
     */
    private static final String HOST = "http://localhost:" + TestApp.PORT + "/";
    private Server server;

    @Before
    public void startServer() throws Exception {
        server = TestApp.startServer();
        // A JVM-wide property, so the clearProperty in stopServer keeps it from leaking into later
        // tests run in the same JVM.
        System.setProperty("tnk.aes.key", "0123456789abcdef");
        // torlerio.db's helper is a process-wide singleton: this test's app gets a fresh one.
        Field helper = DBOpenHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        // instance is static, so set takes null as its target object.
        helper.set(null, null);
        // As the login screens leave it: the session and the Facebook id.
        TestApp.logIn("stub-token-0001");
        TestApp.app().getSharedPreferences("myPrifle", Context.MODE_PRIVATE).edit().putString("id", "1000000000001").commit();
        TestApp.grantStartPermissions();
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("tnk.aes.key");
    }

    @Test
    public void anOfferedAppInstalledFromItsTnkLinkPaysItsReward() throws Exception {
        Activity activity = TestApp.launch();
        LinearLayout list = picks(activity);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(text(list.getChildAt(i), R.id.txtTitle) + " " + text(list.getChildAt(i), R.id.txtEarnning));
        }
        // Compared as an ordered list of "title price" strings in child order, so a change in
        // sorting fails here as well as a change in a title or price.
        assertEquals(Arrays.asList("Word Ladder +$0.80", "Color Sort +$0.60", "Daily Budget +$0.30", "Travel Notes +$0.15",
                "Puzzle Garden +$1.20", "Recipe Box +$0.50", "Step Counter +$0.40", "Night Radio +$0.25"), rows);

        row(list, "Step Counter").performClick();
        TestApp.settle();
        Intent link = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(LinkWebViewActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.stepcounter", link.getStringExtra("url"));

        double before = reserve();
        // Installing the package whose link was just opened credits exactly its listed +$0.40.
        install("com.example.stepcounter");
        assertEquals(before + 0.40, reserve(), 1e-6);
        // Installed again, or an offered app whose link was never opened: nothing more is paid.
        install("com.example.stepcounter");
        install("com.example.nightradio");
        assertEquals(before + 0.40, reserve(), 1e-6);
    }

    @Test
    public void aFyberOfferOpenedOnceShowsItsSupportLinkFromTheNextLoadOn() throws Exception {
        Activity activity = TestApp.launch();
        View offer = row(picks(activity), "Color Sort");
        assertEquals(View.GONE, offer.findViewById(R.id.supportLink).getVisibility());
        offer.performClick();
        // The click URL points at the local server and carries the offer id and the stored
        // Facebook id as uid.
        assertEquals(HOST + "fyber/click?offer=fy-401&uid=1000000000001",
                Shadows.shadowOf(activity).getNextStartedActivity().getStringExtra("url"));

        // The second launch builds a new activity and fragment, so the visible support link must
        // come from what the first click stored, not from the old views.
        activity = TestApp.launch();
        LinearLayout list = picks(activity);
        // Travel Notes was never opened, so its support link stays hidden.
        assertEquals(View.GONE, row(list, "Travel Notes").findViewById(R.id.supportLink).getVisibility());
        row(list, "Color Sort").findViewById(R.id.supportLink).performClick();
        assertEquals(HOST + "fyber/support", Shadows.shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
    }

    private static LinearLayout picks(Activity activity) throws InterruptedException {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2, false);
        TestApp.settle();
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f instanceof TorlerioPicksFragment) return f.getView().findViewById(R.id.scrollWrapper);
        }
        throw new AssertionError("no Picks tab");
    }

    /**
     * Titles must match exactly and the first match wins; no match fails the test with
     * AssertionError.
     */
    private static View row(LinearLayout list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.equals(text(list.getChildAt(i), R.id.txtTitle))) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + title);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** PACKAGE_ADDED as the system delivers it to the app's receiver that the manifest names for it. */
    private static void install(String packageName) throws Exception {
        // The data URI takes the package:<name> form that PACKAGE_ADDED uses.
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName));
        List<String> receivers = new ArrayList<>();
        // Resolving through the package manager checks that the manifest registers PackageReciever
        // for this action, so the direct onReceive call below stands for the delivery the manifest
        // sets up.
        for (ResolveInfo info : TestApp.app().getPackageManager().queryBroadcastReceivers(added, 0)) {
            receivers.add(info.activityInfo.name);
        }
        assertTrue(receivers.contains(PackageReciever.class.getName()));
        // A new receiver instance per broadcast; settle then lets the requests it starts finish
        // before reserve is read.
        new PackageReciever().onReceive(TestApp.app(), added);
        TestApp.settle();
    }

    private double reserve() {
        return server.state().byToken("stub-token-0001").reserve();
    }
}
