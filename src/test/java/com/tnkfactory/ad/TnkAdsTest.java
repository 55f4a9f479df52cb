/*
 * Drives each ad format of the com.tnkfactory.ad SDK end to end under Robolectric: the ad list and
 * its detail page, the ad wall dialog, install and referral payments through TnkReceiver, and
 * banner, interstitial, native and video ads. Each test calls a TnkPublisher or NativeAdManager
 * entry point on the one Activity built in setUp. It waits until the statically imported events
 * list holds the expected entries, taps the resulting views, and then checks their texts, the
 * intents they started and what the local TnkServer recorded as payments, points or logs. setUp
 * runs in a fixed order: the server first, then the system property naming it, then the cleared
 * events list and the advertising id, and only then the host Activity.
 */
package com.tnkfactory.ad;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torlerio.whafflock.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.TnkServer;

import static com.tnkfactory.TnkExample.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SDK's jobs as com.tnkfactory.TnkExample runs them (its helpers), against the stand-in TnkServer. */
@RunWith(RobolectricTestRunner.class)
public class TnkAdsTest {

    /**
     * Started fresh for each test and stopped in tearDown; its payments(), points() and logs() are
     * what the receiver, banner and interstitial tests assert on.
     */
    private TnkServer server;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        // The port is TestApp.PORT offset by 4, so it differs from the port the app's own server
        // answers on in ExchangeScreensTest.
        server = TnkServer.start(TestApp.PORT + 4);
        // Set before any SDK call in the tests, since the checks on server.payments() and
        // server.logs() depend on the SDK's requests reaching this URL.
        System.setProperty("tnkfactory.ad.server", server.url());
        // events is static and shared by every test, so it is emptied here; otherwise a check such
        // as contains("list onClose(0)") could pass on an entry left by an earlier test.
        events.clear();
        provideAdvertisingId();
        // setup() takes the Activity through create, start and resume, so its content view exists
        // before tests add views to android.R.id.content.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the ad list, agrees to the notice, opens the first ad's detail page. */
    private AdListView openDetail() throws Exception {
        TnkPublisher.showAdList(host, null, "무료 포인트", listener("list"));
        settle();
        AdListView list = AdListView.getCurrentView(host);
        // The list cells only appear after view 204 is clicked, which is why the wait for cell 0's
        // title comes after the click.
        host.findViewById(204).performClick();
        waitFor(() -> cellTitle(list, 0) != null);
        cell(list, 0).performClick();
        // The detail page counts as loaded once view 96 exists and view 1001 has non-empty text.
        waitFor(() -> host.findViewById(96) != null && !"".equals(text(host, 1001) + ""));
        // Dispatched by hand so that view 96 gets the VISIBLE window-visibility callback before
        // the tests use the page.
        host.findViewById(96).dispatchWindowVisibilityChanged(View.VISIBLE);
        return list;
    }

    @Test
    public void adListShowsTheStandInsAdsAndOpensADetail() throws Exception {
        AdListView list = openDetail();
        assertTrue(events.contains("list onShow()"));
        assertEquals("퍼즐\u00A0가든", cellTitle(list, 0));
        assertEquals("550 P", text(cell(list, 0), 3));
        assertEquals("가계부\u00A0노트", cellTitle(list, 1));
        assertEquals("퍼즐 가든", text(host, 1001));
        assertEquals("앱 설치하기", text(host, 1010));
        assertEquals("무료 포인트", text(list, 1));
        // Closing through the list's own close button reports 0 to onClose, unlike the wall's left
        // button (2) and ad clicks (1) in the other tests.
        list.getCloseButton().performClick();
        settle();
        assertTrue(events.contains("list onClose(0)"));
    }

    @Test
    public void adWallDialogShowsTheStandInsAdsAndItsLeftButtonCloses() throws Exception {
        // The title string ends up at view 1 and the third string on the left button, view 7, as
        // the asserts below check.
        TnkPublisher.showAdWall(host, true, listener("wall"), "오늘의 추천앱", "닫기", "취소");
        settle();
        AdWallView wall = AdWallView.findIn(host);
        ViewGroup grid = (ViewGroup) wall.findViewById(9);
        // Waits until the grid at view 9 has a first cell whose view 1 has text, so the ads have
        // arrived before anything is checked.
        waitFor(() -> grid.getChildCount() > 0 && !"".equals(text(grid.getChildAt(0), 1) + ""));
        assertEquals("오늘의 추천앱", text(wall, 1));
        assertEquals("취소", text(wall, 7));
        wall.findViewById(7).performClick();
        settle();
        assertTrue(events.contains("wall onClose(2)"));
    }

