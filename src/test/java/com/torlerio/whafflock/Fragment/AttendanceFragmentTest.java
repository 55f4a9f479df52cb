/*
 * Drives the attendance check-in from the main screen against a server started fresh for each
 * test. First, 99 other users sign up and check in through the server's HTTP API. Then the
 * launcher activity is built, and the check-in dialog is opened, clicked and its result handed
 * back to the main screen. The reserve is read straight from the server's state, while the counter
 * and labels are read from the screen. The check-in is then repeated twice: the phone's stored
 * mark refuses it first, then the server refuses it.
 */
package com.torlerio.whafflock.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.torlerio.whafflock.Activity.AttendanceAdActivity;
import com.torlerio.whafflock.R;
import com.torlerio.whafflock.TestApp;
import com.torlerio.whafflock.util.UTCDateUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AttendanceFragmentTest {
    /**
     * Each test gets its own server on TestApp.PORT; stopping it after the test frees the port for
     * the next test's server.
     */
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
    public void todaysAttendanceIsPaidOnceAndRefusedTheSecondTime() throws Exception {
        TestApp.logIn("stub-token-0001");
        TestApp.grantStartPermissions();
        // 99 others plus this user's own check-in make 100, which the three flip digits show as
        // "099" before and "100" after.
        othersCheckIn(99);
        Activity main = TestApp.launch();
        assertEquals("099", count(main));
        // Read from the server's state, not the screen, so the later comparison checks what was
        // credited rather than what is displayed.
        double before = reserve();

        AttendanceAdActivity dialog = openCheckIn(main);
        dialog.findViewById(R.id.btnAttendance).performClick();
        TestApp.settle();
        assertTrue(dialog.isFinishing());
        ShadowActivity shadow = Shadows.shadowOf(dialog);
        // Robolectric does not deliver the finished dialog's result by itself, so its result code
        // and intent are handed to the main activity's shadow to run the main screen's result
        // handling.
        Shadows.shadowOf(main).receiveResult(dialog.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        TestApp.settle();
        // One check-in credits 0.05; the 1e-6 tolerance absorbs floating-point rounding of before
        // + 0.05.
        assertEquals(before + 0.05, reserve(), 1e-6);
        assertEquals("$6.31", text(main, R.id.txtTotalEarn));
        assertEquals(main.getString(R.string.attendance_after), text(main, R.id.txtAttendance));
        assertEquals("100", count(main));

        // Again today: refused on the phone, the dialog stays.
        dialog = openCheckIn(main);
        dialog.findViewById(R.id.btnAttendance).performClick();
        TestApp.settle();
        assertEquals(main.getString(R.string.today_already_complete), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isFinishing());
        // With the phone's mark gone (another phone, cleared data) the server refuses it.
        main.getSharedPreferences("myPrifle", Context.MODE_PRIVATE).edit().remove("today_user_attendace_cnt").commit();
        dialog.findViewById(R.id.btnAttendance).performClick();
        TestApp.settle();
        // The server's refusal reaches the user only as the generic network error toast, and the
        // reserve stays at the single 0.05 credit.
        assertEquals(main.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isFinishing());
        assertEquals(before + 0.05, reserve(), 1e-6);
    }

    /** Taps the check-in panel and shows the dialog it starts. */
    private static AttendanceAdActivity openCheckIn(Activity main) throws InterruptedException {
        main.findViewById(R.id.layoutAttendance).performClick();
        TestApp.settle();
        // The shadow only records the intent startActivity was given; the dialog is built from
        // that intent with setup(), which takes it through create, start and resume.
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(AttendanceAdActivity.class.getName(), next.getComponent().getClassName());
        AttendanceAdActivity dialog = Robolectric.buildActivity(AttendanceAdActivity.class, next).setup().get();
        TestApp.settle();
        return dialog;
    }

    /** Today's check-ins as the three lowest flip digits show them. */
    private static String count(Activity main) {
        StringBuilder digits = new StringBuilder();
        // Only the hundreds, tens and ones places are read, each from the first child of its flip
        // view.
        for (int id : new int[] {R.id.flipHundred, R.id.flipTen, R.id.flipOne}) {
            digits.append(((TextView) ((android.view.ViewGroup) main.findViewById(id)).getChildAt(0)).getText());
        }
        return digits.toString();
    }

    /** Other users sign up and check in today, as their phones send it. */
    private static void othersCheckIn(int users) throws Exception {
        for (int i = 0; i < users; i++) {
            // facebookId and andoridSecureKey differ per loop index, so no two sign-ups repeat;
            // the new user's token is taken from data.ACCESS_TOKEN in the JSON answer.
            String token = new JSONObject(TestApp.post("User/insertUserNew", "facebookId=" + (4000000000000L + i) + "&name=Other&andoridSecureKey=other-" + i))
                    .getJSONObject("data").getString("ACCESS_TOKEN");
            // Sent with the offset UTCDateUtil.getGmttoFloat computes for the running JVM.
            TestApp.post("UserAttendance/Insert", "affuwhaffToken=" + token + "&timeZone=" + UTCDateUtil.getGmttoFloat());
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Looks up the user by the same token logIn stored, so it is the logged-in user's balance.
     */
    private double reserve() {
        return server.state().byToken("stub-token-0001").reserve();
    }
}
