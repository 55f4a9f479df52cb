/*
 * Tests the Exchange tab's payout rows end to end under Robolectric against a server started for
 * each test. startApp logs in, launches the main activity and clears earlier start records. tapRow
 * finds a row in MainExchangeFragment's list and clicks it. pickAmount and confirm drive the
 * dialog that the click opens. openFromDrawer and historyTexts check the results on other screens.
 * The first test passes the phone check through SmsActivity itself; the others call verifyPhone,
 * which posts to the server before launch. Balances are read back from the server's state for the
 * session token.
 */
package com.torlerio.whafflock.Adapter;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torlerio.whafflock.Activity.EarningActivity;
import com.torlerio.whafflock.Activity.ExchageActivity;
import com.torlerio.whafflock.Activity.ExchageBankActivity;
import com.torlerio.whafflock.Activity.ExchagePaypalActivity;
import com.torlerio.whafflock.Activity.ExchangePulsaActivity;
import com.torlerio.whafflock.Activity.MarketMoveAlertActivity;
import com.torlerio.whafflock.Activity.SmsActivity;
import com.torlerio.whafflock.Fragment.MainExchangeFragment;
import com.torlerio.whafflock.R;
import com.torlerio.whafflock.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import stubserver.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The Exchange tab: a payout row, the SMS check, the payout dialogs and the request. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeAdapterTest {
    private static final String TOKEN = "stub-token-0001";
    private Server server;
    /**
     * Set by startApp. tapRow and openFromDrawer read it, so each test must call startApp before
     * using them.
     */
    private Activity main;

    @Before
    public void startServer() throws Exception {
        server = TestApp.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aPayoutRowAsksForTheSmsCheckThenSendsThePaypalRequest() throws Exception {
        startApp();
        TelephonyManager phone = (TelephonyManager) TestApp.app().getSystemService(Context.TELEPHONY_SERVICE);
        Shadows.shadowOf(phone).setNetworkCountryIso("us");
        Shadows.shadowOf(phone).setLine1Number("+15551234567");
        // With RECEIVE_SMS already granted, Send goes straight to the request and no permission
        // answer is needed.
        Shadows.shadowOf(TestApp.app()).grantPermissions(Manifest.permission.RECEIVE_SMS);

        // Drawer "Payout request" shows the Exchange tab.
        assertNull(openFromDrawer(4));
        assertEquals(1, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        // The phone is not yet verified, so this tap leads to SmsActivity and not to the payout
        // dialog.
        tapRow("PayPal");
        Activity sms = TestApp.topActivity();
        assertTrue(sms instanceof SmsActivity);
        sms.findViewById(R.id.btnSend).performClick();
        TestApp.settle();
        ((TextView) sms.findViewById(R.id.txtInputNumber)).setText(server.state().byToken(TOKEN).smsCode());
        sms.findViewById(R.id.btnConfirm).performClick();
        TestApp.settle();
        assertTrue(sms.isFinishing());

        // After the check, the same row opens the PayPal dialog.
        tapRow("PayPal");
        Activity paypal = TestApp.topActivity();
        assertTrue(paypal instanceof ExchagePaypalActivity);
        assertTrue(TestApp.visibleTexts(paypal.getWindow().getDecorView()).contains("5$ (5)"));
        ((TextView) paypal.findViewById(R.id.editAccount)).setText("sam@example.com");
        confirm(paypal);
        assertEquals("Your payout request has been received.", ShadowToast.getTextOfLatestToast());
        // The balance falls from 6.26 to 1.26 after the $5 request. The tolerance is needed
        // because the value is a double.
        assertEquals(1.26, server.state().byToken(TOKEN).reserve(), 1e-6);
        // The first payout that is accepted opens the market review prompt.
        assertTrue(TestApp.topActivity() instanceof MarketMoveAlertActivity);

        // The request shows in My page's history; the Exchange screen shows the lowered balance.
        Activity myPage = openFromDrawer(1);
        assertTrue(myPage instanceof EarningActivity);
        assertTrue(historyTexts(myPage).containsAll(
                Arrays.asList("Requested $5.00", "PAYPAL", "PayPal: sam@example.com")));
        // Drawer item 3 opens the Exchange screen, whose total is loaded again after the payout.
        Activity exchange = openFromDrawer(3);
        assertTrue(exchange instanceof ExchageActivity);
        assertEquals("$1.26", ((TextView) exchange.findViewById(R.id.txtTotalEarn)).getText().toString());
    }

    @Test
    public void payoutDialogsRefuseEmptyFieldsAndAmountsAboveTheBalance() throws Exception {
        // Verifies the phone on the server before launch, so the rows open the payout dialogs
        // directly.
        verifyPhone();
        startApp();

        tapRow("PayPal");
        Activity paypal = TestApp.topActivity();
        paypal.findViewById(R.id.btnOk).performClick();
        assertEquals("Please enter your e-mail address.", ShadowToast.getTextOfLatestToast());
        ((TextView) paypal.findViewById(R.id.editAccount)).setText("sam.example.com");
        paypal.findViewById(R.id.btnOk).performClick();
        assertEquals("Please enter a valid e-mail address.", ShadowToast.getTextOfLatestToast());
        ((TextView) paypal.findViewById(R.id.editAccount)).setText("sam@example.com");
        // Picks the third amount in the list, which is above the 6.26 balance read at launch. The
        // dialog refuses it before any confirm dialog opens, as the null latest dialog shows.
        pickAmount(paypal, 2);
        paypal.findViewById(R.id.btnOk).performClick();
        assertEquals("Your balance is not enough for this amount.", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The server checks the balance too: here it dropped after the dialogs had read it.
        tapRow("Gift card");
        Activity giftCard = TestApp.topActivity();
        // Both dialogs pick their first amount while the balance they read is still 6.26. The
        // PayPal dialog is still alive under the gift-card dialog.
        pickAmount(paypal, 0);
        pickAmount(giftCard, 0);
        // A $5 request made straight through the server lowers the balance to 1.26, so the server
        // refuses the dialogs' requests that follow.
        post("User/InsertRequestUserRefund", "refundType=29&wantPrice=5");
        confirm(paypal);
        // The server's refusal shows as the general network-error toast. The balance is unchanged,
        // the dialog stays open, and no review prompt is started.
        assertEquals("A network error occurred. Please try again later.", ShadowToast.getTextOfLatestToast());
        assertEquals(1.26, server.state().byToken(TOKEN).reserve(), 1e-6);
        assertFalse(paypal.isFinishing());
        assertNull(Shadows.shadowOf(TestApp.app()).getNextStartedActivity());
        // A refused gift card is no exchange: the store review isn't asked for.
        confirm(giftCard);
        assertEquals("A network error occurred. Please try again later.", ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(TestApp.app()).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "in-rID")
    public void inIndonesiaPulsaIsPaidInRupiahAndBankNeedsItsFields() throws Exception {
        verifyPhone();
        startApp();

        tapRow("Mobile top-up Rp10,000");
        Activity pulsa = TestApp.topActivity();
        assertTrue(pulsa instanceof ExchangePulsaActivity);
        assertTrue(TestApp.visibleTexts(pulsa.getWindow().getDecorView()).containsAll(
                Arrays.asList("Telkomsel", "XL", "Indosat")));
        pulsa.findViewById(R.id.btnOk).performClick();
        assertEquals("Please enter your phone number.", ShadowToast.getTextOfLatestToast());
        ((TextView) pulsa.findViewById(R.id.editPhone)).setText("08123456789");
        confirm(pulsa);
        assertEquals("Your payout request has been received.", ShadowToast.getTextOfLatestToast());
        // Rp10,000 is taken from the balance at 15,500 rupiah a dollar: 10000 / 15500 ≈ 0.645,
        // leaving about 5.615. The looser 1e-4 tolerance allows for that conversion.
        assertEquals(6.26 - 10000 / 15500.0, server.state().byToken(TOKEN).reserve(), 1e-4);
        assertTrue(TestApp.topActivity() instanceof MarketMoveAlertActivity);

        tapRow("Bank transfer");
        Activity bank = TestApp.topActivity();
        assertTrue(bank instanceof ExchageBankActivity);
        bank.findViewById(R.id.btnOk).performClick();
        assertEquals("Choose a bank", ShadowToast.getTextOfLatestToast());
        bank.findViewById(R.id.editBank).performClick();
        // Picks the fourth bank in the list dialog, which fills the bank field so that the next
        // check moves on to the account number.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        bank.findViewById(R.id.btnOk).performClick();
        assertEquals("Account number", ShadowToast.getTextOfLatestToast());
        ((TextView) bank.findViewById(R.id.editAccount)).setText("1234567");
        ((TextView) bank.findViewById(R.id.editName)).setText("Sam Tester");
        confirm(bank);
        assertEquals("Your payout request has been received.", ShadowToast.getTextOfLatestToast());
        // Only the first exchange asks for a store review.
        assertNull(Shadows.shadowOf(TestApp.app()).getNextStartedActivity());

        Activity myPage = openFromDrawer(1);
        // In this locale the history shows rupiah with a period as the thousands separator.
        assertTrue(historyTexts(myPage).containsAll(
                Arrays.asList("Requested Rp77.500", "Requested Rp10.000")));
    }

    private void startApp() throws Exception {
        TestApp.logIn(TOKEN);
        TestApp.grantStartPermissions();
        main = TestApp.launch();
        // Clears the start records from launch, so later getNextStartedActivity calls see only
        // starts that the test itself caused.
        Shadows.shadowOf(TestApp.app()).clearNextStartedActivities();
    }

    /** Taps the Exchange tab's row of that title and waits for sms/CheckedSmsAuth. */
    private void tapRow(String title) throws Exception {
        ListView list = null;
        // Searches the main activity's fragments for MainExchangeFragment. If it is missing, list
        // stays null and the next line throws.
        for (Fragment f : ((AppCompatActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof MainExchangeFragment) list = f.getView().findViewById(R.id.listView);
        }
        ListAdapter adapter = list.getAdapter();
        // Builds each row through the adapter, headers included. Rows without a txtExchage view
        // are skipped by the null check.
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView text = row.findViewById(R.id.txtExchage);
            if (text != null && title.contentEquals(text.getText())) {
                row.findViewById(R.id.layoutExchage).performClick();
                TestApp.settle();
                return;
            }
        }
        // Fails the test with the missing title rather than silently clicking nothing.
        throw new AssertionError("no row " + title);
    }

    private static void pickAmount(Activity dialog, int index) {
        ListView list = dialog.findViewById(R.id.listView);
        // The index counts payout amounts only; the list's header count is added to reach the
        // matching adapter position.
        list.getAdapter().getView(index + list.getHeaderViewsCount(), null, list).findViewById(R.id.layoutFirst).performClick();
    }

    /** OK, then the confirm dialog's OK, then waits for the request. */
    private static void confirm(Activity dialog) throws Exception {
        dialog.findViewById(R.id.btnOk).performClick();
        // The first OK opens a confirm alert, and only its positive button sends the request,
        // which settle then waits for.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.settle();
    }

    private Activity openFromDrawer(int position) throws Exception {
        ListView menu = main.findViewById(R.id.drawerView).findViewById(R.id.listView);
        // performItemClick with a null view gives the drawer's handler the position and id alone.
        menu.performItemClick(null, position, position);
        return TestApp.topActivity();
    }

    /** What the payout history tab (page 0) shows. */
    private static List<String> historyTexts(Activity myPage) {
        ViewPager pager = myPage.findViewById(R.id.pager);
        // Page 0 is the payout history. Switching to it without animation makes its texts the ones
        // collected.
        pager.setCurrentItem(0, false);
        return TestApp.visibleTexts(pager);
    }

    /** Passes the stand-in's SMS check as SmsActivity does (the first test goes through the screen). */
    private void verifyPhone() throws Exception {
        // Asks for a code and confirms it with the value from the server's state, as SmsActivity
        // would, using country 62 and number 8123456789.
        post("LockScreen/GetSmsAuthNumber", "countryNumber=62&mobileNumber=8123456789");
        post("LockScreen/ConfirmSmsAuth", "countryNumber=62&mobileNumber=8123456789&authNumber="
                + server.state().byToken(TOKEN).smsCode());
    }

    private static void post(String path, String body) throws Exception {
        // Each direct request carries the session token first, so the server applies it to this
        // test's user.
        TestApp.post(path, "affuwhaffToken=" + TOKEN + "&" + body);
    }
}
