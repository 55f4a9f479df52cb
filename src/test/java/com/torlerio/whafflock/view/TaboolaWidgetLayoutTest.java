package com.torlerio.whafflock.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torlerio.whafflock.PagerAdapter.LockPagerAdapter2;
import com.torlerio.whafflock.TestApp;
import com.torlerio.whafflock.service.LockscreenService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.Scanner;

import stubserver.Server;
import stubserver.WidgetServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The lock screen's recommendation card (VIEW_TYPE "4") against the widget's stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TaboolaWidgetLayoutTest {
    private static final int WIDGET_PORT = Integer.getInteger("stub.port", 8080) + 3;
    private static final String WIDGET_API = "http://127.0.0.1:" + WIDGET_PORT + "/1.2/json/";

    static {
        // Read once, when the SDK's classes load.
        System.setProperty("cyratra.api.server", WIDGET_API);
        // The API and widget properties get the same base URL, so the one widget server answers
        // both kinds of request.
        System.setProperty("cyratra.widget.server", WIDGET_API);
        System.setProperty("cyratra.click.server", "http://127.0.0.1:" + WIDGET_PORT + "/click");
    }

    /**
     * Both servers are created fresh in start() and stopped in stop(), so each test gets its own
     * listeners on the same ports.
     */
    private Server server;
    private WidgetServer widgets;

    @Before
    public void start() throws Exception {
        // Each pair is a class name relative to com.torlerio.whafflock and a static field to null
        // out. Without this, a singleton or cached system service set by an earlier test would
        // carry into this one.
        for (String[] f : new String[][] {{"util.Lockscreen", "sInstance"}, {"util.ScreenDatabase", "sScreenDatabase"},
                {"service.LockscreenService", "sLayoutInflater"}, {"service.LockscreenService", "sTelephonyManager"},
                {"service.LockscreenService", "sWindowManager"}}) {
            // For example, {"util.Lockscreen", "sInstance"} resolves to
            // com.torlerio.whafflock.util.Lockscreen.sInstance. set(null, ...) works here because
            // the fields are static.
            Field field = Class.forName("com.torlerio.whafflock." + f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        server = TestApp.startServer();
        widgets = WidgetServer.start(WIDGET_PORT);
        TestApp.logIn("stub-token-0001");
        TestApp.grantStartPermissions();
        // Makes Settings.canDrawOverlays report true, which the lock screen window needs before it
        // can be added.
        ShadowSettings.setCanDrawOverlays(true);
        // Any bindService call for the custom tabs action now returns false, so the app finds no
        // custom tabs service to bind.
        Shadows.shadowOf(TestApp.app()).declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
    }

    @After
    public void stop() {
        // JUnit runs this after every test, failed or not, so WIDGET_PORT and the app server's
        // port are free for the next test.
        widgets.stop();
        server.stop();
    }

    @Test
    public void theCardShowsTheServersRecommendationsAndAClickOpensTheItemThroughItsClickUrl() throws Exception {
        TaboolaWidgetLayout card = recommendationCard();
        // The WebView is the first child of the card's widget container. Its shadow keeps the HTML
        // last passed to loadDataWithBaseURL.
        WebView page = (WebView) card.mTaboolaWidget.getChildAt(0);
        String html = Shadows.shadowOf(page).getLastLoadDataWithBaseURL().data;
        // The HTML is passed as the assertion message, so a failure prints the whole page.
        assertTrue(html, html.contains("PAGE_ID = 'scr-0007'") && html.contains("PUBLISHER = 'whafflock-lockscreen'"));

        // What the page's script does (it can't run here): ask for the placement, then report its height and items.
        JSONArray items = new JSONObject(new Scanner(new URL(WIDGET_API + "whafflock-lockscreen/recommendations.multiple-get?"
                + "app.apikey=whafflock-lockscreen&placement1.name=Lock+Screen&placement1.rec-count=4").openStream(), "UTF-8")
                .useDelimiter("\\A").next()).getJSONObject("Lock Screen").getJSONArray("list");
        // Maps each item's redir query target to its origin, e.g. an item url "...?redir=T" with
        // origin O becomes {"T":"O"}. getQueryParameter returns the value already decoded.
        JSONArray itemsMap = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            String target = Uri.parse(items.getJSONObject(i).getString("url")).getQueryParameter("redir");
            itemsMap.put(new JSONObject().put(target, items.getJSONObject(i).getString("origin")));
        }
        WebViewClient client = Shadows.shadowOf(page).getWebViewClient();
        // The JSON is URI-encoded so its braces, quotes and colons survive inside the query
        // string.
        client.shouldOverrideUrlLoading(page, "tbla://onRender?success=true&height=420&itemsMap=" + Uri.encode(itemsMap.toString()));
        TestApp.settle();
        // The card scales the reported height by display density: at density 1.5, height=420
        // becomes a layout height of 630 px.
        assertEquals(Math.round(420 * card.getResources().getDisplayMetrics().density), card.mTaboolaWidget.getLayoutParams().height);
        // A successful render leaves this card in its adapter position.
        assertEquals(card, content().mLockPagerAdapter2.getLayout(card.position));

        // The user taps the first item: the lock screen logs the open and goes away, the browser follows the click URL.
        String clicked = items.getJSONObject(0).getString("url");
        // Passing an item's own click URL to shouldOverrideUrlLoading is how the page reports a
        // tap.
        client.shouldOverrideUrlLoading(page, clicked);
        TestApp.settle();
        assertEquals(clicked, Shadows.shadowOf(TestApp.app()).getNextStartedActivity().getDataString());
        // Redirect following is turned off so the click endpoint's own 302 response is seen, not
        // the page it points to.
        HttpURLConnection browser = (HttpURLConnection) new URL(clicked).openConnection();
        browser.setInstanceFollowRedirects(false);
        assertEquals(302, browser.getResponseCode());
        assertTrue(widgets.events().toString(), widgets.events().contains("open cy-101"));
        // lock() returns null once the lock screen window is gone from the window manager.
        assertNull(lock());
        // The server state's private "logs" field is read by reflection. The page id appearing
        // there shows the open also reached the app server.
        Field logs = server.state().getClass().getDeclaredField("logs");
        logs.setAccessible(true);
        assertTrue(logs.get(server.state()).toString().contains("scr-0007"));
    }

    @Test
    public void aWidgetThatCannotRenderDropsItsCard() throws Exception {
        TaboolaWidgetLayout card = recommendationCard();
        LockPagerAdapter2 cards = content().mLockPagerAdapter2;
        int before = cards.getCount();
        WebView page = (WebView) card.mTaboolaWidget.getChildAt(0);
        // A failed render makes the card remove itself: the adapter shrinks by one, and the card's
        // old position now holds a different layout type.
        Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tbla://onRender?success=false");
        TestApp.settle();
        assertEquals(before - 1, cards.getCount());
        assertFalse(cards.getLayout(card.position) instanceof TaboolaWidgetLayout);
    }

    @Test
    public void aFailedImageOnTheWidgetsPageKeepsItsCard() throws Exception {
        TaboolaWidgetLayout card = recommendationCard();
        LockPagerAdapter2 cards = content().mLockPagerAdapter2;
        int before = cards.getCount();
        WebView page = (WebView) card.mTaboolaWidget.getChildAt(0);
        WebViewClient client = Shadows.shadowOf(page).getWebViewClient();
        // The failing request is not for the main frame, as with a missing image. The card must
        // ignore it and still honour the onRender that follows.
        client.onReceivedError(page, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("http://127.0.0.1:" + WIDGET_PORT + "/missing.png"); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        }, new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_FILE_NOT_FOUND; }
            public CharSequence getDescription() { return "not found"; }
        });
        client.shouldOverrideUrlLoading(page, "tbla://onRender?success=true&height=420");
        TestApp.settle();
        assertEquals(before, cards.getCount());
        assertEquals(card, cards.getLayout(card.position));
        assertEquals(Math.round(420 * card.getResources().getDisplayMetrics().density), card.mTaboolaWidget.getLayoutParams().height);
    }

    /** Starts the app as a logged-in user, turns the screen off and pages the lock screen to the type-4 card. */
    private static TaboolaWidgetLayout recommendationCard() throws Exception {
        // launch() may start several services. The loop drains the queue until it reaches
        // LockscreenService's intent.
        TestApp.launch();
        Intent service;
        do {
            service = Shadows.shadowOf(TestApp.app()).getNextStartedService();
        } while (!service.getComponent().getClassName().equals(LockscreenService.class.getName()));
        // Robolectric does not run started services on its own, so the service is built from the
        // queued intent and started by hand.
        Robolectric.buildService(LockscreenService.class, service).create().startCommand(0, 1);
        TestApp.settle();
        TestApp.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        TestApp.settle();
        // Advances the main looper's clock by two seconds so that work posted with a delay after
        // screen-off runs.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        LockPagerAdapter2 cards = content().mLockPagerAdapter2;
        // Each position is made current without animation and settled before its layout is
        // checked. The first card of this type found is returned.
        for (int i = 0; i < cards.getCount(); i++) {
            content().mVerticalViewPager.setCurrentItem(i, false);
            TestApp.settle();
            if (cards.getLayout(i) instanceof TaboolaWidgetLayout) return (TaboolaWidgetLayout) cards.getLayout(i);
        }
        throw new AssertionError("no recommendation card");
    }

    /** The lock screen window, or null. */
    private static LockScreenContainer lock() {
        WindowManager wm = (WindowManager) TestApp.app().getSystemService(Context.WINDOW_SERVICE);
        // Only views added through the WindowManager are listed; the lock screen window is the one
        // that is a LockScreenContainer.
        for (View view : ((ShadowWindowManagerImpl) Shadows.shadowOf(wm)).getViews()) {
            if (view instanceof LockScreenContainer) return (LockScreenContainer) view;
        }
        return null;
    }

    private static LockScreenView content() {
        // Needs the lock window to exist. Its first child is a ViewPager, and the card pager is
        // whichever of its pages is a LockScreenView.
        ViewPager pager = (ViewPager) lock().getChildAt(0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof LockScreenView) return (LockScreenView) pager.getChildAt(i);
        }
        throw new AssertionError("no card pager");
    }
}
