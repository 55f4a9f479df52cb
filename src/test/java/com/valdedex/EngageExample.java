/*
 * A walkthrough of the engage SDK under Robolectric that prints what happens rather than
 * asserting. run() starts EngageServer, points the SDK at it through system properties, builds a
 * bare Activity with a FrameLayout, and then exercises each feature in turn. Most ad calls make
 * the SDK start an activity. showPage, mraidBanner and mraidInterstitial build that activity with
 * Robolectric and act for its page, through the JavaScript bridge or through WebViewClient
 * callbacks. Listener calls go through hear() into heard, and waitFor polls heard and
 * UnityPlayer's sent messages to tell when asynchronous steps are done. where() rebuilds the MRAID
 * state from ShadowLog. The server is stopped in a finally block.
 */
package com.valdedex;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;
import com.valdedex.emitter.R1Emitter;
import com.valdedex.emitter.push.R1PushConfig;
import com.valdedex.emitter.richpush.R1InboxManager;
import com.valdedex.emitter.richpush.R1InboxMessage;
import com.valdedex.emitter.richpush.R1RichPushMessage;
import com.valdedex.emitter.richpush.R1RichPushService;
import com.valdedex.emitter.richpush.activity.R1RichPushActivity;
import com.valdedex.engage.mediation.R1AdProxy;
import com.valdedex.engage.mediation.R1AdServer;
import com.valdedex.engage.mraid.R1MraidActivity;
import com.valdedex.engage.mraid.R1MraidCloseButton;
import com.valdedex.engage.publisher.R1AndroidNativeInterface;
import com.valdedex.engage.publisher.R1CheckAdCompletion;
import com.valdedex.engage.publisher.R1EngageBanner;
import com.valdedex.engage.publisher.R1EngageInterstitial;
import com.valdedex.engage.publisher.R1EngageOfferwall;
import com.valdedex.engage.publisher.R1EngageVideo;
import com.valdedex.engage.publisher.R1Publisher;
import com.valdedex.engage.publisher.storage.R1AdListStorage;
import com.valdedex.engage.unity.R1ConnectEngageAndroid;
import com.valdedex.geofence_sdk.R1GeofenceSDKManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.EngageServer;

import static com.valdedex.engage.EngageAdsTest.findWebView;
import static com.valdedex.engage.EngageAdsTest.placement;
import static com.valdedex.engage.EngageAdsTest.settle;
import static com.valdedex.engage.EngageAdsTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

