package com.tnkfactory;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.tnkfactory.ad.AdListView;
import com.tnkfactory.ad.AdWallActivity;
import com.tnkfactory.ad.AdWallView;
import com.tnkfactory.ad.TnkAdListener;
import com.tnkfactory.ad.TnkReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.TnkServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What a publisher app does with the com.tnkfactory.ad SDK, against the stand-in ad server
 * (TnkServer): opens the ad list, agrees to the privacy notice, opens an ad's detail page and
 * goes to the market, then the app gets installed (PACKAGE_ADDED) and the install is paid; then
 * the ad wall activity and the grid popup, and the receiver's other actions (install referrer,
 * app start, a named action). Play services' advertising-id service is played by a binder here.
 * Prints what the screens show and what the stand-in paid. Named so that the normal test run
 * leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class TnkExample {

    private static final String ADID = "38400000-8cf0-11bd-b23e-10b96e40000d";
    private static final String DEVICE = ADID.replace("-", "");

    @Test
    public void run() throws Exception {
        TnkServer server = TnkServer.start(0);
        System.setProperty("tnkfactory.ad.server", server.url());
        try {
            provideAdvertisingId();
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();

            print("== Ad list");
            AdListView list = AdListView.inflate(host, true);
            list.setTitle("무료 포인트");
            list.setListener(listener("list"));
            list.show(host);
            settle();
            print("privacy notice: " + text(host, 200));
            click(host, 204);
            waitFor(() -> cellTitle(list, 0) != null);
            printCells(list);

            print("== Detail of the first ad");
            View first = cell(list, 0);
            first.performClick();
            waitFor(() -> host.findViewById(96) != null && text(host, 1001) != null && !text(host, 1001).isEmpty());
            // Robolectric leaves the activity's window at GONE, so the page doesn't hear the window
            // visibility that sets its action button when it is attached: tell it, as Android does.
            host.findViewById(96).dispatchWindowVisibilityChanged(View.VISIBLE);
            printDetail(host);
            Button action = (Button) host.findViewById(1010);
            print("tap \"" + action.getText() + "\"");
            action.performClick();
            waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
            Intent market = shadowOf(host).getNextStartedActivity();
            print("started " + market.getAction() + " " + market.getData());

            print("== The app gets installed: PACKAGE_ADDED");
            String pkg = market.getData().getQueryParameter("id");
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(host.getPackageManager()).installPackage(info);
            Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg));
            // Robolectric registers manifest receivers with their actions only (no data scheme), so
            // a broadcast with data must name the receiver.
            added.setClass(host, TnkReceiver.class);
            host.sendBroadcast(added);
            waitFor(() -> server.payments().size() >= 1, 20000);
            printPayments(server, 0);

            print("== Receiver: install referrer, app start, named action");
            Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER");
            referrer.setClass(host, TnkReceiver.class);
            referrer.putExtra("referrer", "tnk_ref%3D77%26tnk_sid%3Dsid-demo");
            host.sendBroadcast(referrer);
            Intent start = new Intent("com.tnkfactory.action.PAY_FOR_START");
            start.setClass(host, TnkReceiver.class);
            start.putExtra("app_hex", Long.toHexString(1001));
            start.putExtra("adid", DEVICE);
            host.sendBroadcast(start);
            Intent action2 = new Intent("com.tnkfactory.action.PAY_FOR_ACTION");
            action2.setClass(host, TnkReceiver.class);
            action2.putExtra("actn_nm", "tutorial");
            action2.putExtra("app_hex", Long.toHexString(1001));
            action2.putExtra("adid", DEVICE);
            host.sendBroadcast(action2);
            waitFor(() -> server.payments().size() >= 3, 25000);
            printPayments(server, 1);
            print("points of " + DEVICE + " on the stand-in: " + server.points(DEVICE));

            list.removeFromParentWithCloseEvent(false, 0);
            settle();

            print("== Ad wall activity (the paid ad is gone)");
            ActivityController<AdWallActivity> wall = Robolectric.buildActivity(AdWallActivity.class).setup();
            AdListView wallList = (AdListView) wall.get().findViewById(AdListView.ID);
            waitFor(() -> cellTitle(wallList, 0) != null);
            printCells(wallList);
            wallList.getCloseButton().performClick();
            print("close button: activity finishing = " + wall.get().isFinishing());

            print("== Grid popup");
            AdWallView grid = AdWallView.create(host, 1280, 720, true);
            grid.setListener(listener("grid"));
            grid.setTitle("오늘의 추천앱");
            grid.setLeftButtonText("취소");
            grid.setRightButtonText("닫기");
            grid.show(host);
            ViewGroup gridView = (ViewGroup) grid.findViewById(9);
            waitFor(() -> gridView.getChildCount() > 0 && text(gridView.getChildAt(0), 1) != null
                    && !text(gridView.getChildAt(0), 1).isEmpty());
            for (int i = 0; i < gridView.getChildCount(); i++) {
                View c = gridView.getChildAt(i);
                if (c.findViewById(1).getVisibility() == View.VISIBLE) {
                    print("  cell: " + text(c, 1) + " | " + text(c, 2) + " | " + text(c, 5));
                }
            }
            ((GridView) gridView).performItemClick(gridView.getChildAt(0), 0, 0);
            settle();
            WebView page = findWebView(host.getWindow().getDecorView());
            print("tap the first cell: landing page " + (page == null ? "none" : shadowOf(page).getLastLoadedUrl()));
            click(grid, 8);
            settle();
        } finally {
            server.stop();
        }
    }

    /** Plays Play services' advertising-id service, as the SDK binds to it. */
    private static void provideAdvertisingId() {
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        Binder binder = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                reply.writeNoException();
                if (code == 1) {
                    reply.writeString(ADID);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
        };
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName("com.google.android.gms", "AdvertisingIdService"), binder);
    }

    private static TnkAdListener listener(final String name) {
        return new TnkAdListener() {
            public void onClose(int type) { print("  " + name + " listener: onClose(" + type + ")"); }
            public void onFailure(int errCode) { print("  " + name + " listener: onFailure(" + errCode + ")"); }
            public void onLoad() { print("  " + name + " listener: onLoad()"); }
            public void onShow() { print("  " + name + " listener: onShow()"); }
        };
    }

    /** The list cell (AdItemView) of the ad at this index; its tag is the index. */
    private static View cell(View root, int index) {
        if (root.getTag() instanceof Integer && (Integer) root.getTag() == index && root.getId() >= 300) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = cell(((ViewGroup) root).getChildAt(i), index);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String cellTitle(View list, int index) {
        View c = cell(list, index);
        return c == null || c.getVisibility() != View.VISIBLE ? null : text(c, 4);
    }

    private static void printCells(View list) {
        TextView header = findHeader(list);
        if (header != null) print("  header: " + header.getText());
        for (int i = 0; cell(list, i) != null; i++) {
            View c = cell(list, i);
            if (c.getVisibility() == View.VISIBLE) {
                print("  ad " + i + ": " + text(c, 4) + " | " + text(c, 5) + " | " + text(c, 6) + " | tag " + text(c, 3));
            }
        }
    }

    private static TextView findHeader(View list) {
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
        ViewGroup scroll = (ViewGroup) ((ViewGroup) detail.findViewById(1013).getParent()).getChildAt(2);
        ViewGroup body = (ViewGroup) ((ViewGroup) scroll).getChildAt(0);
        for (int i = 0; i < body.getChildCount(); i++) {
            View row = body.getChildAt(i);
            if (row.findViewById(1005) != null && row.findViewById(1006) != null) {
                print("  campaign: " + text(row, 1006) + " -> " + text(row, 1005).replace("\n", " "));
            }
        }
        print("  description: " + text(detail, 1007).replace("\n", " / "));
        print("  notice: " + text(detail, 1009).split("\n")[0] + " ...");
        print("  buttons: [" + text(detail, 1010) + "] [" + text(detail, 1011) + "]");
    }

    private static void printPayments(TnkServer server, int from) {
        List<String> payments = server.payments();
        for (int i = from; i < payments.size(); i++) print("  stand-in: " + payments.get(i));
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        View v = root.findViewById(id);
        return v instanceof TextView ? ((TextView) v).getText().toString() : null;
    }

    private static void click(Activity activity, int id) throws Exception {
        click(activity.getWindow().getDecorView(), id);
    }

    private static void click(View root, int id) throws Exception {
        View v = root.findViewById(id);
        print("tap \"" + ((TextView) v).getText() + "\"");
        v.performClick();
        settle();
    }

    private static WebView findWebView(View view) {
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

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(condition, 10000);
    }

    /** Runs the main looper (the SDK's handlers answer there) until the condition holds. */
    private static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end && !condition.call()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        if (!condition.call()) print("  (still waiting after " + millis + " ms)");
    }

    private static void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }
}