    @Test
    public void receiverPaysInstallOnceThenStartAndActionWithTheReferrer() throws Exception {
        openDetail();
        // Clicking the install button at view 1010 starts an activity whose data URI carries the
        // package name in its id query parameter.
        host.findViewById(1010).performClick();
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        String pkg = shadowOf(host).getNextStartedActivity().getData().getQueryParameter("id");
        assertEquals("com.sample.puzzlegarden", pkg);
        // The package is registered with the shadow PackageManager before the broadcast, as a real
        // install would be.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(host.getPackageManager()).installPackage(info);
        // setClass makes the broadcast explicit, so it goes straight to TnkReceiver.
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)).setClass(host, TnkReceiver.class);
        host.sendBroadcast(added);
        // Installs are paid once: after the first payment, sending the same broadcast again and
        // waiting only 3000 ms must still leave exactly one payment.
        waitFor(() -> server.payments().size() >= 1, 20000);
        host.sendBroadcast(added);
        waitFor(() -> server.payments().size() >= 2, 3000);
        assertEquals(1, server.payments().size());
        // The first payment is 300 points for app 1001, campaign 0.
        assertTrue(server.payments().get(0), server.payments().get(0).contains("paid 300 to " + DEVICE + " for 퍼즐 가든 (app 1001, campaign 0, install)"));

        // The referrer is URL-encoded; it is sent before the start and action requests because the
        // payments at indexes 1 and 2 must carry tnk_ref 77 and tnk_sid sid-demo.
        host.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setClass(host, TnkReceiver.class)
                .putExtra("referrer", "tnk_ref%3D77%26tnk_sid%3Dsid-demo"));
        // app_hex 3e9 is 1001 in hexadecimal (3×256 + 14×16 + 9), the same app id as the install
        // payment.
        host.sendBroadcast(new Intent("com.tnkfactory.action.PAY_FOR_START").setClass(host, TnkReceiver.class)
                .putExtra("app_hex", "3e9").putExtra("adid", DEVICE));
        // Each request waits for its own payment, so they arrive in install, start, action order,
        // matching the indexes asserted below.
        waitFor(() -> server.payments().size() >= 2, 20000);
        host.sendBroadcast(new Intent("com.tnkfactory.action.PAY_FOR_ACTION").setClass(host, TnkReceiver.class)
                .putExtra("actn_nm", "tutorial").putExtra("app_hex", "3e9").putExtra("adid", DEVICE));
        waitFor(() -> server.payments().size() >= 3, 20000);
        List<String> paid = server.payments();
        assertEquals(3, paid.size());
        assertTrue(paid.get(1), paid.get(1).contains("campaign 1, app start (tnk_ref 77, tnk_sid sid-demo)"));
        assertTrue(paid.get(2), paid.get(2).contains("campaign 2, action tutorial (tnk_ref 77, tnk_sid sid-demo)"));
        // The device total of 550 sums all three payments; the install alone gave 300, so start
        // and action together gave 250.
        assertEquals(550, server.points(DEVICE));
    }

    @Test
    public void bannerLoadsShowsOpensItsPageAndCloses() throws Exception {
        // slot receives the banner image; close is a separate plain View handed to showBanner, and
        // clicking it is what produces onClose(0).
        FrameLayout slot = new FrameLayout(host);
        View close = new View(host);
        ViewGroup content = (ViewGroup) host.findViewById(android.R.id.content);
        // -1 is MATCH_PARENT, so the slot is full width and 60 px high.
        content.addView(slot, new FrameLayout.LayoutParams(-1, 60));
        content.addView(close);
        // loadBanner only fetches the ad; it is shown by the later showBanner call for the same
        // placement name, main_banner.
        TnkPublisher.loadBanner(host, "main_banner", listener("banner"));
        waitFor(got("banner onLoad()"));
        TnkPublisher.showBanner(host, "main_banner", slot, close, listener("banner"));
        waitFor(() -> events.contains("banner onShow()") && slot.findViewById(R.id.container) != null);
        ImageView image = (ImageView) slot.findViewById(R.id.container);
        assertNotNull(image.getDrawable());
        image.performClick();
        settle();
        // The image click loads a landing URL in a WebView inside the slot; its path holds the app
        // package, ad 1005 and the device id.
        assertTrue(shadowOf(findWebView(slot)).getLastLoadedUrl().contains("/landing/com.torlerio.whafflock/1005/" + DEVICE + "/"));
        close.performClick();
        settle();
        assertTrue(events.contains("banner onClose(0)"));
        // Showing the banner makes the server log an impression of ad 1005.
        assertTrue(server.logs().contains("impression of ad 1005 (placement 26, banner-basic) from " + DEVICE));
    }

    @Test
    public void interstitialLoadsShowsAndItsClickGoesToTheMarket() throws Exception {
        // Same load-then-show order as the banner: showInterstitial is called only after onLoad
        // for main_popup.
        TnkPublisher.prepareInterstitial(host, "main_popup", listener("popup"));
        waitFor(got("popup onLoad()"));
        TnkPublisher.showInterstitial(host, "main_popup", listener("popup"));
        waitFor(got("popup onShow()"));
        InterstitialAdView shown = find(host.findViewById(android.R.id.content), InterstitialAdView.class);
        assertNotNull(((ImageView) shown.findViewById(2)).getDrawable());
        assertEquals("적립받기", text(shown, 24));
        // Clicking the image at view 2 closes the interstitial with code 1 and starts a market
        // intent for ad 1003's package, which the server logs as a join.
        shown.findViewById(2).performClick();
        waitFor(got("popup onClose(1)"));
        assertEquals("market://details?id=com.sample.dailycheck", shadowOf(host).getNextStartedActivity().getDataString());
        assertTrue(server.logs().contains("join of ad 1003 from " + DEVICE));
    }

    @Test
    public void nativeAdLoadsShowsAndItsClickOpensTheLanding() throws Exception {
        NativeAdManager natives = new NativeAdManager(host, "feed", 5);
        natives.setListener(listener("set"));
        natives.prepareAds(2);
        // The manager must report onLoad before an item is asked for below.
        waitFor(got("set onLoad()"));
        FrameLayout slot = new FrameLayout(host);
        ((ViewGroup) host.findViewById(android.R.id.content)).addView(slot);
        NativeAdItem ad = natives.newAdItem(null);
        ad.attachLayout(slot);
        // prepareAd fills the slot asynchronously; a child view appearing in the slot marks it
        // done.
        ad.prepareAd();
        waitFor(() -> slot.getChildCount() > 0);
        assertEquals("가계부 노트", text(slot, 2));
        assertNotNull(((ImageView) slot.findViewById(1)).getDrawable());
        slot.getChildAt(0).performClick();
        settle();
        Intent browser = shadowOf(host).getNextStartedActivity();
        // The click opens a browser intent on the server's landing path for ad 1002, and following
        // that URL with visit must end at the moneynote market URL.
        assertTrue(browser.getDataString(), browser.getDataString().startsWith(server.url() + "landing/com.torlerio.whafflock/1002/"));
        assertTrue(visit(browser.getDataString()).endsWith("market://details?id=com.sample.moneynote"));
    }

    @Test
    public void videoPlaysToItsEndThenTheEndCardGoesToTheMarket() throws Exception {
        // The one listener goes to loadVideo; showVideo takes none, so every video event arrives
        // through it.
        VideoAdListener video = videoListener("video");
        TnkPublisher.loadVideo(host, "main_video", video);
        waitFor(got("video onLoad()"), 20000);
        TnkPublisher.showVideo(host, "main_video");
        // showVideo only queues an intent, and Robolectric does not start activities, so the test
        // builds AdMediaActivity from that intent itself.
        ActivityController<AdMediaActivity> media = Robolectric.buildActivity(AdMediaActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        waitFor(got("video onShow()"));
        List<MediaPlayer> players = new CopyOnWriteArrayList<>();
        // MediaInfo(3000, 0) gives every source a 3000 ms duration and no preparation delay; both
        // hooks are installed before the surfaces are created below, so the player made then lands
        // in players.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        View decor = media.get().getWindow().getDecorView();
        VideoPlayerView view = find(decor, VideoPlayerView.class);
        // Robolectric never creates the surface, so each registered callback gets surfaceCreated
        // by hand; iterating a copy keeps the loop valid if a callback changes the list.
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(view).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(view.getHolder());
        }
        settle();
        // Firing completion on the first created player stands for playback reaching its end,
        // which must report onVideoCompleted(false) and bring up the end card.
        shadowOf(players.get(0)).invokeCompletionListener();
        settle();
        assertTrue(events.contains("video onVideoCompleted(false)"));
        EndCardLayout card = find(decor, EndCardLayout.class);
        assertEquals("러닝 트래커", text(card, 1));
        // The end card's go button closes with code 1, starts the market intent from
        // AdMediaActivity and finishes that activity.
        card.getGoButton().performClick();
        settle();
        assertTrue(events.contains("video onClose(1)"));
        assertEquals("market://details?id=com.sample.runtracker", shadowOf(media.get()).getNextStartedActivity().getDataString());
        assertTrue(media.get().isFinishing());
    }

    /**
     * Builds the condition handed to waitFor; it is evaluated each time it is called, so it sees
     * entries added after got returns.
     */
    private static java.util.concurrent.Callable<Boolean> got(String event) {
        return () -> events.contains(event);
    }
}
