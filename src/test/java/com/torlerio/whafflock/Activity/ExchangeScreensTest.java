/*
 * Checks the payout side of the app: my page and the Exchange screen reached from the drawer, and
 * the coin payout screen started directly. The first two tests post a payout request straight to
 * the server before launching, then read what each pager tab shows after switching to it. The
 * requested refundType comes back in the coupon code: 29 gives C29-0001-0001 and 31 gives
 * C31-0001-0001. The coin test walks the screen's checks in order: empty address, scanned address,
 * then balance.
 */
package com.torlerio.whafflock.Activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torlerio.whafflock.Fragment.CouponFragment;
import com.torlerio.whafflock.R;
import com.torlerio.whafflock.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import stubserver.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** My page and the Exchange screen from the drawer, and the coin payout screen. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeScreensTest {
    /**
     * Started before and stopped after each test; requestPayout writes to it at TestApp.PORT.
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
    public void myPageShowsPayoutsEarningsAndCouponsFromTheServer() throws Exception {
        // Runs before openFromDrawer launches the app, so the screens load with this payout
        // already stored.
        requestPayout("refundType=29&wantPrice=5");
        Activity myPage = openFromDrawer(1);
        assertTrue(myPage instanceof EarningActivity);

        assertEquals("$1.26", ((TextView) myPage.findViewById(R.id.txtTotalEarn)).getText().toString());
        // Tab 0 lists payouts, tab 1 earnings and tab 2 coupons; page() switches to each tab
        // before reading it.
        assertTrue(page(myPage, 0).containsAll(Arrays.asList("Paid $5.00", "GIFT CARD")));
        assertTrue(page(myPage, 1).containsAll(Arrays.asList("+$5.00", "Welcome bonus", "+$1.20", "Tutorial reward")));
        assertTrue(page(myPage, 2).containsAll(Arrays.asList("C29-0001-0001", "A gift card code, issued at once.")));
        // Coupon colour 4 goes to the colour view, the logo to the logo view.
        ImageView colour = null;
        // Every fragment is checked, and the last CouponFragment found supplies the colour view.
        for (Fragment f : ((EarningActivity) myPage).getSupportFragmentManager().getFragments()) {
            if (f instanceof CouponFragment) colour = f.getView().findViewById(R.id.img_coupon_color);
        }
        // getCreatedFromResId gives the drawable resource the image was set from.
        assertEquals(R.drawable.coupon_blue_middle, Shadows.shadowOf(colour.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theExchangeScreenShowsHistoryCouponsAndTheBalance() throws Exception {
        // refundType 31 yields the STORE GIFT CODE payout and coupon C31-0001-0001, where 29 in
        // the test above gave GIFT CARD and C29-0001-0001.
        requestPayout("refundType=31&wantPrice=5");
        Activity exchange = openFromDrawer(3);
        assertTrue(exchange instanceof ExchageActivity);

        assertEquals("$1.26", ((TextView) exchange.findViewById(R.id.txtTotalEarn)).getText().toString());
        assertTrue(page(exchange, 0).containsAll(Arrays.asList("Paid $5.00", "STORE GIFT CODE")));
        assertTrue(page(exchange, 1).contains("C31-0001-0001"));
    }

    @Test
    public void theCoinScreenShowsThePriceScansTheWalletAndChecksTheBalance() throws Exception {
        // The screen is built directly, not reached through openFromDrawer, so the login is set
        // here.
        TestApp.logIn("stub-token-0001");
        Intent intent = new Intent(TestApp.app(), ExchangeCoinActivity.class)
                .putExtra("title", "Bitcoin").putExtra("refundName", "Bitcoin").putExtra("refundType", 43)
                .putExtra("array", new String[] {"10$", "20$"});
        Activity coin = Robolectric.buildActivity(ExchangeCoinActivity.class, intent).setup().get();
        // Settling lets the price request finish before the price text is read.
        TestApp.settle();
        assertEquals("Current price: 43250.10 USD", ((TextView) coin.findViewById(R.id.txtCoinPrice)).getText().toString());

        // Pressing OK with an empty address only shows a toast.
        coin.findViewById(R.id.btnOk).performClick();
        assertEquals("Please enter your wallet address.", ShadowToast.getTextOfLatestToast());
        coin.findViewById(R.id.btnQrcode).performClick();
        // The QR button starts the barcode scanner for a result; receiveResult then hands back a
        // scan the way that scanner would, with SCAN_RESULT and its format.
        Intent scan = Shadows.shadowOf(coin).getNextStartedActivityForResult().intent;
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", scan.getComponent().getClassName());
        Shadows.shadowOf(coin).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "1BoatSLRHtKNngkdXEeobR76b53LETtpyT").putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        assertEquals("1BoatSLRHtKNngkdXEeobR76b53LETtpyT", ((TextView) coin.findViewById(R.id.editAccount)).getText().toString());
        // With an address filled in, OK goes on to the balance check, which fails for this
        // account.
        coin.findViewById(R.id.btnOk).performClick();
        assertEquals("Your balance is not enough for this amount.", ShadowToast.getTextOfLatestToast());
    }

    private Activity openFromDrawer(int position) throws Exception {
        TestApp.logIn("stub-token-0001");
        TestApp.grantStartPermissions();
        Activity main = TestApp.launch();
        // Clears requests queued by the launch so the next started activity is the drawer's.
        Shadows.shadowOf(TestApp.app()).clearNextStartedActivities();
        ListView menu = main.findViewById(R.id.drawerView).findViewById(R.id.listView);
        // The position is also passed as the id; 1 opens my page and 3 the Exchange screen.
        menu.performItemClick(null, position, position);
        return TestApp.topActivity();
    }

    /** What a tab of the screen's pager shows once the user has moved to it. */
    private static List<String> page(Activity activity, int index) {
        ViewPager pager = activity.findViewById(R.id.pager);
        // false switches without smooth scrolling, so the tab is current at once.
        pager.setCurrentItem(index, false);
        return TestApp.visibleTexts(pager);
    }

    /** A payout request made before the app starts (as the app's dialogs send it). */
    private static void requestPayout(String body) throws Exception {
        // Posts straight to the server's refund endpoint, without going through the app.
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + TestApp.PORT + "/User/InsertRequestUserRefund").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // The form body always carries the stub-token-0001 token, the one openFromDrawer logs
            // in with.
            out.write(("affuwhaffToken=stub-token-0001&" + body).getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream sends the request and waits for the response; closing it releases the
        // connection.
        c.getInputStream().close();
    }
}
