/*
 * Follows the phone check that a payout needs, from an Exchange tab row to SmsActivity, and
 * through its rules under Robolectric. The phone's country and line number are set on the shadow
 * TelephonyManager before launch. Confirming before any code has been sent is refused. The code is
 * sent whether or not SMS access is granted. A second request within a minute is refused and the
 * code is kept. A wrong code is refused, and the right one finishes the screen with RESULT_OK. The
 * test reads the real code from the server's state for the session token.
 */
package com.torlerio.whafflock.Activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SmsActivityTest {
    /**
     * Session token used both to log in and to read this user's SMS code from the server's state.
     */
    private static final String TOKEN = "stub-token-0001";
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
    public void aSentCodeIsCheckedWrongOnesRefusedAndTheRightOneVerifiesThePhone() throws Exception {
        TelephonyManager phone = (TelephonyManager) TestApp.app().getSystemService(Context.TELEPHONY_SERVICE);
        Shadows.shadowOf(phone).setNetworkCountryIso("us");
        // With country us and line number +15551234567, the screen shows 5551234567, so the +1
        // prefix is removed for display.
        Shadows.shadowOf(phone).setLine1Number("+15551234567");
        TestApp.logIn(TOKEN);
        TestApp.grantStartPermissions();
        Activity main = TestApp.launch();

        // A payout on the Exchange tab needs the phone check first.
        ViewPager tabs = main.findViewById(R.id.pager);
        tabs.setCurrentItem(1, false);
        TestApp.settle();
        ListView payouts = tabs.findViewById(R.id.listView);
        // The adapter's view at the first position after the headers is the first payout row; its
        // layoutExchage area takes the click.
        payouts.getAdapter().getView(payouts.getHeaderViewsCount(), null, payouts).findViewById(R.id.layoutExchage).performClick();
        TestApp.settle();
        // The SmsActivity start is read from the application's shadow and then built by hand with
        // that same intent, so the screen receives the extras the row put in it.
        Intent check = Shadows.shadowOf(TestApp.app()).getNextStartedActivity();
        assertEquals(SmsActivity.class.getName(), check.getComponent().getClassName());
        ActivityController<SmsActivity> screen = Robolectric.buildActivity(SmsActivity.class, check).setup();
        Activity sms = screen.get();
        assertEquals("5551234567", ((TextView) sms.findViewById(R.id.txtNumber)).getText().toString());
        sms.findViewById(R.id.btnConfirm).performClick();
        // No toast is waited for: the refusal comes straight from the click, before any request is
        // sent.
        assertEquals("Please request a verification code first.", ShadowToast.getTextOfLatestToast());

        // Refusing SMS access still sends the code (it is then typed in by hand).
        sms.findViewById(R.id.btnSend).performClick();
        // Send first asks for RECEIVE_SMS. The answer is handed in with request code 1, so the
        // activity's own request must use 1 for this result to reach it.
        assertEquals(Manifest.permission.RECEIVE_SMS, Shadows.shadowOf(sms).getLastRequestedPermission().requestedPermissions[0]);
        sms.onRequestPermissionsResult(1, new String[] {Manifest.permission.RECEIVE_SMS}, new int[] {PackageManager.PERMISSION_DENIED});
        TestApp.settle();
        assertEquals("The verification code has been sent.", ShadowToast.getTextOfLatestToast());
        // The server records the code it sent for this session, so the test can type it in as the
        // user would.
        String code = server.state().byToken(TOKEN).smsCode();
        assertNotNull(code);
        // Allowed the second time: the server refuses a new code within a minute.
        sms.findViewById(R.id.btnSend).performClick();
        Shadows.shadowOf(TestApp.app()).grantPermissions(Manifest.permission.RECEIVE_SMS);
        sms.onRequestPermissionsResult(1, new String[] {Manifest.permission.RECEIVE_SMS}, new int[] {PackageManager.PERMISSION_GRANTED});
        TestApp.settle();
        assertEquals("Please wait one minute before requesting again.", ShadowToast.getTextOfLatestToast());
        // The refused second request leaves the first code in place, so that code is still the
        // valid one.
        assertEquals(code, server.state().byToken(TOKEN).smsCode());

        ((TextView) sms.findViewById(R.id.txtInputNumber)).setText(code.equals("000000") ? "000001" : "000000");
        sms.findViewById(R.id.btnConfirm).performClick();
        TestApp.settle();
        assertEquals("The verification code is wrong.", ShadowToast.getTextOfLatestToast());
        assertFalse(sms.isFinishing());
        ((TextView) sms.findViewById(R.id.txtInputNumber)).setText(code);
        sms.findViewById(R.id.btnConfirm).performClick();
        TestApp.settle();
        assertTrue(sms.isFinishing());
        // RESULT_OK tells the screen that started the check that the phone is verified.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(sms).getResultCode());
        // Gone from the screen, it stops its countdown timer (which would outlive the test).
        screen.pause().stop().destroy();
    }
}
