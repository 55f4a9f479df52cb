/*
 * Drives the com.tnkfactory.ad SDK end to end under Robolectric against a local TnkServer and
 * prints what each screen, listener and server record shows, with no assertions. run() starts the
 * server, registers a Binder for the advertising-id bind, then walks through the ad list, the
 * detail page, the install and receiver broadcasts, the ad wall activity and the grid popup, and
 * hands off to ads() for the banner, interstitial, native and video ads. Each step that depends on
 * the SDK waits through waitFor or settle, which advance the main looper in 50 ms slices. Listener
 * callbacks pile up in the shared events list, and later steps wait on exact strings from it.
 * Views are reached by numeric id or by a depth-first search of the view tree.
 */
package com.tnkfactory;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tnkfactory.ad.AdListView;
import com.tnkfactory.ad.AdMediaActivity;
import com.tnkfactory.ad.AdWallActivity;
import com.tnkfactory.ad.AdWallView;
import com.tnkfactory.ad.EndCardLayout;
import com.tnkfactory.ad.InterstitialAdView;
import com.tnkfactory.ad.NativeAdItem;
import com.tnkfactory.ad.NativeAdListener;
import com.tnkfactory.ad.NativeAdManager;
import com.tnkfactory.ad.TnkAdListener;
import com.tnkfactory.ad.TnkPublisher;
import com.tnkfactory.ad.TnkReceiver;
import com.tnkfactory.ad.VideoAdListener;
import com.tnkfactory.ad.VideoPlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.TnkServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What a publisher app does with the com.tnkfactory.ad SDK, against the stand-in ad server
 * (TnkServer): opens the ad list, agrees to the privacy notice, opens an ad's detail page and
 * goes to the market, then the app gets installed (PACKAGE_ADDED) and the install is paid; then
 * the ad wall activity and the grid popup, and the receiver's other actions (install referrer,
 * app start, a named action). Then a banner, an interstitial, a native ad and a video ad as a
 * publisher shows them. The ad list, the grid popup, the banner, the interstitial and the video
 * are started through the SDK's publisher entry, TnkPublisher.
 * Play services' advertising-id service is played by a binder here, the platform's browser and
 * web view by fetching the page the SDK opened, the media player by Robolectric's shadow. Prints
 * what the screens show, what the listeners got and what the stand-in paid and logged. Named so
 * that the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class TnkExample {

    /**
     * Returned by the Binder for transaction code 1 and, with its hyphens removed, used as DEVICE.
     */
    public static final String ADID = "38400000-8cf0-11bd-b23e-10b96e40000d";
    /**
     * The hyphen-free form, sent as the adid extra of the receiver broadcasts and used to ask the
     * server for points.
     */
    public static final String DEVICE = ADID.replace("-", "");

    @Test
    public void run() throws Exception {
        // Port 0 lets the server take any free port, so the URL must be read back from
        // server.url().
        TnkServer server = TnkServer.start(0);
        // Set before any SDK call, so every request made in this run is built after the property
        // holds this server's URL.
        System.setProperty("tnkfactory.ad.server", server.url());
        try {
            // Registered before any SDK call, so a bind for the advertising id made at any point
            // in the run connects to this Binder.
            provideAdvertisingId();
            // setup() takes the activity through create, start and resume, so views can be added
            // to its window.
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();

            print("== Ad list");
            TnkPublisher.showAdList(host, null, "무료 포인트", listener("list"));
            settle();
            AdListView list = AdListView.getCurrentView(host);
            print("privacy notice: " + text(host, 200));
            // Prints the label of the view with id 204, clicks it and settles the looper.
            click(host, 204);
            // cellTitle stays null until the first cell exists and is visible, so this waits for
            // the list to fill.
            waitFor(() -> cellTitle(list, 0) != null);
            printCells(list);

            print("== Detail of the first ad");
            View first = cell(list, 0);
            first.performClick();
            // Each text() result is checked for null before isEmpty(), because text() returns null
            // while the view is missing.
            waitFor(() -> host.findViewById(96) != null && text(host, 1001) != null && !text(host, 1001).isEmpty());
            // Robolectric leaves the activity's window at GONE, so the page doesn't hear the window
            // visibility that sets its action button when it is attached: tell it, as Android does.
            host.findViewById(96).dispatchWindowVisibilityChanged(View.VISIBLE);
            printDetail(host);
            Button action = (Button) host.findViewById(1010);
            print("tap \"" + action.getText() + "\"");
            action.performClick();
            // peek does not consume the intent; getNextStartedActivity below does, so later
            // printStarted calls see only newer starts.
            waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
            Intent market = shadowOf(host).getNextStartedActivity();
            print("started " + market.getAction() + " " + market.getData());

            print("== The app gets installed: PACKAGE_ADDED");
            // The package name is the id query parameter of the started intent's data URI.
            String pkg = market.getData().getQueryParameter("id");
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            // The package is registered with the shadow package manager before the broadcast, so a
            // lookup of it finds it.
            shadowOf(host.getPackageManager()).installPackage(info);
            Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg));
            // Robolectric registers manifest receivers with their actions only (no data scheme), so
            // a broadcast with data must name the receiver.
            added.setClass(host, TnkReceiver.class);
            host.sendBroadcast(added);
            // Up to 20 s for the first payment; waitFor only prints when time runs out, so the run
            // goes on regardless.
            waitFor(() -> server.payments().size() >= 1, 20000);
            printPayments(server, 0);

            print("== Receiver: install referrer, app start, named action");
            Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER");
            referrer.setClass(host, TnkReceiver.class);
            referrer.putExtra("referrer", "tnk_ref%3D77%26tnk_sid%3Dsid-demo");
            host.sendBroadcast(referrer);
            Intent start = new Intent("com.tnkfactory.action.PAY_FOR_START");
            start.setClass(host, TnkReceiver.class);
            // Long.toHexString(1001) gives "3e9"; the same value goes into the named-action
            // broadcast.
            start.putExtra("app_hex", Long.toHexString(1001));
            start.putExtra("adid", DEVICE);
            host.sendBroadcast(start);
            Intent action2 = new Intent("com.tnkfactory.action.PAY_FOR_ACTION");
            action2.setClass(host, TnkReceiver.class);
            action2.putExtra("actn_nm", "tutorial");
            action2.putExtra("app_hex", Long.toHexString(1001));
            action2.putExtra("adid", DEVICE);
            host.sendBroadcast(action2);
            // Three payments in all, the install one included; printing from index 1 skips the one
            // already printed.
            waitFor(() -> server.payments().size() >= 3, 25000);
            printPayments(server, 1);
            print("points of " + DEVICE + " on the stand-in: " + server.points(DEVICE));

            list.removeFromParentWithCloseEvent(false, 0);
            settle();

            print("== Ad wall activity (the paid ad is gone)");
            // setup() runs onCreate, so the list view can be looked up by AdListView.ID right
            // after.
            ActivityController<AdWallActivity> wall = Robolectric.buildActivity(AdWallActivity.class).setup();
            AdListView wallList = (AdListView) wall.get().findViewById(AdListView.ID);
            waitFor(() -> cellTitle(wallList, 0) != null);
            printCells(wallList);
            wallList.getCloseButton().performClick();
            // Reads true when the close button finished the activity.
            print("close button: activity finishing = " + wall.get().isFinishing());

            print("== Grid popup");
            TnkPublisher.showAdWall(host, true, listener("grid"), "오늘의 추천앱", "닫기", "취소");
            settle();
            AdWallView grid = AdWallView.findIn(host);
            ViewGroup gridView = (ViewGroup) grid.findViewById(9);
            // Waits for a first grid cell whose id-1 text is non-empty, which means the cells have
            // been bound.
            waitFor(() -> gridView.getChildCount() > 0 && text(gridView.getChildAt(0), 1) != null
                    && !text(gridView.getChildAt(0), 1).isEmpty());
            for (int i = 0; i < gridView.getChildCount(); i++) {
                View c = gridView.getChildAt(i);
                // Cells whose id-1 view is hidden are left out of the printout.
                if (c.findViewById(1).getVisibility() == View.VISIBLE) {
                    print("  cell: " + text(c, 1) + " | " + text(c, 2) + " | " + text(c, 5));
                }
            }
            ((GridView) gridView).performItemClick(gridView.getChildAt(0), 0, 0);
            settle();
            WebView page = findWebView(host.getWindow().getDecorView());
            // Prints "none" when the decor view holds no WebView after the click.
            print("tap the first cell: landing page " + (page == null ? "none" : shadowOf(page).getLastLoadedUrl()));
            click(grid, 8);
            settle();

            ads(server, host);
        } finally {
            // Runs even when a step throws, so the server is always stopped.
            server.stop();
        }
    }

    /** Plays Play services' advertising-id service, as the SDK binds to it. */
    public static void provideAdvertisingId() {
        // A bind is answered only for an intent equal to this one, action and package included.
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        Binder binder = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // Throws if the caller's interface token differs from this name, so only that
                // interface is answered.
                data.enforceInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                reply.writeNoException();
                // Code 1 gets the ADID string; every other code gets the int 0 after the
                // no-exception header.
                if (code == 1) {
                    reply.writeString(ADID);
                } else {
                    reply.writeInt(0);
                }
                // Returning true reports the transaction as handled, so the caller reads the
                // reply.
                return true;
            }
        };
        // Registers the Binder with the shadow application, so bindService with an equal intent
        // connects to this component and Binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName("com.google.android.gms", "AdvertisingIdService"), binder);
    }

    /**
     * Every callback goes to event() under the given name, giving strings such as "grid
     * onClose(0)" that got() can match exactly.
     */
    public static TnkAdListener listener(final String name) {
        return new TnkAdListener() {
            public void onClose(int type) { event(name, "onClose(" + type + ")"); }
            public void onFailure(int errCode) { event(name, "onFailure(" + errCode + ")"); }
            public void onLoad() { event(name, "onLoad()"); }
            public void onShow() { event(name, "onShow()"); }
        };
    }

    /**
     * The same routing as listener(), plus onVideoCompleted with its skipped flag.
     */
    public static VideoAdListener videoListener(final String name) {
        return new VideoAdListener() {
            public void onClose(int type) { event(name, "onClose(" + type + ")"); }
            public void onFailure(int errCode) { event(name, "onFailure(" + errCode + ")"); }
            public void onLoad() { event(name, "onLoad()"); }
            public void onShow() { event(name, "onShow()"); }
            public void onVideoCompleted(boolean skipped) { event(name, "onVideoCompleted(" + skipped + ")"); }
        };
    }

    /** What the listeners got, in order (some are told on the SDK's worker threads). */
    public static final List<String> events = new CopyOnWriteArrayList<>();

    /**
     * Appends before printing, so a waitFor polling events sees the entry as soon as the callback
     * runs.
     */
    private static void event(String name, String what) {
        events.add(name + " " + what);
        print("  " + name + " listener: " + what);
    }

    /**
     * Matches the whole string: got("banner onLoad()") is not met by "banner onShow()".
     */
    private static Callable<Boolean> got(String event) {
        return () -> events.contains(event);
    }

    /** A banner, an interstitial, a native ad and a video ad, shown as a publisher app shows them. */
    private static void ads(TnkServer server, Activity host) throws Exception {
        // Only server log entries added from here on are printed at the end.
        int logsFrom = server.logs().size();
        ViewGroup content = (ViewGroup) host.findViewById(android.R.id.content);

        print("== Banner (zone main_banner)");
        FrameLayout bannerSlot = new FrameLayout(host);
        Button bannerClose = new Button(host);
        bannerClose.setText("배너 닫기");
        LinearLayout bottom = new LinearLayout(host);
        bottom.setOrientation(LinearLayout.VERTICAL);
        // -1 is MATCH_PARENT: the slot takes the full width and a fixed height of 60 px.
        bottom.addView(bannerSlot, new LinearLayout.LayoutParams(-1, 60));
        bottom.addView(bannerClose);
        // -2 is WRAP_CONTENT; Gravity.BOTTOM pins the slot and its close button to the bottom of
        // the content frame.
        content.addView(bottom, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
        settle();
        TnkAdListener banner = listener("banner");
        TnkPublisher.loadBanner(host, "main_banner", banner);
        // showBanner is called only after onLoad has been recorded for this listener.
        waitFor(got("banner onLoad()"));
        TnkPublisher.showBanner(host, "main_banner", bannerSlot, bannerClose, banner);
        // Both the onShow event and the SDK's container view must be present before the image is
        // read.
        waitFor(() -> events.contains("banner onShow()") && bannerSlot.findViewById(com.tnkfactory.ad.R.id.container) != null);
        ImageView bannerImage = (ImageView) bannerSlot.findViewById(com.tnkfactory.ad.R.id.container);
        print("banner shown: " + imageSize(bannerImage));
        print("tap the banner");
        bannerImage.performClick();
        settle();
        WebView page = findWebView(bannerSlot);
        // Only when a WebView ended up inside the banner slot is its URL visited and then closed.
        if (page != null) {
            print("  its page opens in the banner: " + visit(shadowOf(page).getLastLoadedUrl()));
            print("close the page");
            // Looks up id 8 inside the view with id 95, both under the banner slot.
            bannerSlot.findViewById(95).findViewById(8).performClick();
            settle();
        }
        // Prints the close button's label, clicks it and settles.
        click(host, bannerClose);

        print("== Interstitial (unit main_popup)");
        TnkAdListener popup = listener("interstitial");
        TnkPublisher.prepareInterstitial(host, "main_popup", popup);
        waitFor(got("interstitial onLoad()"));
        TnkPublisher.showInterstitial(host, "main_popup", popup);
        waitFor(got("interstitial onShow()"));
        // Takes the first InterstitialAdView found depth-first under the content frame.
        InterstitialAdView shown = find(content, InterstitialAdView.class);
        print("  popup: " + imageSize((ImageView) shown.findViewById(2)) + " | " + text(shown, 21)
                + " | button [" + text(shown, 24) + "]");
        print("tap the ad image");
        shown.findViewById(2).performClick();
        // Waits until the interstitial reports onClose with type 1 before checking what was
        // started.
        waitFor(got("interstitial onClose(1)"));
        printStarted(host);

        print("== Native ad (placement feed: image and icon)");
        NativeAdManager natives = new NativeAdManager(host, "feed", 5);
        natives.setListener(listener("native set"));
        natives.prepareAds(2);
        waitFor(got("native set onLoad()"));
        FrameLayout nativeSlot = new FrameLayout(host);
        content.addView(nativeSlot, new FrameLayout.LayoutParams(-1, -2, Gravity.TOP));
        NativeAdItem ad = natives.newAdItem(new NativeAdListener() {
            public void onFailure(int errCode) { event("native", "onFailure(" + errCode + ")"); }
            public void onLoad(NativeAdItem item) { event("native", "onLoad(" + item.getTitle() + ")"); }
        });
        ad.attachLayout(nativeSlot);
        ad.prepareAd();
        // Waits until the SDK has put a child view into the attached layout.
        waitFor(() -> nativeSlot.getChildCount() > 0);
        print("  shown: " + imageSize((ImageView) nativeSlot.findViewById(1)) + " | " + text(nativeSlot, 2)
                + " | " + text(nativeSlot, 3));
        print("tap the native ad");
        nativeSlot.getChildAt(0).performClick();
        settle();
        // Consumes the intent started by the tap; its data string is then fetched like a browser
        // would.
        Intent browser = shadowOf(host).getNextStartedActivity();
        print("  started " + browser.getAction() + " " + browser.getData());
        print("  the browser visits it: " + visit(browser.getDataString()));

        print("== Video ad (zone main_video)");
        VideoAdListener video = videoListener("video");
        TnkPublisher.loadVideo(host, "main_video", video);
        waitFor(got("video onLoad()"), 20000);
        TnkPublisher.showVideo(host, "main_video");
        // The intent showVideo started is passed to buildActivity, so AdMediaActivity gets the
        // same extras.
        Intent start = shadowOf(host).getNextStartedActivity();
        ActivityController<AdMediaActivity> media = Robolectric.buildActivity(AdMediaActivity.class, start).setup();
        waitFor(got("video onShow()"));
        // The platform: a surface for the player, a media player that plays the file to its end.
        List<MediaPlayer> players = new CopyOnWriteArrayList<>();
        // Each media source reports 3000 ms of duration and 0 ms preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Records every MediaPlayer created from now on, so players.get(0) is the first one made
        // after this line.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        VideoPlayerView playerView = find(media.get().getWindow().getDecorView(), VideoPlayerView.class);
        // The callbacks are copied first, so one added or removed during surfaceCreated does not
        // disturb the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(playerView).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(playerView.getHolder());
        }
        settle();
        print("the video plays to its end");
        // Fires the completion listener of the first recorded player, as if it had played to its
        // end.
        shadowOf(players.get(0)).invokeCompletionListener();
        settle();
        EndCardLayout endCard = find(media.get().getWindow().getDecorView(), EndCardLayout.class);
        print("  end card: " + text(endCard, 1) + " | " + text(endCard, 2) + " | button [" + text(endCard, 11) + "]");
        print("tap the end card's button");
        (endCard.getGoButton() != null ? endCard.getGoButton() : endCard.getImageView()).performClick();
        settle();
        printStarted(media.get());
        print("  video screen finishing = " + media.get().isFinishing());

        print("== What the stand-in logged");
        List<String> logs = server.logs();
        // Starts at logsFrom, so only entries logged during ads() are printed.
        for (int i = logsFrom; i < logs.size(); i++) print("  stand-in: " + logs.get(i));
    }

    private static String imageSize(ImageView view) {
        // Returns "no image" for a null view or a drawable that is not a BitmapDrawable, such as
        // no drawable at all.
        if (view == null || !(view.getDrawable() instanceof BitmapDrawable)) return "no image";
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return "image " + bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    private static void printStarted(Activity activity) {
        // Consumes the next started intent, so calling this twice never reports the same start.
        Intent next = shadowOf(activity).getNextStartedActivity();
        print("  started " + (next == null ? "nothing" : next.getAction() + " " + next.getData()));
    }

    /** Fetches the page as a browser would, without following its redirect. */
    public static String visit(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setInstanceFollowRedirects(false);
        int status = conn.getResponseCode();
        String location = conn.getHeaderField("Location");
        conn.disconnect();
        return status + (location == null ? "" : " -> " + location);
    }

    /**
     * Depth-first, pre-order: the root itself is checked first, and the first match found is
     * returned, or null.
     */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void click(Activity activity, View v) throws Exception {
        // The view is cast to TextView for its label, so a view of another class throws here.
        print("tap \"" + ((TextView) v).getText() + "\"");
        v.performClick();
        settle();
    }

    /** The list cell (AdItemView) of the ad at this index; its tag is the index. */
    public static View cell(View root, int index) {
        // A view matches only when its tag is an Integer equal to index and its id is at least
        // 300; a view tagged 2 with id 12 is passed over.
        if (root.getTag() instanceof Integer && (Integer) root.getTag() == index && root.getId() >= 300) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = cell(((ViewGroup) root).getChildAt(i), index);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static String cellTitle(View list, int index) {
        View c = cell(list, index);
        // Null for a missing or non-visible cell, otherwise the text of its id-4 view.
        return c == null || c.getVisibility() != View.VISIBLE ? null : text(c, 4);
    }

    private static void printCells(View list) {
        TextView header = findHeader(list);
        if (header != null) print("  header: " + header.getText());
        // Stops at the first index with no cell, so a gap ends the listing; hidden cells are
        // skipped but still count as present.
        for (int i = 0; cell(list, i) != null; i++) {
            View c = cell(list, i);
            if (c.getVisibility() == View.VISIBLE) {
                print("  ad " + i + ": " + text(c, 4) + " | " + text(c, 5) + " | " + text(c, 6) + " | tag " + text(c, 3));
            }
        }
    }

    private static TextView findHeader(View list) {
        // Treats the first child of the id-9 ListView as the header when that child's first child
        // is a TextView; null otherwise.
        ListView lv = (ListView) list.findViewById(9);
        if (lv == null || lv.getChildCount() == 0) return null;
        View first = lv.getChildAt(0);
        if (first instanceof ViewGroup && ((ViewGroup) first).getChildAt(0) instanceof TextView) {
            return (TextView) ((ViewGroup) first).getChildAt(0);
        }
        return null;
    }

    private static void printDetail(Activity host) {
        View detail = host.findViewById(96);
        print("  title: " + text(detail, 1001) + " / " + text(detail, 1002));
        // Reached by position: the parent of view 1013, its third child, then that child's first
        // child.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) detail.findViewById(1013).getParent()).getChildAt(2);
        ViewGroup body = (ViewGroup) ((ViewGroup) scroll).getChildAt(0);
        for (int i = 0; i < body.getChildCount(); i++) {
            View row = body.getChildAt(i);
            // Only rows holding both view 1005 and view 1006 are printed.
            if (row.findViewById(1005) != null && row.findViewById(1006) != null) {
                print("  campaign: " + text(row, 1006) + " -> " + text(row, 1005).replace("\n", " "));
            }
        }
        print("  description: " + text(detail, 1007).replace("\n", " / "));
        // Only the first line of the id-1009 text is printed.
        print("  notice: " + text(detail, 1009).split("\n")[0] + " ...");
        print("  buttons: [" + text(detail, 1010) + "] [" + text(detail, 1011) + "]");
    }

    private static void printPayments(TnkServer server, int from) {
        List<String> payments = server.payments();
        // Starts at from, so earlier payments already printed are skipped.
        for (int i = from; i < payments.size(); i++) print("  stand-in: " + payments.get(i));
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static String text(View root, int id) {
        View v = root.findViewById(id);
        // Null when no view has the id or the view found is not a TextView.
        return v instanceof TextView ? ((TextView) v).getText().toString() : null;
    }

    private static void click(Activity activity, int id) throws Exception {
        click(activity.getWindow().getDecorView(), id);
    }

    private static void click(View root, int id) throws Exception {
        View v = root.findViewById(id);
        // Prints the TextView label before clicking, then settles so the click's effects run.
        print("tap \"" + ((TextView) v).getText() + "\"");
        v.performClick();
        settle();
    }

    public static WebView findWebView(View view) {
        // Same depth-first search as find(), for WebView only.
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void print(String line) {
        System.out.println(line);
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(condition, 10000);
    }

    /** Runs the main looper (the SDK's handlers answer there) until the condition holds. */
    public static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
        // The deadline is wall-clock time; each pass idles the looper for 50 ms of its time and
        // sleeps 20 ms so worker threads can run.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end && !condition.call()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // On timeout only a note is printed and the method returns normally, so the caller goes on
        // regardless.
        if (!condition.call()) print("  (still waiting after " + millis + " ms)");
    }

    public static void settle() throws Exception {
        // 20 passes give the looper 1000 ms of its time while taking about 200 ms of real sleep.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }
}
