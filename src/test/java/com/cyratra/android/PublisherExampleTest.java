/*
 * A Robolectric walkthrough of a publisher app using the SDK against a local WidgetServer. It
 * covers the native recommendations API, the JavaScript bridge on a WebView and the widget, all
 * placed in one vertical LinearLayout. Server URLs are set as system properties in a static block
 * before the SDK's classes load. fetch prints every placement it receives. listener builds dynamic
 * proxies that record each callback into heard, which later assertions read. idle and waitFor
 * advance the main looper so posted callbacks and server replies are delivered.
 */
package com.cyratra.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.cyratra.android.api.TBPlacement;
import com.cyratra.android.api.TBPlacementRequest;
import com.cyratra.android.api.TBRecommendationItem;
import com.cyratra.android.api.TBRecommendationRequestCallback;
import com.cyratra.android.api.TBRecommendationsRequest;
import com.cyratra.android.api.TBRecommendationsResponse;
import com.cyratra.android.api.TaboolaApi;
import com.cyratra.android.globalNotifications.GlobalNotificationReceiver;
import com.cyratra.android.js.OnRenderListener;
import com.cyratra.android.js.TaboolaJs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubserver.WidgetServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The README's example: a publisher app's use of the SDK against WidgetServer; prints what fetchRecommendations gave. */
@RunWith(RobolectricTestRunner.class)
public class PublisherExampleTest {
    /**
     * The port is stub.port (default 8080) plus 3, e.g. 8083, and WidgetServer.start below uses
     * the same sum.
     */
    private static final String SERVER = "http://127.0.0.1:" + (Integer.getInteger("stub.port", 8080) + 3);

    static {
        // Read once, when the SDK's classes load.
        System.setProperty("cyratra.api.server", SERVER + "/1.2/json/");
        System.setProperty("cyratra.widget.server", SERVER + "/1.2/json/");
        System.setProperty("cyratra.click.server", SERVER + "/click");
    }

    /**
     * Calls recorded by the proxies from listener, in arrival order, each as the method name
     * followed by its non-view arguments.
     */
    private final List<String> heard = new ArrayList<>();

