/*
 * Checks the Other Picks tab. Each test runs the server on a private copy of the repository's data
 * folder whose settings.json has IS_KAZOOLINK switched on. The test logs a user in and moves the
 * launcher's pager to that tab. It then taps the list's four rows in turn, reading the toast each
 * shows or the activity each starts.
 */
package com.torlerio.whafflock.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.privinex.sdk.ui.OffersActivity;
import com.torlerio.whafflock.Activity.KazoolinkActivity;
import com.torlerio.whafflock.R;
import com.torlerio.whafflock.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubserver.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class OtherPicksFragmentTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Server server;

    /** The stand-in's data with the Kazoolink row switched on (IS_KAZOOLINK 1). */
    @Before
    public void startServer() throws Exception {
        // TemporaryFolder deletes the copy after the test, so the edit never touches
        // stubs/stubserver/data itself.
        File data = folder.newFolder("data");
        // Only files directly in the folder are copied; if the folder is missing, listFiles
        // returns null and the loop fails with NullPointerException.
        for (File file : new File("stubs/stubserver/data").listFiles()) {
            Files.copy(file.toPath(), new File(data, file.getName()).toPath());
        }
        File settings = new File(data, "settings.json");
        String text = new String(Files.readAllBytes(settings.toPath()), StandardCharsets.UTF_8);
        // A plain text replace that needs the exact `"IS_KAZOOLINK": 0` spacing; with any other
        // spacing nothing changes and the Kazoolink row is not there for the assertions.
        Files.write(settings.toPath(), text.replace("\"IS_KAZOOLINK\": 0", "\"IS_KAZOOLINK\": 1").getBytes(StandardCharsets.UTF_8));
        server = Server.start(TestApp.PORT, data);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void otherPicksListsItsRowsAndOpensEach() throws Exception {
        TestApp.logIn("stub-token-0001");
        // This stored Facebook id is what the offer wall intent later carries as sub_id1.
        TestApp.app().getSharedPreferences("myPrifle", Context.MODE_PRIVATE).edit().putString("id", "1000000000001").commit();
        TestApp.grantStartPermissions();
        Activity activity = TestApp.launch();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(3, false);
        TestApp.settle();
        ListView list = null;
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            // list stays null if no OtherPicksFragment is attached, and the count assertion then
            // fails with NullPointerException.
            if (f instanceof OtherPicksFragment) list = f.getView().findViewById(R.id.listView);
        }
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Kazoolink", list.getAdapter().getItem(3));

        // The video rows ask the server for today's count, then the ad network, whose stand-in has no video.
        assertEquals("Loading Failed", tap(list, 0));
        assertEquals(activity.getString(R.string.fyber_error_toast), tap(list, 1));
        // Neither failed video row starts an activity.
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());

        tap(list, 2);
        Intent wall = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(OffersActivity.class.getName(), wall.getComponent().getClassName());
        assertEquals("1000000000001", wall.getStringExtra("sub_id1"));
        tap(list, 3);
        assertEquals(KazoolinkActivity.class.getName(), Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Taps a row; returns the toast it showed, or null. */
    private static String tap(ListView list, int position) throws InterruptedException {
        // Resetting first makes a null return mean this tap showed no toast, not that an earlier
        // toast was read.
        ShadowToast.reset();
        // A fresh row view from the adapter is passed as the clicked view; position doubles as the
        // row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        TestApp.settle();
        return ShadowToast.getTextOfLatestToast();
    }
}
