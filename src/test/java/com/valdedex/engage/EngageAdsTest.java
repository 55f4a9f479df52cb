/*
 * Robolectric tests that drive the engage SDK the way a publisher app, the Unity bridge, the inbox
 * and the geofence manager call it, with the SDK's server properties pointed at a local
 * EngageServer. Every SDK callback goes to a dynamic-proxy listener that appends "method firstArg"
 * to the shared heard list, which setUp clears. Tests then pump the main looper with waitFor or
 * settle until the expected entries appear. The server and emitter settings are set up once per
 * JVM, but each test gets a fresh host activity and content frame. tapAndClose acts as the
 * publisher page and its user through the page's JavaScript interface.
 */
package com.valdedex.engage;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.torlerio.whafflock.TestApp;
import com.unity3d.player.UnityPlayer;
import com.valdedex.emitter.R1Emitter;
import com.valdedex.emitter.push.R1PushConfig;
import com.valdedex.emitter.richpush.R1InboxManager;
import com.valdedex.emitter.richpush.R1InboxMessage;
import com.valdedex.emitter.richpush.R1RichPushMessage;
import com.valdedex.emitter.richpush.R1RichPushService;
import com.valdedex.emitter.richpush.activity.R1RichPushActivity;
import com.valdedex.engage.advertiser.R1AdvertiserClient;
import com.valdedex.engage.mediation.R1AdProxy;
import com.valdedex.engage.mediation.R1AdServer;
import com.valdedex.engage.mraid.R1MraidCloseButton;
import com.valdedex.engage.publisher.R1AndroidNativeInterface;
import com.valdedex.engage.publisher.R1CheckAdCompletion;
import com.valdedex.engage.publisher.R1EngageBanner;
import com.valdedex.engage.publisher.R1EngageInterstitial;
import com.valdedex.engage.publisher.R1EngageOfferwall;
import com.valdedex.engage.publisher.R1Publisher;
import com.valdedex.engage.publisher.storage.R1AdListStorage;
import com.valdedex.engage.unity.R1ConnectEngageAndroid;
import com.valdedex.engage.utils.R1EngageLogEvent;
import com.valdedex.geofence_sdk.R1GeofenceSDKManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.EngageServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The engage SDK's jobs as a publisher app (or the Unity bridge) calls them, against the stand-in ad
 * service. The SDK keeps its servers and ad server for the JVM, so the stand-in is made once for all
 * the tests; each test gets its own host activity (an activity outlives its test's instrumentation,
 * so what it starts would go unseen). EngageExample uses its helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class EngageAdsTest {

    /**
     * Entries look like "onR1EngageInterstitialClosed" or "getEarnedRewards 5": the method name
     * and only its first argument. The list is synchronized so appends from any thread are safe to
     * read in waitFor's checks.
     */
    static final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Null until the first setUp. The advertiser test stops the server and starts a new one,
     * replacing this reference for all later tests.
     */
    static EngageServer server;
    /**
     * Replaced in each setUp. tapAndClose reads the next started activity from whichever host is
     * current, so SDK calls that launch screens must be given this one.
     */
    static Activity host;
    /**
     * Container for banners, set as the host's content view so an added ad can be shown.
     */
    static FrameLayout frame;

    @Before
    public void setUp() throws Exception {
        // The system properties and emitter settings are read by an SDK that keeps its state for
        // the JVM, so they are set only when the server is first started; later tests reuse them.
        if (server == null) {
            server = EngageServer.start(TestApp.PORT + 5);
            System.setProperty("valdedex.engage.server", server.apiUrl());
            System.setProperty("valdedex.engage.static", server.staticUrl());
            System.setProperty("valdedex.inbox.server", server.inboxUrl());
            R1Emitter.getInstance().setApplicationId("demo-app");
            R1Emitter.getInstance().setEngageEnabled(true);
            R1Emitter.getInstance().setMediationEnabled(true);
        }
        // A new activity per test, so its started-activity queue holds only what this test's SDK
        // calls launched.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        frame = new FrameLayout(host);
        host.setContentView(frame);
        // Cleared after the new host is built, so entries recorded by an earlier test's callbacks
        // cannot satisfy this test's checks.
        heard.clear();
    }

    @Test
    public void mediationRulesComeFromTheStandIn() throws Exception {
        // ads() returns only once the interstitial order has more than one entry, so the orders
        // compared here are the rules fetched from the server.
        ads();
        assertEquals(Arrays.asList("engage", "admob"), R1AdProxy.getInstance().getInterstitialAdOrder());
        assertEquals(Arrays.asList("engage", "mopub"), R1AdProxy.getInstance().getBannerAdOrder());
    }

    @Test
    public void interstitialAndOfferwallOpenThePageReportTheCloseAndTheReward() throws Exception {
        R1AdServer ads = ads();
        // Set before the show, so the completion and reward results reported after the close reach
        // a recording listener.
        ads.setCheckCompletion(listener(R1CheckAdCompletion.class));
        ads.showInterstitial(placement("interstitial-main"), listener(R1EngageInterstitial.R1EngageInterstitialListener.class));
        // The interstitial list cached by R1AdListStorage supplies the sid that tapAndClose
        // clicks; the returned URL is the page the publisher screen loaded.
        assertEquals(server.staticUrl() + "v3_3/mobile-interstitial.html", tapAndClose(R1AdListStorage.getInstance()::getInterstitialList));
        // The close and the completion results come back on their own; their order is not fixed.
        heardAll("onR1EngageInterstitialLoaded", "onR1EngageInterstitialClicked", "onR1EngageInterstitialClosed",
                "getCompletedEngagePlacementIds [interstitial-main]", "getEarnedRewards 5");
        // Without this, the offerwall's heardAll could pass on the interstitial's completion and
        // reward entries.
        heard.clear();
        ads.showOfferwall(placement("offerwall-store"), listener(R1EngageOfferwall.R1EngageOfferwallListener.class));
        assertEquals(server.staticUrl() + "v3_3/offerwall.html", tapAndClose(R1AdListStorage.getInstance()::getOfferwallList));
        heardAll("onR1EngageOfferwallClosed", "getCompletedEngagePlacementIds [offerwall-store]", "getEarnedRewards 50");
    }

    @Test
    public void advertiserGoalIsMarkedSentOnlyOnceTheServerTookItAndThenNotSentAgain() throws Exception {
        // The override runs each AsyncTask inline and counts it, so the count is the number of
        // tasks the client started.
        AtomicInteger sends = new AtomicInteger();
        ShadowPausedAsyncTask.overrideExecutor(task -> { sends.incrementAndGet(); task.run(); });
        try {
            Context app = RuntimeEnvironment.getApplication();
            SharedPreferences prefs = app.getSharedPreferences("com.valdedex.engage.prefs", 0);
            R1AdvertiserClient client = R1AdvertiserClient.getInstance(app);
            // With the server down, the first goal send fails, so "sent" must still be false after
            // it.
            server.stop();
            try {
                client.signalGoalReached();
                // Delivers the failed result, which is posted to the main looper.
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(1, sends.get());
                assertFalse(prefs.getBoolean("sent", false));
            } finally {
                // Restarted in finally, so later tests still have a server even if an assertion
                // above fails.
                server = EngageServer.start(TestApp.PORT + 5);
            }
            // The failed send is retried after 3 s, now with the server up.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            // Two tasks: the failed first send and its retry. Only the successful retry sets
            // "sent".
            assertEquals(2, sends.get());
            assertTrue(prefs.getBoolean("sent", false));
            // A second signal after a recorded success starts no new task, so the count stays at
            // 2.
            client.signalGoalReached();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, sends.get());
            // The server has this device's goal already, and only that one.
            String aid = AdvertisingIdClient.getAdvertisingIdInfo(app).getId();
            // Asks the server directly over HTTP about this package and advertising id. The "\\A"
            // delimiter makes the Scanner return the whole body as one token.
            try (Scanner answer = new Scanner(new URL(server.apiUrl() + "v3/goal/" + app.getPackageName() + "?aid=" + aid).openStream())) {
                JSONObject goal = new JSONObject(answer.useDelimiter("\\A").next());
                assertTrue(goal.getBoolean("repeated"));
                assertEquals(1, goal.getInt("conversions"));
            }
        } finally {
            // Cleared in finally, so the inline counting executor does not outlive this test.
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
    }

    @Test
    public void unityBridgeCallsReachUnitySendMessage() throws Exception {
        // Only messages sent after this point are checked below; earlier tests' messages may
        // already be in UnityPlayer's list.
        int before = UnityPlayer.getSentMessages().size();
        R1ConnectEngageAndroid.setApplicationId(host, "demo-app");
        // The handler name becomes the target prefix of every expected message, e.g.
        // "EngageAdsTest.onDidLoaded()".
        R1ConnectEngageAndroid.setCallbackHandlerName("EngageAdsTest");
        R1ConnectEngageAndroid.enableEngage();
        HashMap<String, String> placement = new HashMap<>();
        // Same key as placement(), but in a HashMap, the type this bridge method takes.
        placement.put(R1AdServer.ADAPTER_ENGAGE, "unity-interstitial");
        R1ConnectEngageAndroid.showInterstitial(placement);
        tapAndClose(R1AdListStorage.getInstance()::getInterstitialList);
        List<String> expected = Arrays.asList("EngageAdsTest.onDidLoaded()", "EngageAdsTest.onDidClosed()",
                "EngageAdsTest.onDidReceiveCompletedOffers(unity-interstitial)", "EngageAdsTest.onDidReceiveNewReward(5)");
        // waitFor gives up silently after its rounds, so the assertion below is what reports a
        // failure. It checks only the slice from before onward, with the full list as its message.
        waitFor(() -> UnityPlayer.getSentMessages().containsAll(expected));
        List<String> sent = UnityPlayer.getSentMessages();
        assertTrue(sent.toString(), sent.subList(before, sent.size()).containsAll(expected));
    }

    @Test
    public void mraidBannerOpensResizesAndCloses() throws Exception {
        ads().showBanner(frame, R1EngageBanner.BANNER_320_50, placement("banner-rich"),
                listener(R1EngageBanner.R1EngageBannerListener.class));
        // The banner's page URL is only known once the loaded callback has fired.
        waitFor(() -> heard.contains("onR1EngageBannerLoaded"));
        WebView ad = findWebView(frame);
        assertEquals(server.staticUrl() + "mraid/ban-rich.html", shadowOf(ad).getLastLoadedUrl());
        // Robolectric's WebView runs no page, so the SDK's client is told the page finished by
        // hand, before any MRAID command is sent.
        shadowOf(ad).getWebViewClient().onPageFinished(ad, shadowOf(ad).getLastLoadedUrl());
        // Expands to 320x250 with the close control at top-right.
        mraid(ad, "resize?width=320&height=250&offsetX=0&offsetY=0&customClosePosition=top-right&allowOffscreen=false");
        // After a resize the ad sits inside an R1MraidCloseButton holder, whose layout params take
        // the requested size.
        View holder = (View) ad.getParent();
        assertTrue(holder instanceof R1MraidCloseButton);
        assertEquals(320, holder.getLayoutParams().width);
        assertEquals(250, holder.getLayoutParams().height);
        // The first close after a resize undoes it: the holder is gone and the ad's parent is
        // still shown.
        mraid(ad, "close");
        assertFalse(ad.getParent() instanceof R1MraidCloseButton);
        assertTrue(((View) ad.getParent()).isShown());
        // An ad may leave out the close position.
        mraid(ad, "resize?width=320&height=250&offsetX=0&offsetY=0&allowOffscreen=false");
        assertTrue(ad.getParent() instanceof R1MraidCloseButton);
        // Traced: the first close undoes the second resize, the second close closes the banner
        // itself, so the parent is hidden and onR1EngageBannerClosed is recorded.
        mraid(ad, "close");
        mraid(ad, "close");
        assertFalse(((View) ad.getParent()).isShown());
        assertTrue(heard.contains("onR1EngageBannerClosed"));
    }

    @Test
    public void inboxListsOpensAndDeletesTheStandInsMessages() throws Exception {
        // The inbox keeps its messages in the database of the context it is given: this test's own.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The client key is set on this context's push config before the inbox request is made
        // with the same context.
        R1PushConfig.getInstance(host).setClientKey("demo-client-key");
        R1InboxManager inbox = R1InboxManager.getInboxManager();
        inbox.setInboxUpdateListener(listener(R1InboxManager.OnInboxUpdateListener.class));
        // The request only queues a service intent. Robolectric does not run started services, so
        // the intent is taken from the application's queue and run by hand with startCommand.
        R1RichPushService.inboxRequest(host, null);
        Robolectric.buildIntentService(R1RichPushService.class, shadowOf(host.getApplication()).getNextStartedService())
                .create().startCommand(0, 1);
        waitFor(() -> heard.contains("inboxUpdated"));
        R1InboxMessage[] messages = inbox.getR1InboxMessages(host);
        // Order as the inbox returns it, checked by title.
        assertEquals("[Quiz night, Spring sale, Welcome aboard]", titles(messages));
        assertEquals(3, inbox.getInboxUnreadCount(host));

        // Opening a message starts R1RichPushActivity on host; it is built from that intent, as
        // tapAndClose does for the publisher screen.
        inbox.inboxMessageOpen(host, messages[0]);
        ActivityController<R1RichPushActivity> page =
                Robolectric.buildActivity(R1RichPushActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        // Gives the page time to reach the WebView before its URL is read.
        settle();
        assertEquals("http://advertiser-two.example/quiz", shadowOf(findWebView(page.get().getWindow().getDecorView())).getLastLoadedUrl());
        // Tears the screen down so it does not stay running into the next steps.
        page.pause().stop().destroy();
        // Traced counts: 3 unread, minus the opened first message, now READ, minus the deleted
        // second one, leaves 1 unread, Welcome aboard.
        inbox.inboxMessageDelete(host, messages[1]);
        messages = inbox.getR1InboxMessages(host);
        assertEquals("[Quiz night, Welcome aboard]", titles(messages));
        assertEquals(R1RichPushMessage.READ, messages[0].getReadState());
        assertEquals(1, inbox.getInboxUnreadCount(host));
    }

    @Test
    public void geofenceStartRegistersLocationUpdates() throws Exception {
        // Permission and provider are set before init, so the SDK finds fine location granted and
        // the network provider on.
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) host.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        R1GeofenceSDKManager geofence = R1GeofenceSDKManager.getInstance();
        geofence.initGeofenceSDK(host, "demo-app");
        geofence.onStart(host);
        assertTrue(geofence.isGeofencingSDKInitialized());
        // Exactly one pending intent for the network provider after onStart.
        assertEquals(1, shadowOf(locations).getLocationUpdatePendingIntents(LocationManager.NETWORK_PROVIDER).size());
        geofence.onStop(host);
    }

    @Test
    public void theEventLogIsEmptiedAtItsLimitEvenWhenItsFileCantBeWritten() throws Exception {
        // The log file's place holds a folder, as when storage can't be written: each flush fails.
        Field place = R1EngageLogEvent.class.getDeclaredField("eventFile");
        // eventFile is a private static field, read by reflection to learn where the log writes.
        place.setAccessible(true);
        File file = (File) place.get(null);
        // Deleting the file and making folders at its path leaves a directory there, so writing it
        // as a file fails.
        file.delete();
        assertTrue(file.mkdirs());
        try {
            // Cleared first, so the count starts from zero whatever earlier tests emitted.
            R1EngageLogEvent.clearEventList();
            // 1002 events leave exactly one in memory, so the list was emptied at its limit even
            // though every flush to the file failed.
            for (int i = 0; i < 1002; i++) R1Emitter.getInstance().emitEvent("Tick", null);
            assertEquals(1, R1EngageLogEvent.getLogEventList().size());
        } finally {
            // Removes the folder, which is empty, so the log can write its file again afterwards.
            file.delete();
        }
    }

    private static void heardAll(String... calls) throws Exception {
        // waitFor returns silently when it runs out of rounds, so the assertion repeats the check
        // and prints heard on failure.
        waitFor(() -> heard.containsAll(Arrays.asList(calls)));
        assertTrue(heard.toString(), heard.containsAll(Arrays.asList(calls)));
    }

    /** The ad server, once it has the mediation rules. */
    static R1AdServer ads() throws Exception {
        // The instance is returned only after the mediation order has more than one entry, i.e.
        // the rules from the server have arrived.
        R1AdServer ads = R1AdServer.getInstance(host);
        waitFor(() -> R1AdProxy.getInstance().getInterstitialAdOrder().size() > 1);
        return ads;
    }

    /** A listener of the given interface that records each call as "method args". */
    static <T> T listener(Class<T> type) {
        // The proxy implements only the given interface. Object's equals and hashCode use
        // identity, and toString gives the interface name. Every other call is recorded and
        // returns null, so it suits listener methods that return void or a reference.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getName();
            }
            // args is null for methods with no parameters, giving just the name, e.g.
            // "onR1EngageInterstitialLoaded"; only args[0] is kept.
            heard.add(method.getName() + (args == null ? "" : " " + args[0]));
            return null;
        }));
    }

    /**
     * Opens the publisher screen the SDK started and does what its page and user do: the page reports
     * its offers, the user taps the first one and closes the screen. Returns the page it showed.
     */
    static String tapAndClose(Callable<JSONObject> cachedList) throws Exception {
        // Waits until the SDK has started an activity on host, since the show call may launch it
        // after a server answer.
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        // Built from the SDK's own intent, so R1Publisher sees the extras the SDK put in it.
        ActivityController<R1Publisher> screen =
                Robolectric.buildActivity(R1Publisher.class, shadowOf(host).getNextStartedActivity()).setup();
        WebView page = findWebView(screen.get().getWindow().getDecorView());
        // The bridge object is the one the screen registered on its WebView under this name.
        R1AndroidNativeInterface bridge = (R1AndroidNativeInterface) shadowOf(page).getJavascriptInterface("R1AndroidNativeInterface");
        // The calls carry ids "1", "2" and "3". Offers are reported first so the cached list
        // exists when the first ad's sid is read from cache.ads[0].
        bridge.execute("1", "notifyOffersAvailable", "1", null);
        String sid = cachedList.call().getJSONObject("cache").getJSONArray("ads").getJSONObject(0).getString("sid");
        bridge.execute("1", "click", "2", new JSONObject().put("sid", sid).toString());
        // Lets the click's effects run before the close.
        settle();
        bridge.execute("1", "close", "3", null);
        screen.pause().stop().destroy();
        // Read after destroy; it is the URL the screen loaded into its WebView.
        return shadowOf(page).getLastLoadedUrl();
    }

    /** What an MRAID page does for a command: it loads mraid://<command>. */
    static void mraid(WebView ad, String command) throws Exception {
        shadowOf(ad).getWebViewClient().shouldOverrideUrlLoading(ad, "mraid://" + command);
        settle();
    }

    private static String titles(R1InboxMessage[] messages) {
        List<String> titles = new ArrayList<>();
        for (R1InboxMessage message : messages) titles.add(message.getTitle());
        return titles.toString();
    }

    /**
     * Only the engage adapter's placement is set; no other mediation keys.
     */
    public static Bundle placement(String engagePlacementId) {
        Bundle bundle = new Bundle();
        bundle.putString(R1AdServer.ADAPTER_ENGAGE, engagePlacementId);
        return bundle;
    }

    /**
     * Depth-first search in child order. Returns the first WebView found, or null if there is
     * none.
     */
    public static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Runs the main looper (Volley and local broadcasts answer there) until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 500 rounds of 20 ms, about 10 s. The condition is checked before each round, so
        // if it already holds nothing runs. The sleep lets work on other threads post its results
        // to the looper.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    public static void settle() throws Exception {
        // A fixed 25 rounds of 20 ms, about 0.5 s, for steps that have no condition to wait on.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