    @Test
    public void aPublisherAppUsesTheNativeApiTheJsBridgeAndTheWidget() throws Exception {
        WidgetServer server = WidgetServer.start(Integer.getInteger("stub.port", 8080) + 3);
        try {
            // Declares the custom tabs service unbindable, so binding to it fails in this
            // environment.
            shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            LinearLayout screen = new LinearLayout(activity);
            screen.setOrientation(LinearLayout.VERTICAL);
            activity.setContentView(screen);

            // Native API: a placement of three items, shown; organic clicks stay in the app.
            TaboolaApi api = TaboolaApi.getInstance().init(activity, "whafflock-lockscreen", "whafflock-native-key");
            // The listener returns !organic: false for organic items and true for the rest.
            api.setOnClickListener((placement, id, url, organic) -> !organic);
            // fetch blocks until the callback answers and returns the placements by name.
            TBPlacement feed = fetch(api, null, new TBRecommendationsRequest("https://example.com/home", "home")
                    .addPlacementRequest(new TBPlacementRequest("Feed", 3)), activity).get("Feed");
            assertEquals(Arrays.asList("Five stretches for a stiff back", "The quiet rise of rooftop farms",
                    "Noise-cancelling headphones, 40% off"), titles(feed, activity));
            for (TBRecommendationItem item : feed.getItems()) {
                screen.addView(item.getThumbnailView(activity));
                screen.addView(item.getTitleView(activity));
            }
            idle();
            feed.getItems().get(0).getTitleView(activity).handleClick();
            feed.getItems().get(2).getTitleView(activity).handleClick();
            // At least three events must reach the server, and the three checked below are
            // expected among them.
            waitFor(() -> server.events().size() >= 3);
            // Response ids carry numbers, so "rsp-" plus digits becomes "rsp" to match fixed
            // strings. Joining and splitting again makes each event one list entry.
            List<String> events = Arrays.asList(String.join("\n", server.events()).replaceAll("rsp-\\d+", "rsp").split("\n"));
            assertTrue(events.toString(), events.containsAll(Arrays.asList("available rsp sess-1", "visible rsp sess-1", "click rsp cy-101 text")));
            // The expected URL carries the item id and the percent-encoded redirect, with ":" as
            // %3A and "/" as %2F.
            assertEquals(SERVER + "/click?item.id=cy-103&redir=https%3A%2F%2Fshop.example.com%2Fheadphones",
                    shadowOf(activity).getNextStartedActivity().getDataString());
            // Passing the placement asks for its next batch, and the reply names it "Feed 1".
            assertEquals("A weekend on the coast by train", titles(fetch(api, feed, null, activity).get("Feed 1"), activity).get(0));

            api.handleAttributionClick(activity);
            // The attribution click shows a dialog whose WebView must load the popup page.
            WebView popup = ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.web_dialog_web_view);
            assertEquals("https://popup.cyratra.com/US", shadowOf(popup).getLastLoadedUrl());

            // JS bridge: the app's page calls taboolaNative (its script can't run here, so this plays it).
            WebView page = new WebView(activity);
            screen.addView(page);
            TaboolaJs.getInstance().init(activity).registerWebView(page, listener(OnRenderListener.class));
            idle();
            // The object the SDK added to the page under INJECTED_OBJECT_NAME. Its methods are
            // called by reflection, as the page's script would call them.
            Object bridge = shadowOf(page).getJavascriptInterface(TaboolaJs.INJECTED_OBJECT_NAME);
            Method rendered = bridge.getClass().getMethod("onRenderSuccess", String.class, int.class);
            // setAccessible lets the call through even if the bridge class is not public.
            rendered.setAccessible(true);
            rendered.invoke(bridge, "Below article", 640);
            idle();
            // The render call reached the OnRenderListener proxy with its placement and height.
            assertEquals(Arrays.asList("onRenderSuccessful Below article 640"), heard);
            // A click that the app leaves to the SDK opens the item's redirect URL, not its notify URL.
            String redirect = SERVER + "/click?item.id=cy-102&redir=https%3A%2F%2Fexample.com%2Froof";
            Method click = bridge.getClass().getMethod("onClick", String.class, String.class, String.class, boolean.class, String.class, String.class);
            click.setAccessible(true);
            // Arguments: click URL, item URL, notify URL, a true flag, item id and placement. The
            // started activity must use the first of them.
            click.invoke(bridge, redirect, "https://example.com/roof", SERVER + "/notify?item.id=cy-102", true, "cy-102", "Below article");
            idle();
            assertEquals(redirect, shadowOf(activity).getNextStartedActivity().getDataString());

            // Widget: the app hears its global notifications.
            GlobalNotificationReceiver receiver = new GlobalNotificationReceiver();
            receiver.registerNotificationsListener(listener(GlobalNotificationReceiver.OnGlobalNotificationsListener.class));
            // The receiver hears local broadcasts under GLOBAL_NOTIFICATIONS_KEY and passes them
            // on to the proxy listener.
            LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, new IntentFilter(GlobalNotificationReceiver.GLOBAL_NOTIFICATIONS_KEY));
            TaboolaWidget widget = new TaboolaWidget(activity).setPublisher("demo-news").setMode("thumbs-2x1").setPlacement("Below article");
            screen.addView(widget);
            widget.fetchContent();
            idle();
            // The widget's first child is taken as its WebView.
            WebView widgetPage = (WebView) widget.getChildAt(0);
            // The first URL plays a render of height 200 and the second a click. Each is fed to
            // the WebView client as if the page had navigated there.
            for (String url : new String[] {"tbla://onRender?success=true&height=200", SERVER + "/click?item.id=dn-1&redir=x"}) {
                shadowOf(widgetPage).getWebViewClient().shouldOverrideUrlLoading(widgetPage, url);
            }
            idle();
            // The resize callback is matched by substring, since its recorded entry also carries
            // arguments.
            assertTrue(heard.toString(), heard.containsAll(Arrays.asList("taboolaDidReceiveAd", "taboolaItemDidClick"))
                    && heard.toString().contains("taboolaViewResized"));
        } finally {
            server.stop();
        }
    }

    /** Fetches (given a placement: its next batch) and prints what came back. */
    private static Map<String, TBPlacement> fetch(TaboolaApi api, TBPlacement more, TBRecommendationsRequest request,
                                                           Activity activity) throws Exception {
        // Holds the response or the error, whichever arrives. After waitFor, an error shows up as
        // a ClassCastException at the cast below.
        AtomicReference<Object> answer = new AtomicReference<>();
        TBRecommendationRequestCallback callback = new TBRecommendationRequestCallback() {
            @Override public void onRecommendationsFetched(TBRecommendationsResponse response) { answer.set(response); }
            @Override public void onRecommendationsFailed(Throwable error) { answer.set(error); }
        };
        // With a placement, its next batch is requested and the request argument goes unused.
        if (more == null) api.fetchRecommendations(request, callback); else api.getNextBatchForPlacement(more, callback);
        waitFor(() -> answer.get() != null);
        Map<String, TBPlacement> placements = ((TBRecommendationsResponse) answer.get()).getPlacementsMap();
        placements.forEach((name, placement) -> {
            System.out.println("placement " + name + ": " + placement.getItems().size() + " items");
            for (TBRecommendationItem item : placement.getItems()) {
                System.out.println("  " + item.getTitleView(activity).getText() + " | " + item.getBrandingView(activity).getText());
            }
        });
        return placements;
    }

    /** A listener that notes each call with its arguments other than views. */
    private <T> T listener(Class<T> type) {
        // Every method of the interface lands in this handler, which records the call and returns
        // null.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            StringBuilder call = new StringBuilder(method.getName());
            // View arguments are left out, so an entry reads like "onRenderSuccessful Below
            // article 640".
            for (Object arg : args) if (!(arg instanceof android.view.View)) call.append(' ').append(arg);
            heard.add(call.toString());
            return null;
        }));
    }

    private static List<String> titles(TBPlacement placement, Activity activity) {
        List<String> titles = new ArrayList<>();
        for (TBRecommendationItem item : placement.getItems()) titles.add(item.getTitleView(activity).getText().toString());
        return titles;
    }

    private static void idle() {
        // Runs the main looper's tasks that fall due within the next second, delayed ones
        // included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms for up to 5 seconds, idling the main looper each time so callbacks
        // posted there run. The final assert fails the test on timeout.
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }
}