/**
 * What a publisher app does with the engage SDK, against the stand-in ad service (EngageServer):
 * mediation rules, an interstitial, an offerwall, a video and a banner with placement ids, the
 * completion check, the Unity bridge, an MRAID banner and interstitial, the rich push inbox and the
 * geofence start. Prints what the listeners got. Named so that the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class EngageExample {

    /**
     * The log tag under which the MRAID view's JavaScript is read back; mraid() and where() both
     * count and scan entries under it.
     */
    private static final String MRAID_LOG = "R1EngageSDK|R1MraidWebView";

    /**
     * Wrapped with synchronizedList because listener calls that add to it and waitFor lambdas that
     * read its size may run on different threads.
     */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
    private Activity host;
    /**
     * The size of the MRAID log just before the latest mraid() command. where() reports only
     * errors logged at or after this index, so an error from an earlier command is not repeated.
     */
    private int errorsFrom;

    @Test
    public void run() throws Exception {
        // The SDK only learns the server's address through the properties set next. These must be
        // set before any SDK class is used.
        EngageServer server = EngageServer.start(0);
        System.setProperty("valdedex.engage.server", server.apiUrl());
        System.setProperty("valdedex.engage.static", server.staticUrl());
        try {
            // setup() takes the activity through create, start and resume, so it can start
            // activities and host views.
            host = Robolectric.buildActivity(Activity.class).setup().get();
            FrameLayout bannerFrame = new FrameLayout(host);
            host.setContentView(bannerFrame);

            // The application id and the engage and mediation flags are set before
            // R1AdServer.getInstance. The wait that follows ends when the interstitial order has
            // more than one entry.
            R1Emitter.getInstance().setApplicationId("demo-app");
            R1Emitter.getInstance().setEngageEnabled(true);
            R1Emitter.getInstance().setMediationEnabled(true);
            R1AdServer ads = R1AdServer.getInstance(host);
            waitFor(() -> R1AdProxy.getInstance().getInterstitialAdOrder().size() > 1);
            print("Mediation rules: interstitial " + R1AdProxy.getInstance().getInterstitialAdOrder()
                    + ", banner " + R1AdProxy.getInstance().getBannerAdOrder());

            // Set before any ad is shown so the completed ids and rewards that follow a tap reach
            // heard. showPage counts on those two calls.
            ads.setCheckCompletion(new R1CheckAdCompletion() {
                @Override
                public void getCompletedEngagePlacementIds(ArrayList<String> ids) {
                    hear("completed placements " + ids);
                }

                @Override
                public void getEarnedRewards(int rewards) {
                    hear("earned rewards " + rewards);
                }
            });

            // Kept in a variable because mraidInterstitial reuses it; the banner listener below is
            // kept for mraidBanner in the same way.
            R1EngageInterstitial.R1EngageInterstitialListener interstitialListener = new R1EngageInterstitial.R1EngageInterstitialListener() {
                public void onR1EngageInterstitialLoaded() { hear("interstitial loaded"); }
                public void onR1EngageInterstitialClosed() { hear("interstitial closed"); }
                public void onR1EngageInterstitialFailedToLoad() { hear("interstitial failed"); }
                public void onR1EngageInterstitialClicked() { hear("interstitial clicked"); }
            };
            ads.showInterstitial(placement("interstitial-main"), interstitialListener);
            // Each show call is followed by showPage with the matching cached list, which the tap
            // reads its first ad from.
            showPage(R1AdListStorage.getInstance()::getInterstitialList, true);

            ads.showOfferwall(placement("offerwall-store"), new R1EngageOfferwall.R1EngageOfferwallListener() {
                public void onR1EngageOfferwallLoaded() { hear("offerwall loaded"); }
                public void onR1EngageOfferwallClosed() { hear("offerwall closed"); }
                public void onR1EngageOfferwallFailedToLoad() { hear("offerwall failed"); }
                public void onR1EngageOfferwallClicked() { hear("offerwall clicked"); }
            });
            showPage(R1AdListStorage.getInstance()::getOfferwallList, true);

            ads.showVideo(placement("video-bonus"), new R1EngageVideo.R1EngageVideoListener() {
                public void onR1EngageVideoLoaded() { hear("video loaded"); }
                public void onR1EngageVideoClosed() { hear("video closed"); }
                public void onR1EngageVideoFailedToLoad() { hear("video failed"); }
                public void onR1EngageVideoClicked() { hear("video clicked"); }
            });
            // The video is not tapped, so showPage waits for only one new callback, the close.
            showPage(R1AdListStorage.getInstance()::getVideoList, false);

            R1EngageBanner.R1EngageBannerListener bannerListener = new R1EngageBanner.R1EngageBannerListener() {
                public void onR1EngageBannerLoaded() { hear("banner loaded"); }
                public void onR1EngageBannerClosed() { hear("banner closed"); }
                public void onR1EngageBannerFailedToLoad() { hear("banner failed"); }
                public void onR1EngageBannerClicked() { hear("banner clicked"); }
            };
            // A banner starts no activity, so the wait is for its loaded callback rather than for
            // a started screen.
            ads.showBanner(bannerFrame, R1EngageBanner.BANNER_320_50, placement("banner-footer"), bannerListener);
            waitFor(() -> heard.contains("banner loaded"));
            print("Banner page " + shadowOf(findWebView(bannerFrame)).getLastLoadedUrl());

            ads.checkCompletions(host);
            settle();

            print("Unity bridge:");
            // Through this bridge, results go to UnityPlayer's sent messages under the handler
            // name set here, not to the listeners. showPage counts both when waiting.
            R1ConnectEngageAndroid.setApplicationId(host, "demo-app");
            R1ConnectEngageAndroid.setCallbackHandlerName("EngageExample");
            R1ConnectEngageAndroid.enableEngage();
            HashMap<String, String> unityPlacement = new HashMap<>();
            // The placement map is keyed by adapter, and only the engage adapter gets an id here.
            unityPlacement.put(R1AdServer.ADAPTER_ENGAGE, "unity-interstitial");
            R1ConnectEngageAndroid.showInterstitial(unityPlacement);
            showPage(R1AdListStorage.getInstance()::getInterstitialList, true);
            R1ConnectEngageAndroid.checkCompletion();
            settle();
            for (String message : UnityPlayer.getSentMessages()) {
                print("  UnitySendMessage " + message);
            }

            mraidBanner(ads, bannerFrame, bannerListener);
            mraidInterstitial(ads, interstitialListener);
            inbox(server);
            geofence();
        } finally {
            server.stop();
        }
    }

    /**
     * Opens the publisher screen the SDK started, then does what its page and user do: the page
     * reports its offers, the user taps the first one (if tap) and closes the screen.
     */
    private void showPage(Callable<JSONObject> cachedList, boolean tap) throws Exception {
        // peekNextStartedActivity leaves the intent queued for getNextStartedActivity to take. A
        // later wait therefore sees only activities started after this one.
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent intent = shadowOf(host).getNextStartedActivity();
        ActivityController<R1Publisher> screen = Robolectric.buildActivity(R1Publisher.class, intent).setup();
        WebView page = findWebView(screen.get().getWindow().getDecorView());
        print("R1Publisher shows " + shadowOf(page).getLastLoadedUrl());
        // The bridge is the object the SDK registered with addJavascriptInterface under this name.
        // Calling execute on it directly stands for the page's JavaScript.
        R1AndroidNativeInterface bridge = (R1AndroidNativeInterface) shadowOf(page).getJavascriptInterface("R1AndroidNativeInterface");
        bridge.execute("1", "notifyOffersAvailable", "1", null);
        if (tap) {
            // The tap uses the first ad in the cached list's cache.ads array. Its sid is sent as
            // {"sid": ...}.
            JSONObject ad = cachedList.call().getJSONObject("cache").getJSONArray("ads").getJSONObject(0);
            print("  tap \"" + ad.getString("title") + "\"");
            bridge.execute("1", "click", "2", new JSONObject().put("sid", ad.getString("sid")).toString());
        }
        settle();
        // Closing reports the close; after a tap the completion check reports ids and rewards too.
        int expected = heard.size() + UnityPlayer.getSentMessages().size() + (tap ? 3 : 1);
        bridge.execute("1", "close", "3", null);
        // The screen is paused, stopped and destroyed after the close call, as the system would do
        // after the close.
        screen.pause().stop().destroy();
        // For example, with 5 heard entries, no sent messages and a tap, expected is 8. The wait
        // ends once the three new callbacks arrive.
        waitFor(() -> heard.size() + UnityPlayer.getSentMessages().size() >= expected);
    }

    /**
     * An MRAID banner from the stand-in: the page loads, then asks (as its buttons do) to resize,
     * close, expand, open the advertiser and close twice (back into its place, then away).
     */
    private void mraidBanner(R1AdServer ads, FrameLayout frame, R1EngageBanner.R1EngageBannerListener listener) throws Exception {
        print("MRAID banner:");
        // The banner is put into the same frame as before. The wait ends on any new listener call,
        // whether loaded or failed.
        int heardBefore = heard.size();
        ads.showBanner(frame, R1EngageBanner.BANNER_320_50, placement("banner-rich"), listener);
        waitFor(() -> heard.size() > heardBefore);
        WebView ad = findWebView(frame);
        print("  shows " + shadowOf(ad).getLastLoadedUrl());
        // No page runs here, so onPageFinished is called by hand with the loaded URL. This is what
        // makes the SDK start talking to the MRAID page.
        shadowOf(ad).getWebViewClient().onPageFinished(ad, shadowOf(ad).getLastLoadedUrl());
        print("  page loaded: " + where(ad));
        // Each mraid() call prints the state and placement that result. The close right after a
        // resize comes before the expand.
        mraid(ad, "resize?width=320&height=250&offsetX=0&offsetY=0&customClosePosition=top-right&allowOffscreen=false");
        mraid(ad, "close");
        mraid(ad, "expand?shouldUseCustomClose=false");
        mraid(ad, "open?url=" + Uri.encode("http://advertiser-three.example/corner-shop-deals"));
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent browser = shadowOf(host).getNextStartedActivity();
        // The regex drops everything up to the last dot, e.g. "a.b.C" prints as "C". The opened
        // URL is read from the "open_url" extra.
        print("  " + browser.getComponent().getClassName().replaceAll(".*\\.", "") + " opens " + browser.getStringExtra("open_url"));
        // Only messages sent after this count are printed, so those from the earlier bridge calls
        // are left out.
        int unityBefore = UnityPlayer.getSentMessages().size();
        mraid(ad, "close");
        // Back from full screen, the completion check runs (its results go to the Unity bridge,
        // which set the last R1CheckAdCompletion).
        for (String message : UnityPlayer.getSentMessages().subList(unityBefore, UnityPlayer.getSentMessages().size())) {
            print("  UnitySendMessage " + message);
        }
        // The second close, from the ad's own place.
        mraid(ad, "close");
    }

    /** An MRAID interstitial in R1MraidActivity: it loads, may not resize, and closes. */
    private void mraidInterstitial(R1AdServer ads, R1EngageInterstitial.R1EngageInterstitialListener listener) throws Exception {
        print("MRAID interstitial:");
        // This interstitial opens R1MraidActivity rather than R1Publisher, so showPage's bridge
        // steps do not apply. The activity is built and driven here.
        ads.showInterstitial(placement("interstitial-rich"), listener);
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        ActivityController<R1MraidActivity> screen =
                Robolectric.buildActivity(R1MraidActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        WebView ad = findWebView(screen.get().getWindow().getDecorView());
        print("  R1MraidActivity shows " + shadowOf(ad).getLastLoadedUrl());
        shadowOf(ad).getWebViewClient().onPageFinished(ad, shadowOf(ad).getLastLoadedUrl());
        settle();
        mraid(ad, "resize?width=300&height=250&offsetX=0&offsetY=0&customClosePosition=top-right&allowOffscreen=false");
        mraid(ad, "close");
        settle();
        // Prints whether the close command made the activity finish itself.
        print("  screen finishing: " + screen.get().isFinishing());
        screen.pause().stop().destroy();
    }

    /** The rich push inbox from the stand-in: list, open the newest message, delete the next. */
    private void inbox(EngageServer server) throws Exception {
        print("Rich push inbox:");
        // Set only here, before the first inbox request, so the inbox talks to the same server.
        System.setProperty("valdedex.inbox.server", server.inboxUrl());
        R1PushConfig.getInstance(host).setClientKey("demo-client-key");
        R1InboxManager inbox = R1InboxManager.getInboxManager();
        inbox.setInboxUpdateListener(new R1InboxManager.OnInboxUpdateListener() {
            public void inboxUpdated() { hear("inbox updated"); }
            public void inboxUpdateError() { hear("inbox update failed"); }
        });
        int heardBefore = heard.size();
        // inboxRequest queues an intent for R1RichPushService. Robolectric does not run it, so it
        // is built and started by hand, and the wait is for the inbox listener's first call.
        R1RichPushService.inboxRequest(host, null);
        Robolectric.buildIntentService(R1RichPushService.class, shadowOf(host.getApplication()).getNextStartedService())
                .create().startCommand(0, 1);
        waitFor(() -> heard.size() > heardBefore);
        printInbox(inbox);
        // Needs at least two messages from the server, since the second one is deleted below.
        R1InboxMessage[] messages = inbox.getR1InboxMessages(host);
        print("  open \"" + messages[0].getTitle() + "\"");
        inbox.inboxMessageOpen(host, messages[0]);
        ActivityController<R1RichPushActivity> page =
                Robolectric.buildActivity(R1RichPushActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        settle();
        print("  R1RichPushActivity shows " + shadowOf(findWebView(page.get().getWindow().getDecorView())).getLastLoadedUrl());
        page.pause().stop().destroy();
        print("  delete \"" + messages[1].getTitle() + "\"");
        inbox.inboxMessageDelete(host, messages[1]);
        printInbox(inbox);
    }

    private void printInbox(R1InboxManager inbox) {
        for (R1InboxMessage message : inbox.getR1InboxMessages(host)) {
            // "read   " is padded to the seven characters of "unread " so that titles line up.
            print("  " + (message.getReadState() == R1RichPushMessage.READ ? "read   " : "unread ") + message.getTitle()
                    + ": " + message.getAlert() + " " + message.getUrl());
        }
        print("  unread count " + inbox.getInboxUnreadCount(host));
    }

    /** The geofence start: location updates from the host's LocationManager, one fix reported. */
    private void geofence() throws Exception {
        print("Geofence:");
        // Permission and the network provider are set before initGeofenceSDK and onStart, which
        // register for updates. The printed count is the number of pending intents registered for
        // the network provider.
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) host.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        R1GeofenceSDKManager geofence = R1GeofenceSDKManager.getInstance();
        geofence.initGeofenceSDK(host, "demo-app");
        geofence.onStart(host);
        print("  started: " + geofence.isGeofencingSDKInitialized() + ", location requests from the network provider: "
                + shadowOf(locations).getLocationUpdatePendingIntents(LocationManager.NETWORK_PROVIDER).size());
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(37.5665);
        here.setLongitude(126.978);
        here.setAccuracy(30);
        here.setTime(System.currentTimeMillis());
        // simulateLocation delivers this fix to whatever is registered with the LocationManager.
        // Afterwards, everything logged under R1EventLogger is printed.
        shadowOf(locations).simulateLocation(here);
        settle();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("R1EventLogger")) {
            print("  event " + item.msg);
        }
        geofence.onStop(host);
    }

    /** What an MRAID page does for a command: it loads mraid://<command>. */
    private void mraid(WebView ad, String command) throws Exception {
        // Recorded before the command is sent, so where() reports only errors this command
        // produced.
        errorsFrom = ShadowLog.getLogsForTag(MRAID_LOG).size();
        shadowOf(ad).getWebViewClient().shouldOverrideUrlLoading(ad, "mraid://" + command);
        settle();
        // The regex cuts the query, e.g. "resize?width=320..." prints as "mraid resize".
        print("  mraid " + command.replaceAll("\\?.*", "") + ": " + where(ad));
    }

    /**
     * The state the SDK last told the MRAID page and the error it sent for the last command (it
     * logs the JS it sends), and where the ad is.
     */
    private String where(WebView ad) {
        // If no setState was logged, the state stays "?". The log is read in order, so the last
        // setState, e.g. setState("resized"), decides.
        String state = "?", error = "";
        List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag(MRAID_LOG);
        for (int i = 0; i < log.size(); i++) {
            Matcher set = Pattern.compile("setState\\(\"(\\w+)\"\\)").matcher(log.get(i).msg);
            Matcher failed = Pattern.compile("notifyErrorEvent\\((.*)\\)").matcher(log.get(i).msg);
            if (set.find()) state = set.group(1);
            // The greedy (.*) takes everything between the first "(" and the last ")" of the
            // entry.
            if (failed.find() && i >= errorsFrom) error = ", error " + failed.group(1);
        }
        View holder = (View) ad.getParent();
        // A negative width means MATCH_PARENT or WRAP_CONTENT, reported as full screen. A fixed
        // size prints as e.g. "320x250 px with a close region".
        String place = !holder.isShown() ? "not shown"
                : !(holder instanceof R1MraidCloseButton) ? "in its place"
                : holder.getLayoutParams().width < 0 ? "full screen with a close region"
                : holder.getLayoutParams().width + "x" + holder.getLayoutParams().height + " px with a close region";
        return "state " + state + ", " + place + error;
    }

    /**
     * Synchronized so each add and its printed line stay together when callbacks come from more
     * than one thread.
     */
    private synchronized void hear(String what) {
        heard.add(what);
        print("  listener: " + what);
    }

    private static void print(String line) {
        System.out.println(line);
    }
}
